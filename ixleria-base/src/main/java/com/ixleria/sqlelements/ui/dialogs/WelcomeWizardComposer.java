/*
 * Runs a five-step welcome wizard in ZK. Each step is a content Div paired with a navigation
 * Vlayout, and every move between steps goes through the inherited activate with a StepComponents
 * built from the shared emptyDiv. After composition it shows step 1, then fills the controls with
 * the user's alert opt-in, the user's email and the stored auto-registration setting. getNextStep
 * validates steps 2 and 4 before leaving them. The onDoSave event saves the alert subscription and
 * the product configuration, then carries out the follow-up option chosen on the last radios.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.common.rest.RestException;
import com.ixleria.core.rest.CoreRestClient;
import com.ixleria.core.user.User;
import com.ixleria.server.EmailHelper;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.ProductConfiguration;
import com.ixleria.sqlelements.facade.ProductConfigurationFacade;
import com.ixleria.sqlelements.facade.SQLelementsBulkInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.facade.UserAlertSubscription;
import com.ixleria.sqlelements.facade.UserFacade;
import com.ixleria.sqlelements.rest.SQLInstanceConnectionStatus;
import com.ixleria.sqlelements.ui.widgets.AbstractWizardComposer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.Window;

public class WelcomeWizardComposer extends AbstractWizardComposer
{

    public static final String ZUL_URL = "/dialogs/welcomeWizard.zul";

    protected static final Logger logger = LoggerFactory.getLogger(WelcomeWizardComposer.class);
    static final long serialVersionUID = 1L;

    @Wire protected Checkbox alertEmailsCheckbox;
    @Wire protected Textbox alertEmailsTextbox;

    @Wire protected Radio autoRegisterRadio;
    @Wire protected Radio manuallyRegisterRadio;
    @Wire protected Radio addInstanceRadio;
    @Wire protected Radio instanceListRadio;
    @Wire protected Radio automaticallyRegisterRadio;

    @Wire protected Vlayout step1Item;
    @Wire protected Vlayout step2Item;
    @Wire protected Vlayout step3Item;
    @Wire protected Vlayout step4Item;
    @Wire protected Vlayout step5Item;

    @Wire protected Div step1Content;
    @Wire protected Div step2Content;
    @Wire protected Div step3Content;
    @Wire protected Div step4Content;
    @Wire protected Div step5Content;

    @Wire protected Button saveButton;

    /**
     * Placeholder passed as the first element of every StepComponents; it is created once per
     * composer, so all steps share the same instance.
     */
    private Div emptyDiv = new Div();


    public void doAfterCompose(Window comp) throws Exception
    {
        super.doAfterCompose(comp);
        activate(new StepComponents(this.emptyDiv, this.step1Content, this.step1Item));
        this.nextButton.setFocus(true);

        loadAlertConfiguration();
        loadAutoRegistrationConfiguration();
    }


    /**
     * The step links jump straight to any step and never call validateStep2 or validateStep4; only
     * forward moves through getNextStep are validated.
     */
    @Listen("onClick = a#step1Link")
    public void activateStep1()
    {
        activate(new StepComponents(this.emptyDiv, this.step1Content, this.step1Item));
    }

    @Listen("onClick = a#step2Link")
    public void activateStep2()
    {
        activate(new StepComponents(this.emptyDiv, this.step2Content, this.step2Item));
    }

    @Listen("onClick = a#step3Link")
    public void activateStep3()
    {
        activate(new StepComponents(this.emptyDiv, this.step3Content, this.step3Item));
    }

    @Listen("onClick = a#step4Link")
    public void activateStep4()
    {
        activate(new StepComponents(this.emptyDiv, this.step4Content, this.step4Item));
    }

    @Listen("onClick = a#step5Link")
    public void activateStep5()
    {
        activate(new StepComponents(this.emptyDiv, this.step5Content, this.step5Item));
    }

    /**
     * Finds the step after the active content Div by comparing it with each step's Div in turn.
     * Validation runs before the next step is returned, so an invalid step 2 or step 4 throws
     * WrongValueException and no step is returned. For example, if step 2 is active with alerts
     * checked and a blank address, validateStep2 re-shows step 2 and throws. It returns null from
     * step 5 or from any Div it does not recognise.
     */
    protected StepComponents getNextStep()
    {
        Div activeMainContentDiv = getActiveMainContentDiv();

        if (this.step1Content.equals(activeMainContentDiv))
        {
            return new StepComponents(this.emptyDiv, this.step2Content, this.step2Item);
        }

        if (this.step2Content.equals(activeMainContentDiv))
        {
            validateStep2();

            return new StepComponents(this.emptyDiv, this.step3Content, this.step3Item);
        }

        if (this.step3Content.equals(activeMainContentDiv))
        {
            return new StepComponents(this.emptyDiv, this.step4Content, this.step4Item);
        }

        if (this.step4Content.equals(activeMainContentDiv))
        {
            validateStep4();

            return new StepComponents(this.emptyDiv, this.step5Content, this.step5Item);
        }

        return null;
    }

    /**
     * Mirrors getNextStep in reverse with no validation, so the user can always go back; it
     * returns null from step 1.
     */
    protected StepComponents getPrevStep()
    {
        Div activeMainContentDiv = getActiveMainContentDiv();

        if (this.step2Content.equals(activeMainContentDiv))
        {
            return new StepComponents(this.emptyDiv, this.step1Content, this.step1Item);
        }

        if (this.step3Content.equals(activeMainContentDiv))
        {
            return new StepComponents(this.emptyDiv, this.step2Content, this.step2Item);
        }

        if (this.step4Content.equals(activeMainContentDiv))
        {
            return new StepComponents(this.emptyDiv, this.step3Content, this.step3Item);
        }

        if (this.step5Content.equals(activeMainContentDiv))
        {
            return new StepComponents(this.emptyDiv, this.step4Content, this.step4Item);
        }

        return null;
    }

    protected StepComponents getFirstStep()
    {
        return new StepComponents(this.emptyDiv, this.step1Content, this.step1Item);
    }

    protected StepComponents getLastStep()
    {
        return new StepComponents(this.emptyDiv, this.step5Content, this.step5Item);
    }

    /**
     * Each save has its own try block, so a RestException in the alert save is reported and the
     * configuration save is still attempted.
     */
    @Listen("onDoSave = window")
    public void onDoSave(Event event)
    {
        Clients.clearBusy();

        // save alert configuration
        try {
            UserAlertSubscription subscription = new UserAlertSubscription();
            // The subscription is always written with the checkbox state, so unchecking it stores
            // an opt-out rather than leaving the old value.
            subscription.setUserId(SessionUtil.getCurrentUser().getId());
            subscription.setOptIn(alertEmailsCheckbox.isChecked());
            UserFacade.setUserAlertSubscription(subscription);

            if (alertEmailsCheckbox.isChecked()) {
                // if the user entered an address in the UI, use that
                User currentUser = SessionUtil.getCurrentUser();
                CoreRestClient coreRestClient = new CoreRestClient();
                // The address is only pushed when alerts are opted in. The same trimmed value is
                // also set on the session's User object, so later reads in this session see the
                // new address.
                coreRestClient.setUserEmailAddress(currentUser.getId(), alertEmailsTextbox.getValue().trim());
                currentUser.setEmail(alertEmailsTextbox.getValue().trim());
            }
        } catch (RestException e) {
            WebUtil.showErrorBox(e, "Errors.failed-to-save-user-preferences", new Object[0]);
            ((Window) getSelf()).detach();
        }

        // save auto registration configuration
        try {
            ProductConfiguration configuration = new ProductConfiguration();
            // The stored flag is true only when autoRegisterRadio is checked;
            // manuallyRegisterRadio is never read here, so any other radio state saves false.
            configuration.setAutoRegisterDiscoveredInstances(autoRegisterRadio.isChecked());
            ProductConfigurationFacade.setProductConfiguration(configuration);
        } catch (InstanceException ex) {
            logger.error(ex, "Messages.exception-occurred-setting-product-configuration", new Object[0]);

            WebUtil.showErrorBox(ex, ex.getMessage(), new Object[0]);
        }

        /** What happens next... */
        if (addInstanceRadio.isChecked()) {
            // launch the addInstance wizard
            ((Window)getSelf()).detach();
            // The add-instance wizard is created with no parent and no arguments, after this
            // window has been detached.
            Window addInstanceWindow = (Window)Executions.createComponents("/dialogs/addInstanceWizard.zul", null, null);
            addInstanceWindow.doModal();
        } else if (instanceListRadio.isChecked()) {
            // take them to the instance list page
            Executions.sendRedirect("instances.zul?filter=discovered");
        } else if (automaticallyRegisterRadio.isChecked()) {
            // proceed with auto-registration and notify the user that it occurred
            validateStep4();

            // batch register the discovered instances
            if (registerDiscoveredInstances()) {
                // Shown only when registerDiscoveredInstances returns true, meaning no
                // per-instance failures were collected.
                WebUtil.showSuccessBoxThatStopsExecution("Messages.successfully-registered-instances-message");
            }

            // Refresh the dashboard after registration is complete
            EventQueue dashboardEventQueue = EventQueues.lookup("dashboard-instance-refresh-event-queue", EventQueues.APPLICATION, false);
            if (dashboardEventQueue != null) {
                dashboardEventQueue.publish(new Event("dashboard-instance-refresh-event", null, null));
            }

            ((Window)getSelf()).detach();
        }
    }

    // show the stored opt-in state and the user's email address
    private void loadAlertConfiguration() {
        // A null subscription leaves the checkbox at its page default, and a null email leaves the
        // textbox as it is.
        try {
            User currentUser = SessionUtil.getCurrentUser();
            UserAlertSubscription subscription = UserFacade.getUserAlertSubscription(currentUser.getId());
            if (subscription != null) {
                alertEmailsCheckbox.setChecked(subscription.getOptIn());
            }
            String realEmail = currentUser.getEmail();
            if (realEmail != null) {
                alertEmailsTextbox.setText(realEmail);
            }
        } catch (RestException e) {
            WebUtil.showErrorBox(e, "Errors.failed-to-load-user-preferences", new Object[0]);
            ((Window)getSelf()).detach();
        }
    }

    /**
     * Only runs when alerts are checked. A value that is null or blank after trimming gets the
     * empty-address message; any other value that fails EmailHelper gets the invalid-address
     * message. For example, "  " trims to empty and gets the first message.
     */
    private void validateStep2() {
        try {
            if (alertEmailsCheckbox.isChecked()) {
                if (alertEmailsTextbox.getValue() == null || alertEmailsTextbox.getValue().trim().isEmpty()) {
                    throw new WrongValueException(alertEmailsTextbox, ELFunctions.getMessage("Labels.email-address-can-not-be-empty"));
                } else if (!EmailHelper.isValidEmailAddress(alertEmailsTextbox.getValue().trim())) {
                    throw new WrongValueException(alertEmailsTextbox, ELFunctions.getMessage("Messages.UI.email-address-is-invalid"));
                }
            }
        } catch (WrongValueException ex) {
            // Step 2 is re-activated before the rethrow so the error is attached to a visible
            // field; the rethrow then stops the caller's move or save.
            activate(new StepComponents(this.emptyDiv, this.step2Content, this.step2Item));
            throw ex;
        }
    }

    /**
     * Only checks anything when automaticallyRegisterRadio is selected. An empty unregistered list
     * becomes a WrongValueException on that radio.
     */
    private void validateStep4() {
        if (automaticallyRegisterRadio.isChecked()) {
            try {
                try {
                    List unregisteredInstances = SQLelementsInstanceFacade.getUnregisteredInstances();
                    if (unregisteredInstances.isEmpty()) {
                        throw new WrongValueException(automaticallyRegisterRadio, ELFunctions.getMessage("Labels.failed-to-register-instances-no-discovered-found"));
                    }
                } catch (InstanceException ex) {
                    // A lookup failure is shown in an error box and is not rethrown, so the method
                    // returns normally in that case.
                    WebUtil.showErrorBox(ex, "Labels.failed-to-get-unregistered-instances", new Object[0]);
                }
            } catch (WrongValueException ex) {
                activate(new StepComponents(this.emptyDiv, this.step4Content, this.step4Item));
                throw ex;
            }
        }
    }

    private void loadAutoRegistrationConfiguration() {
        try {
            // If this lookup fails, the error box is shown and the wizard window is detached.
            ProductConfiguration configuration = ProductConfigurationFacade.getProductConfiguration();
            // set both radios explicitly so exactly one reflects the stored setting
            autoRegisterRadio.setChecked(configuration.getAutoRegisterDiscoveredInstances());
            manuallyRegisterRadio.setChecked(!configuration.getAutoRegisterDiscoveredInstances());
        } catch (InstanceException ex) {
            WebUtil.showErrorBox(ex, "Messages.exception-occurred-getting-product-configuration", new Object[0]);
            ((Window)getSelf()).detach();
        }
    }

    /**
     * @return whether every discovered instance was registered
     */
    private boolean registerDiscoveredInstances() {
        // Fetches the unregistered instances and returns false after an error box if there are
        // none. Otherwise it sends all their names in one bulk request and reads back one status
        // per server.
        try {
            List<SQLelementsInstance> instances = SQLelementsInstanceFacade.getUnregisteredInstances();
            if (instances.isEmpty()) {
                // nothing discovered to register
                WebUtil.showErrorBox("Labels.failed-to-register-instances-no-discovered-found");
                return false;
            }

            List<String> instanceNames = new ArrayList<>();
            for (SQLelementsInstance instance : instances)
            {
                instanceNames.add(instance.getSqlServerName());
            }

            SQLelementsInstance sqlelementsInstance = new SQLelementsInstance();
            // The single instance object attached to the bulk request carries a blank name and has
            // validation skipping turned on; the server names themselves travel in the separate
            // name list.
            sqlelementsInstance.setSqlServerName("");
            sqlelementsInstance.setSkipValidation(true);

            SQLelementsBulkInstance bulkInstance = new SQLelementsBulkInstance();
            bulkInstance.setSqlServerNames(instanceNames);
            bulkInstance.setSqlElementsInstance(sqlelementsInstance);

            List<SQLInstanceConnectionStatus> statuses;
            Map<String, String> messageMap = new HashMap<>();

            try {
                statuses = SQLelementsInstanceFacade.addInstances(bulkInstance);

                for (SQLInstanceConnectionStatus status : statuses)
                {
                    // Only statuses whose error code equals 1 are collected, keyed by server name,
                    // so a repeated name keeps just its last message.
                    if (status.getErrorCode() == 1)
                    {
                        messageMap.put(status.getSqlServerName(), status.getErrorMsg());
                    }
                }

                if (!messageMap.isEmpty())
                {
                    HashMap<String, Object> arguments = new HashMap<>();
                    arguments.put("messageMap", messageMap);

                    // The title follows the number of distinct failing names: three failures use
                    // the plural key, and exactly one uses the singular key.
                    String keyTitle = (messageMap.size() > 1) ? "Errors.failed-to-add-instances"
                            : "Errors.failed-to-add-an-instance";
                    arguments.put("titleMessage", ELFunctions.getLabel(keyTitle));

                    Window win = (Window) Executions.createComponents(
                            "/explorer/registration-status-window.zul", null, arguments);

                    // The status window receives the full message map and the resolved title as
                    // creation arguments.
                    win.doHighlighted();
                }
                // The result is true only when no status was collected, including the case where
                // addInstances returns an empty list.
                return messageMap.isEmpty();
            } catch (InstanceException e) {
                // A failure of the bulk add shows an error and falls through to return false
                // without detaching; a failure of the initial lookup also detaches the wizard.
                WebUtil.showErrorBox(e, "Errors.failed-to-add-an-instance", new Object[0]);
            }

        } catch (InstanceException ex) {
            WebUtil.showErrorBox(ex, "Labels.failed-to-get-unregistered-instances", new Object[0]);
            ((Window)getSelf()).detach();
        }
        return false;
    }

    /**
     * Opens the email configuration dialog on top of the wizard, whatever step is active and
     * without touching the wizard's fields.
     */
    @Listen("onClick = a#configureEmailLink")
    public void onClickConfigureEmailLink() {
        Window window = (Window)Executions.createComponents("/dialogs/emailConfigurationDialog.zul", null, null);
        window.doHighlighted();
    }

    /**
     * Returns true unconditionally, whatever the current step or input.
     */
    @Override
    public boolean showWarningOnClose() {
        return true;
    }
}
