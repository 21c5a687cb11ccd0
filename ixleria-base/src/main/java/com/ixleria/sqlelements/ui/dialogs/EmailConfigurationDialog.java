/*
 * Lets an administrator view and edit the outgoing mail settings and send a test message with
 * them. On compose, LoadDialog fetches the stored configuration through the facade, keeps it in
 * oldConfiguration and fills the widgets. OK and Test both run IsValid first, then
 * ReadValuesFromDialog builds a fresh configuration from the widgets. OK saves that configuration
 * only when IsDirty finds a difference from oldConfiguration, while Test sends it with the
 * recipient added. The password box never shows the stored secret, and each way of closing sets a
 * boolean window attribute telling the opener whether the settings were accepted.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.common.rest.RestException;
import com.ixleria.server.EmailHelper;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.EmailConfiguration;
import com.ixleria.sqlelements.facade.EmailConfigurationFacade;
import com.ixleria.sqlelements.helpers.EncryptionHelper;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import java.util.Arrays;
import java.util.Objects;

import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class EmailConfigurationDialog extends ModalDialogTemplate {
	
    private static final long serialVersionUID = 1L;
    
    public static final String ZUL_URL = "/dialogs/emailConfigurationDialog.zul";
    
    @Wire
    protected Textbox textSenderName;
    
    @Wire
    protected Textbox textReplyTo;
    
    @Wire
    protected Textbox textFooter;
    
    @Wire
    protected Textbox textServerName;
    
    @Wire
    protected Intbox intServerPort;
    
    @Wire
    protected Checkbox checkboxUseSSL;
    
    @Wire
    protected Checkbox checkboxUseAuthentication;
    
    @Wire
    protected Textbox textUserName;
    
    @Wire
    protected Textbox textPassword;
    
    @Wire
    protected Textbox textRecipient;
    
    @Wire
    protected Button okButton;
    
    @Wire
    protected Button cancelButton;

    @Wire
    protected Button testButton;
    
    // Shown in place of the stored password; if left unchanged, the stored encrypted password is kept
    private static String fakePassword = "     ";
    
    /**
     * Holds the configuration as loaded, with a "none" server name already blanked. IsDirty
     * compares against it and ReadValuesFromDialog copies the stored encrypted password from it,
     * so LoadDialog must have succeeded before either runs.
     */
    private EmailConfiguration oldConfiguration;
    
    /**
     * Window attribute key. It is set to true only after a successful OK and to false on cancel or
     * close, so the opener can read it after the window is detached.
     */
    public static final String RETURN_VALUE_SUCCESS = "email-configuration-dialog-return-value-success";

    @Override
    public void doAfterCompose(Window comp) throws Exception {
        super.doAfterCompose(comp);
        // The widgets are filled before focus moves to the sender field; if loading fails, the
        // window has already been detached.
        LoadDialog();
        textSenderName.setFocus(true);
    }
    
    @Listen("onClick = button#cancelButton")
    public void cancelEventHandler() {
        ((Window)getSelf()).setAttribute(RETURN_VALUE_SUCCESS, false);
        ((Window)getSelf()).detach();
    }

    @Listen("onClick = button#okButton")
    public void okEventHandler() {
        // The window stays open when SaveValues returns false, so the user can correct the field
        // that IsValid focused or retry after a save error.
        if (SaveValues()) {
            ((Window)getSelf()).setAttribute(RETURN_VALUE_SUCCESS, true);
            ((Window)getSelf()).detach();
        }
    }
    
    @Override
	@Listen("onClick = a#closeLink")
    public void closeWindow() {
        ((Window)getSelf()).setAttribute(RETURN_VALUE_SUCCESS, false);
        ((Window)getSelf()).detach();
    }

    @Listen("onClick = button#testButton")
    public void testEventHandler() {
        SendTestEmail();
    }
    
    /**
     * Load the fields from the current email configuration
     */
    public void LoadDialog() {
        try {
            oldConfiguration = EmailConfigurationFacade.getEmailConfiguration();

            textSenderName.setValue(oldConfiguration.getFromAddr());
            textReplyTo.setValue(oldConfiguration.getReplyToAddr());
            textFooter.setValue(oldConfiguration.getFooter());

            // A stored server name of "none" is blanked in oldConfiguration itself, not just in
            // the widget, so an untouched field still compares equal in IsDirty. IsValid refuses
            // both a blank name and "none".
            if (oldConfiguration.getSmtpServerName().equals("none")) {
                oldConfiguration.setSmtpServerName("");
            }
            textServerName.setValue(oldConfiguration.getSmtpServerName());
            intServerPort.setValue(oldConfiguration.getSmtpServerPort());
            checkboxUseSSL.setChecked(oldConfiguration.getUseSSL());

            // An empty stored user name is read as authentication being off. Otherwise the
            // password box gets the placeholder rather than any real value.
            if (oldConfiguration.getUserName().isEmpty()) {
                checkboxUseAuthentication.setChecked(false);
                textUserName.setValue("");
                textPassword.setValue("");
            } else {
                checkboxUseAuthentication.setChecked(true);
                textUserName.setValue(oldConfiguration.getUserName());
                textPassword.setValue(fakePassword);
            }
        } catch (RestException e) {
            // Without a loaded configuration the dialog cannot compare against or reuse the stored
            // password, so it closes after showing the error.
            WebUtil.showErrorBox(
                    e,
                    "Errors.failed-to-load-email-configuration",
                    new Object[] {});
            ((Window)getSelf()).detach();		
        }
    }
    
    /**
     * Validate and, if valid and changed, save settings
     * 
     * @return True if settings are valid and were saved or left unchanged
     */
    public boolean SaveValues() {
        // The result is true in two cases: the settings are valid and unchanged, so nothing is
        // written, or they are valid and were written. Invalid input or a failed write gives
        // false.
        boolean saved = false;
        
        if (IsValid()) {
            EmailConfiguration newConfiguration = ReadValuesFromDialog();
            
            if (IsDirty(newConfiguration)) {
            	try {
            		EmailConfigurationFacade.setEmailConfiguration(newConfiguration);
            		saved = true;
            	} catch (RestException e) {
	                WebUtil.showErrorBox(
	                		e,
	                        "Errors.failed-to-save-email-configuration",
	                        new Object[] {});    	            		
            	}
            } else {
                saved = true;
            }
        }
        
        return saved;
    }

    /**
     * Test sending an email using current dialog settings
     */
    public boolean SendTestEmail() {
        // Starts true, and only a RestException clears it. Invalid settings or a missing or
        // malformed recipient therefore still return true after their message is shown.
        boolean success = true;
        
        if (IsValid()) {
            EmailConfiguration newConfiguration = ReadValuesFromDialog();
            
            try {
                // The recipient is checked here and not in IsValid because it is needed only for a
                // test and is never saved by this dialog.
                if (textRecipient.getValue().trim().isEmpty()) {
                    WebUtil.showMessageListErrorBox(
                            Arrays.asList("Messages.please-correct-your-email-settings", "Messages.email-no-recipient"),
                            "Messages.invalid-email-settings");
                    textRecipient.setFocus(true);
                } else if (!textRecipient.getValue().trim().isEmpty() &&
                        !EmailHelper.isValidEmailAddress(textRecipient.getValue())) {
                    WebUtil.showMessageListErrorBox(
                            Arrays.asList("Messages.please-correct-your-email-settings", "Messages.email-invalid-recipient"),
                            "Messages.invalid-email-settings");
                    textRecipient.setFocus(true);
                } else {
                    // The recipient is set only on this throwaway configuration; the dialog does
                    // not save it.
                    newConfiguration.setToList(textRecipient.getValue());
                    EmailConfigurationFacade.sendTestEmail(newConfiguration);
                    WebUtil.showSuccessBox("Labels.test-email-sent");
                }
            } catch (RestException e) {
                WebUtil.showErrorBox(e, "Messages.Unable.to.send.test.email", new Object[] {});
                success = false;
            }
        }

        return success;
    }

    /**
     * Read values from screen
     *
     * @return Settings that were read
     */
    public EmailConfiguration ReadValuesFromDialog() {
        EmailConfiguration newConfiguration = new EmailConfiguration();
        
        // Text values are trimmed, so an edit that only adds or removes surrounding whitespace
        // leaves IsDirty false. The password is the one value taken untrimmed.
        newConfiguration.setFromAddr(textSenderName.getValue().trim());
        newConfiguration.setReplyToAddr(textReplyTo.getValue().trim());
        newConfiguration.setFooter(textFooter.getValue().trim());

        newConfiguration.setSmtpServerName(textServerName.getValue().trim());
        newConfiguration.setSmtpServerPort(intServerPort.getValue());
        newConfiguration.setUseSSL(checkboxUseSSL.isChecked());

        if (checkboxUseAuthentication.isChecked()) {
            newConfiguration.setUserName(textUserName.getValue().trim());
            // A value equal to the placeholder means the password was not edited, so the old
            // encrypted value is copied and IsDirty sees no change there. Any other text, such as
            // "secret", is encrypted afresh.
            if (textPassword.getValue().equals(fakePassword)) {
                newConfiguration.setEncryptedPassword(oldConfiguration.getEncryptedPassword());
            } else {
                String password = textPassword.getValue();
                newConfiguration.setEncryptedPassword(EncryptPassword(password));
            }
        } else {
            // With authentication off, both credentials are blanked. This matches how LoadDialog
            // treats an empty user name as authentication being off.
            newConfiguration.setUserName("");
            newConfiguration.setEncryptedPassword("");
        }
        
        return newConfiguration;
    }
    
    /**
     * Null and empty input are returned unchanged, so an empty password stays empty; any other
     * value is passed to quickEncrypt.
     */
    private String EncryptPassword(String password) {
        String encryptedPassword = password;
        if ((password != null) && !password.isEmpty() ) { 
            try {
                encryptedPassword = EncryptionHelper.quickEncrypt(password);
            } catch (Exception e) { }
        }
        
        return encryptedPassword;
    }
    
    /**
     * Compares the fields one by one with Objects.equals, so null on both sides counts as equal;
     * SSL is compared as a primitive. A single difference is enough for SaveValues to write.
     */
    public boolean IsDirty(EmailConfiguration newConfiguration) {        
        return (!Objects.equals(newConfiguration.getFromAddr(), oldConfiguration.getFromAddr()) ||
                !Objects.equals(newConfiguration.getReplyToAddr(), oldConfiguration.getReplyToAddr()) ||
                !Objects.equals(newConfiguration.getFooter(), oldConfiguration.getFooter()) ||
                !Objects.equals(newConfiguration.getSmtpServerName(), oldConfiguration.getSmtpServerName()) ||
                !Objects.equals(newConfiguration.getSmtpServerPort(), oldConfiguration.getSmtpServerPort()) ||
                (newConfiguration.getUseSSL() != oldConfiguration.getUseSSL()) ||
                !Objects.equals(newConfiguration.getUserName(), oldConfiguration.getUserName()) ||
                !Objects.equals(newConfiguration.getEncryptedPassword(), oldConfiguration.getEncryptedPassword()));
    }
    
    /**
     * The checks run in a fixed order and stop at the first failure, so only one message is shown
     * and focus moves to that widget. For example, a blank sender and a blank reply-to report only
     * the sender.
     */
    public boolean IsValid() {
        boolean valid = true;
        String errorMsg = "";
        Textbox errorWidget = null;
        
        if (textSenderName.getValue().trim().isEmpty()) {
            valid = false;
            errorMsg = "Messages.email-no-sender-name";
            errorWidget = textSenderName;
        } else if (!textSenderName.getValue().trim().isEmpty() &&
                !EmailHelper.isValidEmailAddress(textSenderName.getValue())) {
            valid = false;
            errorMsg = "Messages.email-invalid-sender-name";
            errorWidget = textSenderName;
        } else if (textReplyTo.getValue().trim().isEmpty()) {
            valid = false;
            errorMsg = "Messages.email-no-reply-to";
            errorWidget = textReplyTo;
        } else if (!textReplyTo.getValue().trim().isEmpty() && 
        		!EmailHelper.IsValidEmailAddressList(textReplyTo.getValue())) {
            valid = false;
            errorMsg = "Messages.email-invalid-reply-to";
            errorWidget = textReplyTo;
        } else if (textServerName.getValue().trim().isEmpty() || textServerName.getValue().equals("none")) {
            valid = false;
            errorMsg = "Messages.email-no-server-name";
            errorWidget = textServerName;
        }
        
        // Credentials are checked only once the base fields pass and authentication is on. The
        // password is tested untrimmed, so the whitespace placeholder counts as present.
        if (valid && (checkboxUseAuthentication.isChecked())) {
            if (textUserName.getValue().trim().isEmpty()) {
                valid = false;
                errorMsg = "Messages.email-no-username";
                errorWidget = textUserName;
            } else if (textPassword.getValue().isEmpty()) {
                valid = false;
                errorMsg = "Messages.email-no-password";
                errorWidget = textPassword;
            }
        }
        
        if (!valid) {
            WebUtil.showMessageListErrorBox(
                    Arrays.asList("Messages.please-correct-your-email-settings", errorMsg),
                    "Messages.invalid-email-settings");
                    
            if (errorWidget  != null) {
                errorWidget.setFocus(true);
            }
        }
        
        return valid;
    }
    
}
