/*
 * Drives the page header once its layout is composed: it points the help link at the current
 * page's help URL, binds a set of external site links and an update-check URL for the page's
 * bindings, and shows or hides a license warning link. The license link is computed on compose and
 * again whenever any event reaches the application-wide license refresh queue, so a publish from
 * any session updates every open header. The about item and the license link each open their
 * dialog, unless a component with that dialog's id already exists on the desktop.
 */
package com.ixleria.sqlelements.ui.basepage;

import com.ixleria.ServerVersion;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.Help;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.LicenseDetails;
import com.ixleria.sqlelements.facade.LicenseDetailsFacade;

import java.text.DateFormat;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Window;

public class HeaderComposer extends SelectorComposer<Hlayout> {
    protected static final Logger logger = LoggerFactory.getLogger(SelectorComposer.class);
    private static final long serialVersionUID = 1L;
    @Wire
    private A licenseStatusLabel;

    @Wire
    private Div licenseStatusDiv;


    @Wire
    private A pageHelpLink;
    @Wire
    private Menuitem aboutMenuItem;
    protected AnnotateDataBinder binder; //other websites links

    @Override
    public void doAfterCompose(Hlayout comp) throws Exception {
        // Must run first, because it fills the @Wire fields; pageHelpLink would still be null
        // without it.
        super.doAfterCompose(comp);
        pageHelpLink.setHref(Help.getPageHelpUrl());
        pageHelpLink.setTarget("_blank");

        // Passing true creates the queue if it does not exist yet. APPLICATION scope shares one
        // queue across all desktops and sessions.
        EventQueue eq = EventQueues.lookup("dashboard-license-refresh-event-queue", EventQueues.APPLICATION, true);

        if (eq != null) {
            eq.subscribe(new EventListener<Event>() {
                @Override
                public void onEvent(final Event event) throws Exception {
                    // Every event on the queue triggers a refresh, whatever its name or data.
                    showLicense();
                }
            });
        }

        binder = new AnnotateDataBinder(this.getSelf());
        binder.bindBean("helpWebsite", "http://wiki.vendor.example/display/SQLElements/Welcome+to+SQL+Elements");
        binder.bindBean("ixleriaKnowledgeBaseWebsite", "http://www.vendor.example/support/Service.aspx");
        binder.bindBean("ixleriaCommunityForumWebsite", "http://www.vendor.example/SQLElementsForums");
        binder.bindBean("ixleriaSupportWebsite", "http://www.vendor.example/support");
        binder.bindBean("otherIxleriaProductsWebsite", "http://www.vendor.example/products");
        binder.bindBean("ixleriaFacebookPage", "https://www.facebook.com/ExampleVendorSoftware");
        binder.bindBean("ixleriaTwitterPage", "https://twitter.com/example_vendor");
        // The three version parts become one number with two-digit minor and maintenance parts:
        // major 3, minor 2, maint 5 gives v=30205.
        String versionCheckUrl = String.format("http://www.vendor.example/webscripts/VersionCheck.aspx?productid=sqlelements&v=%d%02d%02d",
                ServerVersion.SERVER_VERSION_MAJOR, ServerVersion.SERVER_VERSION_MINOR, ServerVersion.SERVER_VERSION_MAINT);
        binder.bindBean("checkForUpdatesUrl", versionCheckUrl);
        // Pushes all the bound values into the components whose bindings reference these names.
        binder.loadAll();

        showLicense();
    }

    @Listen("onClick = #aboutMenuItem")
    public void onClickAboutMenuItem(Event event) {
        // Keeps a second about dialog from opening. This depends on the dialog's window carrying
        // the id "aboutDialog".
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "aboutDialog") != null) {
            return;
        }

        // With a null parent the dialog becomes a root component of the current page. The cast
        // assumes the template's root is a Window.
        final Window window = (Window) Executions.createComponents("/dialogs/aboutDialog.zul", null, null);
        window.doHighlighted();
    }

    @Listen("onClick = #licenseStatusLabel")
    public void onClickLicenseStatusLabel(Event event) {
        // Same duplicate guard as the about dialog, keyed on the id "manageLicenseDialog".
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "manageLicenseDialog") != null) {
            return;
        }

        final Window window = (Window) Executions.createComponents("/dialogs/manageLicenseDialog.zul", null, null);
        window.doHighlighted();
    }

    /**
     * The first matching case wins: any non-zero status shows the expired text, then a trial shows
     * its expiration date, then a license with 0 to 7 days left shows the day count. For example,
     * 5 days left shows the link and 8 or -1 days hide it. Any exception is only logged and leaves
     * the link as it was.
     */
    private void showLicense() throws Exception {
        try {
            LicenseDetails licenseDetails = LicenseDetailsFacade.getLicenseDetails();
            boolean visible = false;

            if (licenseDetails.getStatus() != 0) {
                visible = true;
                licenseStatusLabel.setLabel(ELFunctions.getLabel("Labels.license.status.expired"));
            } else if (licenseDetails.isTrial()) {
                visible = true;
                // Uses the JVM's default locale and date style, not the browser's.
                String dateFormat = DateFormat.getDateInstance().format(licenseDetails.getExpiration());
                licenseStatusLabel.setLabel(ELFunctions.getLabelWithParams("Labels.license.trial.license.status", dateFormat));
            } else if (licenseDetails.getDaysToExpire() >= 0 && licenseDetails.getDaysToExpire() <= 7) {
                visible = true;
                licenseStatusLabel.setLabel(ELFunctions.getLabelWithParams("Labels.license.permananet.license.status", licenseDetails.getDaysToExpire()));
            }

            // Visibility is reset on every call, so a warning from an earlier refresh disappears
            // once no case applies.
            licenseStatusLabel.setVisible(visible);
        } catch (Exception e) {
            logger.error(e, "Messages.exception-occurred-getting-license-details");
        }
    }
}
