/*
 * Handles clicks on the administration page's links, and each handler opens a dialog from its own
 * ZUL file under /dialogs. Most handlers first look up a component with the dialog's id on the
 * current desktop and return if one exists, so repeated clicks cannot stack duplicate windows. The
 * new window is then shown highlighted over the page. The import handler is the exception: it uses
 * an instance flag instead of the id lookup and opens its dialog modally. Handlers bind to links
 * by id through @Listen selectors, and only two links are also wired as fields.
 */
package com.ixleria.sqlelements.ui.administration;

import com.ixleria.server.web.WebUtil;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Window;

public class AdministrationComposer extends SelectorComposer<Div> {
    private static final long serialVersionUID = 1L;

    public static final String ZUL_URL = "/administration/maincontent.zul";

    protected static final Logger logger = LoggerFactory.getLogger(AdministrationComposer.class);

    /**
     * SelectorComposer injects this field from the child with the matching id, but the handlers
     * select their links by id and do not read it.
     */
    @Wire
    protected A autoRegistrationLink;

    @Wire
    protected A discoverInstancesLink;


    /**
     * Guards the import handler against re-entry while a click is being processed.
     */
    private Boolean inOnClickEvent = false;

    @Override
    public void doAfterCompose(Div component) throws Exception {
        super.doAfterCompose(component);
    }


    /**
     * The id checked must equal the id of the window inside autoRegistrationDialog.zul, or the
     * duplicate check never finds an open dialog.
     */
    @Listen("onClick = #autoRegistrationLink")
    public void setAutoRegistration() {
        // Make sure there is not another window open.
        Desktop desktop = Executions.getCurrent().getDesktop();
        if (WebUtil.getComponentById(desktop, "autoRegistrationDialog") != null) {
            return;
        }

        // With a null parent and no arguments, the window is created as a root component;
        // doHighlighted then shows it as an overlay above the page.
        Window autoRegistrationDialog = (Window) Executions.createComponents("/dialogs/autoRegistrationDialog.zul", null, null);
        autoRegistrationDialog.doHighlighted();
    }

    /**
     * Uses the same single-instance check, keyed on the discovery dialog's window id.
     */
    @Listen("onClick = #discoverInstancesLink")
    public void discoverInstances() {
        // Make sure there is not another window open.
        Desktop desktop = Executions.getCurrent().getDesktop();
        if (WebUtil.getComponentById(desktop, "discoverInstancesDialog") != null) {
            return;
        }

        Window discoverInstancesDialog = (Window) Executions.createComponents("/dialogs/discoverInstancesDialog.zul", null, null);
        discoverInstancesDialog.doHighlighted();
    }


    /**
     * The id checked must match the window id declared in manageDiscoveryOptionsDialog.zul.
     */
    @Listen("onClick = #manageDiscoveryOptionsLink")
    public void showManageDiscoveryOptions() {
        // Make sure there is not another window open.
        Desktop desktop = Executions.getCurrent().getDesktop();
        if (WebUtil.getComponentById(desktop, "manageDiscoveryOptionsDialog") != null) {
            return;
        }

        Window manageDiscoveryOptionsDialog = (Window) Executions.createComponents("/dialogs/manageDiscoveryOptionsDialog.zul", null, null);
        manageDiscoveryOptionsDialog.doHighlighted();
    }

    /**
     * Opens the email settings dialog, guarded by the id of its window.
     */
    @Listen("onClick = #configureEmailSettingsLink")
    public void showEmailSettings() {
        // Make sure there is no other window open.
        Desktop desktop = Executions.getCurrent().getDesktop();
        if (WebUtil.getComponentById(desktop, "emailConfigurationDialog") != null) {
            return;
        }

        Window emailSettingsDialog = (Window) Executions.createComponents("/dialogs/emailConfigurationDialog.zul", null,
                null);
        emailSettingsDialog.doHighlighted();
    }

    /**
     * Uses the same single-instance guard as the other handlers, keyed on userPreferencesDialog.
     */
    @Listen("onClick = #configureUserPreferencesLink")
    public void showUserPreferences() {
        Desktop desktop = Executions.getCurrent().getDesktop();
        if (WebUtil.getComponentById(desktop, "userPreferencesDialog") != null) {
            return;
        }

        Window userPreferencesDialog = (Window) Executions.createComponents("/dialogs/userPreferencesDialog.zul", null,
                null);
        userPreferencesDialog.doHighlighted();
    }

    /**
     * Opens the tag management dialog, guarded by its window id.
     */
    @Listen("onClick = #manageTagsLink")
    public void showManageTags() {
        // Make sure there is no other window open.
        Desktop desktop = Executions.getCurrent().getDesktop();
        if (WebUtil.getComponentById(desktop, "manageTagsDialog") != null) {
            return;
        }

        Window manageTagsDialog = (Window) Executions.createComponents("/dialogs/manageTagsDialog.zul", null,
                null);
        manageTagsDialog.doHighlighted();
    }

    /**
     * Opens the user management dialog, guarded by its window id.
     */
    @Listen("onClick = #manageUsersLink")
    public void showManageUsers() {
        // Make sure there is no other window open.
        Desktop desktop = Executions.getCurrent().getDesktop();
        if (WebUtil.getComponentById(desktop, "manageUsersDialog") != null) {
            return;
        }

        Window manageUsersDialog = (Window) Executions.createComponents("/dialogs/manageUsersDialog.zul", null,
                null);
        manageUsersDialog.doHighlighted();
    }

    /**
     * Checks for and opens the same dialog as showManageUsers, so only one window from either link
     * can be open at a time.
     */
    @Listen("onClick = #manageSubscriptionsLink")
    public void showManageSubscriptions() {
        // Make sure there is no other window open.
        Desktop desktop = Executions.getCurrent().getDesktop();
        if (WebUtil.getComponentById(desktop, "manageUsersDialog") != null) {
            return;
        }

        Window manageUsersDialog = (Window) Executions.createComponents("/dialogs/manageUsersDialog.zul", null,
                null);
        manageUsersDialog.doHighlighted();
    }

    /**
     * The id checked must equal the id of the window created from addInstanceWizard.zul.
     */
    @Listen("onClick = #addInstanceLink")
    public void addInstances() {
        // Make sure there is no other window open.
        Desktop desktop = Executions.getCurrent().getDesktop();
        if (WebUtil.getComponentById(desktop, "addInstanceWizard") != null) {
            return;
        }

        Window addInstanceWizard = (Window) Executions.createComponents("/dialogs/addInstanceWizard.zul", null,
                null);
        addInstanceWizard.doHighlighted();
    }


    /**
     * Unlike the other handlers, this one has no desktop lookup, so its duplicate protection
     * depends only on the flag below.
     */
    @Listen("onClick = #importSqlServerLink")
    public void onClickImportSqlServerLink() {
        if (inOnClickEvent) {
            return;
        }
        inOnClickEvent = true;

        try {
            Window importInstanceDialog = (Window) Executions.createComponents(
                    "/dialogs/importInstanceDialog.zul", null,
                    null);
            // Opens the import dialog modally instead of highlighted.
            importInstanceDialog.doModal();
        } finally {
            // Clearing the flag in finally means an exception while creating or showing the dialog
            // does not leave later clicks ignored.
            inOnClickEvent = false;
        }
    }

    /**
     * Opens the health check dialog, guarded by its window id.
     */
    @Listen("onClick = #manageHealthChecksLink")
    public void onClickManageHealthChecksLink() {
        // Make sure there is no other window open.
        Desktop desktop = Executions.getCurrent().getDesktop();
        if (WebUtil.getComponentById(desktop, "manageHealthChecksDialog") != null) {
            return;
        }

        Window manageHealthChecksDialog = (Window) Executions.createComponents("/dialogs/manageHealthChecksDialog.zul", null,
                null);
        manageHealthChecksDialog.doHighlighted();
    }

    /**
     * Opens the license dialog, guarded by its window id.
     */
    @Listen("onClick = #manageLicenseLink")
    public void onClickManageLicenseLink() {
        // Make sure there is no other window open.
        Desktop desktop = Executions.getCurrent().getDesktop();
        if (WebUtil.getComponentById(desktop, "manageLicenseDialog") != null) {
            return;
        }

        Window manageLicenseDialog = (Window) Executions.createComponents("/dialogs/manageLicenseDialog.zul", null,
                null);
        manageLicenseDialog.doHighlighted();
    }

}
