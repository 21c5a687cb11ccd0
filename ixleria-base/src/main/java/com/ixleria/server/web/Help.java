package com.ixleria.server.web;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;

/**
 * Define help URLs for SQL Elements WEB UI
 * 
 */
public class Help {

    /* default help URL when no specific page/dialog help is found */
    private static final String DEFAULT_HELP_URL = "http://wiki.vendor.example/display/SQLElements/Welcome+to+SQL+Elements";

    // ID of dialogs used by help
    private static final String ADD_INSTANCE_WIZARD_ID              = "addInstanceWizard";

    /* static list of pages with their help URL */
    private static Map<String, String> PAGES_HELP_MAP               = new HashMap<String, String>();
    static {
        PAGES_HELP_MAP.put( "index.zul",         "http://wiki.vendor.example/x/JoMK" );
        PAGES_HELP_MAP.put( "explorer.zul",      "http://wiki.vendor.example/x/CIUK" );
        PAGES_HELP_MAP.put( "instances.zul",     "http://wiki.vendor.example/x/RYMK" );
        PAGES_HELP_MAP.put( "administration.zul","http://wiki.vendor.example/x/P4MK" );
        PAGES_HELP_MAP.put( "instanceDetails.zul","http://wiki.vendor.example/x/MYMK" );
    }

    /* static list of dialogs with their help URL */
    private static Map<String, String> DIALOGS_HELP_MAP             = new HashMap<String, String>();
    static {

        DIALOGS_HELP_MAP.put( ADD_INSTANCE_WIZARD_ID,                   "http://wiki.vendor.example/x/boMK" );
        DIALOGS_HELP_MAP.put( "computerDetailsDialog",                  "http://wiki.vendor.example/x/KoMK" );
        DIALOGS_HELP_MAP.put( "databaseDetailsDialog",                   "http://wiki.vendor.example/x/KIMK" );
        DIALOGS_HELP_MAP.put( "editInstanceDialogWindow" ,              "http://wiki.vendor.example/x/HoUK" );
        DIALOGS_HELP_MAP.put( "editInstanceCredentialsDialogWindow",   "http://wiki.vendor.example/x/XIQK" );
        DIALOGS_HELP_MAP.put( "editTagDialog",                           "http://wiki.vendor.example/x/VIMK" );
        DIALOGS_HELP_MAP.put( "editUserDialog",                          "http://wiki.vendor.example/x/WoQW" );
        DIALOGS_HELP_MAP.put( "emailConfigurationDialog", "http://wiki.vendor.example/x/U4MK" );
        DIALOGS_HELP_MAP.put( "manageHealthChecksDialog", "http://wiki.vendor.example/x/pIUK" );
        DIALOGS_HELP_MAP.put( "manageLicenseDialog", "http://wiki.vendor.example/x/hoMW" );
        DIALOGS_HELP_MAP.put( "manageTagsDialog", "http://wiki.vendor.example/x/VIMK" );
        DIALOGS_HELP_MAP.put( "manageUsersDialog", "http://wiki.vendor.example/x/ZIQW" );
        DIALOGS_HELP_MAP.put( "sqlInstanceConfigurationDialog", "http://wiki.vendor.example/x/LYUK" );
        DIALOGS_HELP_MAP.put( "userPreferencesDialog", "http://wiki.vendor.example/x/GYYK" );
        DIALOGS_HELP_MAP.put( "importInstanceDialog", "http://wiki.vendor.example/x/SgA-");
        DIALOGS_HELP_MAP.put( "autoRegistrationDialog", "http://wiki.vendor.example/x/RgA-" );
        DIALOGS_HELP_MAP.put( "manageDiscoveryOptionsDialog", "http://wiki.vendor.example/x/SAA-" );
        DIALOGS_HELP_MAP.put( "exportRecommendationsDialog", "http://wiki.vendor.example/x/bw0h");
    }

    /**
     * Get help URL for Add Instance Wizard
     *
     * @return help URL
     */
    public static String instanceWizardHelp() {
        return DIALOGS_HELP_MAP.get( ADD_INSTANCE_WIZARD_ID );
    }

    /**
     * Get help URL for the current page (page name is extracted from the request path)
     *
     * @return help URL
     */
    public static String getPageHelpUrl() {
        String pageName = Executions.getCurrent().getDesktop().getRequestPath();
        // Without a request path, lookup uses the empty name and so falls to the default.
        if ( pageName == null ) pageName = "";

        int pos = pageName.lastIndexOf("/");
        // Only the part after the last slash is kept, so "/pages/explorer.zul" looks up
        // "explorer.zul". A path without a slash is used whole.
        if ( pos > -1 ) pageName = pageName.substring(pos+1);  // extract page name from URL

        String helpUrl = PAGES_HELP_MAP.get(pageName);
        return (helpUrl!=null) ? helpUrl : DEFAULT_HELP_URL;
    }

    /**
     * Get help URL for the current dialog if any (by inspecting ID of dialogs in the DIALOGS_HELP_MAP)
     *
     * @return help URL
     */
    public static String getDialogHelpUrl() {
        Desktop desktop = Executions.getCurrent().getDesktop();
        // Without a desktop, or when no listed dialog is open, the default URL is returned.
        if (desktop != null) {
            for ( Map.Entry<String, String> item : DIALOGS_HELP_MAP.entrySet() ) {
                // HashMap iteration order is unspecified, so when several listed dialogs are open
                // at once, which URL is returned is not fixed. The first match wins.
                if ( WebUtil.getComponentById(desktop, item.getKey()) != null ) return item.getValue();
            }
        }

        return DEFAULT_HELP_URL;
    }
}
