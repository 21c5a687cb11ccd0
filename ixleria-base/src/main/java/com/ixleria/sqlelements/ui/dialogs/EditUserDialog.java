/*
 * Drives a modal dialog that creates or edits one application user together with that user's alert
 * subscription. doAfterCompose takes the operation and a ManageUsersDialog.UserViewModel from the
 * arguments and binds the model as userModel. It also decides whether to show a link for setting
 * up the email server. On save, isValid checks and normalizes the username and email. The user is
 * then created or updated through the core UserFacade and the subscription is stored through the
 * sqlelements UserFacade. The args map receives "result" true after a successful save or false on
 * cancel, and then the dialog detaches.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.core.facade.CoreException;
import com.ixleria.core.facade.CoreInstanceFacade;
import com.ixleria.core.facade.UserFacade;
import com.ixleria.core.user.ApplicationUser;
import com.ixleria.core.user.User;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;
import com.ixleria.sqlelements.facade.EmailConfigurationFacade;
import com.ixleria.sqlelements.facade.UserAlertSubscription;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import java.util.HashMap;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * This class represents the functionality available in the Edit user dialog.
 */
public class EditUserDialog extends ModalDialogTemplate {

    /** The Constant ZUL_URL. */
    public static final String ZUL_URL = "/dialogs/editUserDialog.zul";
    /** The Constant EMAIL_CONSTRAINT. */
    public static final String EMAIL_CONSTRAINT = "((^$)|(^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$))";

    /** The serial version uid. */
    private static final long serialVersionUID = 1L;

    /** The args. */
    protected HashMap<String, Object> args;

    /** The Enum Operation. */
    public enum Operation {

        /** The Add. */
        Add,
        /** The Edit. */
        Edit,
        /** The Unknown. */
        Unknown
    };

    /** The operation. */
    protected Operation operation = Operation.Unknown;

    /** The user. */
    protected ManageUsersDialog.UserViewModel user;

    /** The application id. */
    protected int applicationId;

    /** The binder. */
    protected AnnotateDataBinder binder = null;

    /** The title label. */
    @Wire
    protected Label titleLabel;

    /** The user name textbox. */
    @Wire
    protected Textbox userNameTextBox;

    /** The email textbox. */
    @Wire
    protected Textbox emailTextBox;

    /** The save button. */
    @Wire
    protected Button saveButton;

    /** The close cancel button. */
    @Wire
    protected Button closeCancelButton;

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public void doAfterCompose(Window component) throws Exception {
        super.doAfterCompose(component);

        // args may already be set before composition; only while it is null is the execution's
        // argument map used.
        if (args == null) {
            args = (HashMap<String, Object>) Executions.getCurrent().getArg();
        }

        if (args.containsKey("operation")) {
            // Without an operation argument the dialog stays Unknown, so its title reads INVALID
            // OPERATION and save matches no case.
            operation = (Operation) args.get("operation");
        }

        if (args.containsKey("user")) {
            user = (ManageUsersDialog.UserViewModel) args.get("user");
        }

        applicationId = CoreInstanceFacade.getSqlElementsApplicationId();

        // examine operation-specific parameters
        switch (operation) {
        case Add:
            titleLabel.setValue(ELFunctions.getMessage("Labels.manage-users-add-user"));
            break;

        case Edit:
            titleLabel.setValue(ELFunctions.getMessage("Labels.manage-users-edit-user"));
            break;

        case Unknown:
            titleLabel.setValue("INVALID OPERATION");
            break;

        default:
            break;
        }

        // set up constraints and bindings and kickoff
        emailTextBox.setConstraint("/" + EMAIL_CONSTRAINT + "/: " + ELFunctions.getMessage("Messages.UI.email-address-is-invalid"));
        binder = new AnnotateDataBinder(component);
        // The save path reads this same user object, so whatever the bindings write into it is
        // what gets validated and stored.
        binder.bindBean("userModel", user);

        // The link shows only when no email server is configured. If the check throws,
        // configureSMTP stays false and the link is hidden.
        boolean configureSMTP = false;
        try {
            configureSMTP = !EmailConfigurationFacade.isEmailServerConfigured();
        } catch (CoreException e) {
            // do nothing - just hide the SMTP config link
        }
        binder.bindBean("showEmailConfigurationLink", configureSMTP);

        binder.loadAll();
        userNameTextBox.setFocus(true);
    }

    /**
     * Save button on click.
     */
    @Listen("onClick = button#saveButton")
    public void saveEventHandler() {
        // Nothing is saved, and the dialog stays open, until isValid passes.
        if(isValid(user)) {
            switch (operation) {
            case Add:
                // add new user
                try {
                    // New users are created with the User and Admin roles.
                    ApplicationUser result = UserFacade.createUser(user.getBean(), applicationId, new String[]{"User",
                            "Admin"});
                    UserAlertSubscription userAlertSubscription = user.getSubscriptionData();
                    // The subscription takes the id of the user just created, which exists only
                    // after createUser returns.
                    userAlertSubscription.setUserId(result.getUser().getId());
                    com.ixleria.sqlelements.facade.UserFacade.setUserAlertSubscription(userAlertSubscription);
                    // Replaces the bean with the stored user returned by createUser.
                    user.setBean(result.getUser());
                } catch (Exception e) {
                    WebUtil.showErrorBox(e, "Labels.manage-users-failed-add-users");
                    return;
                }
                // Set only after both calls succeed; a failure shows an error, returns early and
                // leaves the dialog open.
                args.put("result", true);
                ((Window) getSelf()).detach();
                break;

            case Edit:
                // edit existing user
                try {
                    UserFacade.updateUser(user.getBean());
                    // When the edited user is the signed-in user, the session copy gets the new
                    // email so it matches the stored record.
                    User currentUser = SessionUtil.getCurrentUser();
                    if (currentUser.getId() == user.getBean().getId()) {
                        currentUser.setEmail(user.getBean().getEmail());
                    }
                    com.ixleria.sqlelements.facade.UserFacade.setUserAlertSubscription(user.getSubscriptionData());
                    args.put("result", true);
                } catch (Exception e) {
                    WebUtil.showErrorBox(e, "Labels.manage-users-failed-edit-users");
                    return;
                }
                ((Window) getSelf()).detach();
                break;
            }

        }
    }

    /**
     * Checks the username, then the email, and stops at the first failure after setting the error
     * message on that textbox. Once the username passes, the bean's username is rewritten in
     * trimmed form, even if a later email check fails.
     */
    private boolean isValid(ManageUsersDialog.UserViewModel user) {
        final String username = user.getBean().getUsername();
        boolean optIn = user.getSubscriptionData().getOptIn();
        final String email = user.getBean().getEmail();

        if(username == null || username.isEmpty()) {
            userNameTextBox.setErrorMessage(ELFunctions.getMessage("Messages.error-user-empty"));
            return false;
        }
        // Check username is in DOMAIN\USERNAME format
        String[] userNameSplit = username.split("[\\\\]");
        // Splits on the backslash, so " CORP \ jdoe " gives two parts and is stored as
        // "CORP\jdoe". "a\b\c" gives three parts, and "CORP\" gives one because split drops
        // trailing empty strings, so both are rejected.
        if(userNameSplit.length != 2 || userNameSplit[0].trim().length() == 0 || userNameSplit[1].trim().length() == 0){
            userNameTextBox.setErrorMessage(ELFunctions.getMessage("Messages.UI.user-is-invalid"));
            return false;
        }

        user.getBean().setUsername(userNameSplit[0].trim().concat("\\").concat(userNameSplit[1].trim()));

        // EMAIL_CONSTRAINT accepts an empty string, so this separate check requires an address
        // only when the user opts in to alerts.
        if(optIn && emailTextBox.isValid() && (email == null || email.isEmpty())) {
            emailTextBox.setErrorMessage(ELFunctions.getMessage("Labels.email-address-can-not-be-empty"));
            return false;
        }

        if(!emailTextBox.isValid()) {
            emailTextBox.setErrorMessage(ELFunctions.getMessage("Messages.UI.email-address-is-invalid"));
            return false;
        }
        return true;
    }

    /**
     * Close button on click.
     */
    @Listen("onClick = button#closeCancelButton")
    public void closeEventHandler() {
        // Cancel writes false, so the result key is present even when nothing was saved.
        args.put("result", false);
        ((Window) getSelf()).detach();
    }

    /**
     * SMTP configuration link on click.
     *
     * @throws CoreException
     *             declared for failures of the core facade
     */
    @Listen("onClick = a#smtpConfigurationLink")
    public void smtpConfigurationLinkOnClick() throws CoreException {
        // Opens the email configuration dialog modally and then reads its success attribute. The
        // link flag is rebound as the negation of that attribute, and all bindings are reloaded so
        // the link's visibility updates.
        Window window = (Window) Executions.createComponents("/dialogs/emailConfigurationDialog.zul", null, null);
        window.doModal();

        // update the smtp configuration link display
        boolean isEmailServerConfigured = (Boolean) window.getAttribute("email-configuration-dialog-return-value-success");
        binder.bindBean("showEmailConfigurationLink", !isEmailServerConfigured);
        binder.loadAll();
    }

}
