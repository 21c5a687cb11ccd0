package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.LicenseDetails;
import com.ixleria.sqlelements.facade.LicenseDetailsFacade;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * A dialog to manage and view license
 *
 */
public class ManageLicenseDialog extends ModalDialogTemplate {

    /**
     * Resource location for the ZUL file.
     */
    public static final String ZUL_URL = "/dialogs/manageLicenseDialog.zul";

    private static final long serialVersionUID = 1L;

    /**
     * Logger for this class.
     */
    protected static final Logger logger = LoggerFactory.getLogger(AddInstanceWizard.class);

    /**
     * Holds the old license key till an update is successful.
     */
    private String oldLicenseKey;

    /**
     * The license key textbox where the user enters a new license key.
     */
    @Wire
    Textbox licenseKeyTextBox;

    /**
     * The label that will be made bold when
     * an update of the license is performed succesfully.
     */
    @Wire
    Label licenseKeyLabel;

        /**
         * Binder for the zul file.
         */
        protected AnnotateDataBinder dataBinder;

        /**
         * This method gets the license details and binds it with the zul file.
         * It also sets the focus on the license key textbox.
         */
        @Override
        public void doAfterCompose(Window comp) throws Exception {
            super.doAfterCompose(comp);
            try {
            	LicenseDetails licenseDetails = LicenseDetailsFacade.getLicenseDetails();
                dataBinder = new AnnotateDataBinder(comp);

                // bind license details
                dataBinder.bindBean("licenseDetails", licenseDetails);
                // bind the link to "Buy Now"
                dataBinder.bindBean("buyNowURL", "http://www.vendor.example/buynow/shoppingcart");
                dataBinder.loadAll();
                // If loading fails, oldLicenseKey stays null and compares as "".
                oldLicenseKey = getSanatizedKeyString(licenseDetails.getKeyString());
            } catch (Exception e) {
                logger.error(e, "Labels.license.error.get.license.details");
                WebUtil.showErrorBox(e, "Labels.license.error.get.license.details");
                // The dialog is closed and the method returns before setFocus, because the textbox
                // would belong to a detached window.
                Window dlg = (Window) getSelf();
                dlg.detach();
                return;
            }
            licenseKeyTextBox.setFocus(true);
        }

        /**
         * This method will validate the key entered by the user and also check if the new key is not the old key.
         * If valid key is entered, it attempts to update the license. If a valid license is not entered, it displays a error box.
         * If attempt to update license succeeds, then the updated license will be displayed in the license details grid and the licenseKeyTextBox is cleared.
         */
        @Listen("onClick = button#applyButton")
        public void applyEventHandler() {
            // Sanitizing before the empty check means input made only of spaces or hyphens is
            // rejected as empty.
            String licenseKey = getSanatizedKeyString(licenseKeyTextBox.getValue());
            // If empty license key is passed then will display a error message
            if (licenseKey.isEmpty()) {
                // The error is shown on the textbox itself instead of in an error box.
                licenseKeyTextBox.setErrorMessage(ELFunctions.getMessage("Labels.license.error.empty"));
                return;
            }
            // If the license is same as old license, display a error box and return
            if (licenseKey.equals(getSanatizedKeyString(oldLicenseKey))) {
                WebUtil.showErrorBox("Labels.license.error.same-license-key");
                return;
            }
            //Save the new key using the license facade
            try {
            	LicenseDetailsFacade.setLicense(licenseKey);
                //  If attempt to update the license passed, the highlight the label
                licenseKeyLabel.setStyle("font-weight: bold;");
                // A separate try keeps a failed reload from being reported as an invalid key,
                // since the new license has already been saved by this point.
                try {
                	// Also get the updated license and bind this updated license information with the data binder - dataBinder
                	LicenseDetails licenseDetails = LicenseDetailsFacade.getLicenseDetails();
                    // When no details come back, the textbox and oldLicenseKey are left unchanged,
                    // so applying the same key again calls setLicense again.
                    if (licenseDetails != null) {
                        dataBinder.bindBean("licenseDetails", licenseDetails);
                        dataBinder.loadAll();
                        // clear the textbox
                        licenseKeyTextBox.setValue("");
                        // Stored unsanitized here, unlike at dialog open, but the duplicate check
                        // sanitizes both sides again, so the stored format does not matter.
                        oldLicenseKey = licenseDetails.getKeyString();
                    } else {
                        WebUtil.showErrorBox("Labels.license.error.details.unavailable");
                    }
                } catch (Exception e) {
                    logger.error(e, "Labels.license.error.get.license.details");
                    WebUtil.showErrorBox(e, "Labels.license.error.get.license.details");
                }
            } catch (Exception e) {
                // Only failures from setLicense reach this handler, and the rejected key is
                // included in the error message.
                logger.error(e, "Messages.exception-occurred-setting-license");
                //Show the user an error box if the license key is invalid.
                WebUtil.showErrorBox(e, "Labels.license.error.set.license.details", licenseKey);
            }
        }

        /**
         * This method will close this dialog box with changes made.
         */
        @Listen("onClick = button#closeButton")
        public void closeButtonEventHandler() {
            //  When the window closes, also trigger license refresh event , that way the label gets updated as well.
            EventQueue<Event> queue = EventQueues.lookup("dashboard-license-refresh-event-queue", EventQueues.APPLICATION, false);
            // The lookup does not create the queue (autoCreate is false), so the refresh event is
            // published only if the queue already exists.
            if (queue != null) {
                queue.publish(new Event("dashboard-license-refresh-event", null, null));
            }
            Window dlg = (Window) getSelf();
            dlg.detach();
        }

        /**
         * A method to sanitize license keys for comparison.
         * @param originalKeyString the original key that needs to be cleansed.
         * @return a clean key justified and ready for comparison/save.
         */
        private String getSanatizedKeyString(String originalKeyString) {
            if (originalKeyString == null || originalKeyString.isEmpty())
                return "";
            // Strips every whitespace character and hyphen, then uppercases, so "ab12-cd 34"
            // becomes "AB12CD34". Null or empty input returns "".
            return originalKeyString.replaceAll("\\s", "").replaceAll("-", "").toUpperCase();
        }
}
