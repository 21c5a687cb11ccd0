/*
 * Controls the page shown when the license is no longer usable. After the page is composed it
 * checks the license and redirects to the application root once the license status reads 0. The
 * manage-license link opens a modal dialog and runs the same check afterwards, so fixing the
 * license there leads straight back to the root. The page binds one bean for display.
 */
package com.ixleria.server.web;

import com.ixleria.sqlelements.facade.LicenseDetails;
import com.ixleria.sqlelements.facade.LicenseDetailsFacade;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Window;

/**
 * Controller for the License Expired page
 */
public class LicenseExpired extends SelectorComposer<Window> {

    protected static final Logger logger = LoggerFactory.getLogger(LicenseExpired.class);

    public static final String ZUL_URL = "/licenseExpired.zul";

    private static final long serialVersionUID = 1L;

    protected AnnotateDataBinder binder;

    /**
     * The license is checked before the binder is set up, so a status of 0 queues the redirect
     * before any binding work is done.
     */
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);
        checkLicense();
        binder = new AnnotateDataBinder(getSelf());
        binder.bindBean("vendorWebsiteString", "http://www.vendor.example");
        binder.loadAll();
    }

    @Listen("onClick = #manageLicenseLink")
    public void onClickManageLicenseLink() {
        // open dialog on top
        Window manageLicenseDialog = (Window)Executions.createComponents("/dialogs/manageLicenseDialog.zul", null, null);
        // The license check below runs after doModal returns.
        manageLicenseDialog.doModal();

        // after closing the dialog check state of license
        checkLicense();
    }

    private void checkLicense() {
        try {
            LicenseDetails license = LicenseDetailsFacade.getLicenseDetails();
            if ((license != null) && (license.getStatus() == 0)) {
                // license is now valid, return to home page
                Executions.sendRedirect("/");
            }
        } catch (Exception e) {
            // Any failure while reading the license details is only logged, and the user stays on
            // this page.
            logger.error(e, "Messages.exception-occurred-getting-license-details");
        }
    }
}
