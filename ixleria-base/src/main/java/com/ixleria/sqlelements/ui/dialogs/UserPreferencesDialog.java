/*
 * Lets the signed-in user edit their email address and alert opt-in. LoadDialog fills the controls
 * and records the original values. On OK, SaveValues validates the input, compares it with those
 * originals and saves only when something changed, then the window closes. A link to the email
 * server setup is shown when no server is configured and is re-evaluated after that setup dialog
 * closes.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.CoreException;
import com.ixleria.core.rest.CoreRestClient;
import com.ixleria.core.user.User;
import com.ixleria.server.EmailHelper;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;
import com.ixleria.sqlelements.facade.EmailConfigurationFacade;
import com.ixleria.sqlelements.facade.UserAlertSubscription;
import com.ixleria.sqlelements.facade.UserFacade;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UserPreferencesDialog extends ModalDialogTemplate {
	private static final long serialVersionUID = 1L;

	public static final String ZUL_URL = "/dialogs/userPreferencesDialog.zul";

	@Wire protected Textbox emailAddressTextbox;
	@Wire protected Checkbox emailNotificationOptIn;
	@Wire protected Button okButton;
	@Wire protected Button cancelButton;
	
	/**
	 * Snapshot taken in LoadDialog; IsDirty compares the controls with these, and null means no
	 * subscription was stored.
	 */
	private UserAlertSubscription originalAlertSubscription;
	private String originalUserEmail;
	
	protected AnnotateDataBinder binder = null;

	@Override
	public void doAfterCompose(Window win) throws Exception {
		super.doAfterCompose(win);
		LoadDialog();
		emailNotificationOptIn.setFocus(true);
		binder = new AnnotateDataBinder(win);
		boolean configured = true;
		try{
			configured = EmailConfigurationFacade.isEmailServerConfigured();
		} catch(CoreException error) {
			// on failure the configuration link stays hidden
		}
		// Bound as the inverse, so an unconfigured server shows the link.
		binder.bindBean("showEmailConfigurationLink", !configured);
		binder.loadAll();
	}

	@Listen("onClick = button#cancelButton")
	public void cancelEventHandler() {
		((Window) getSelf()).detach();
	}

	@Listen("onClick = button#okButton")
	public void okEventHandler() {
		if (this.SaveValues()) {
			((Window) getSelf()).detach();
		}
	}
	
	public void LoadDialog() {
		// Populating dialog elements
		try {
			
			User user = SessionUtil.getCurrentUser();
			
			// A null result leaves the checkbox at its default state from the page.
			originalAlertSubscription = UserFacade.getUserAlertSubscription(user.getId());

			if (originalAlertSubscription != null) {
				emailNotificationOptIn.setChecked(originalAlertSubscription.getOptIn());
			}
			originalUserEmail = user.getEmail();
			if (originalUserEmail != null) {
				emailAddressTextbox.setText(originalUserEmail);
			}
			
		} catch (RestException ex) {
			WebUtil.showErrorBox(ex, "Errors.failed-to-load-user-preferences");
			((Window) getSelf()).detach();
		} catch (Exception e) {
			WebUtil.showErrorBox(e, "Messages.load-user-preferences");
			((Window) getSelf()).detach();
		}
	}

	/**
	 * Returns true when the window may close. Invalid input shows a message and returns false;
	 * valid but unchanged input returns true without any calls; a failed save shows the server
	 * message and returns false.
	 */
	public boolean SaveValues() {
		boolean success = false;
		if (this.IsValid()) {
			// Save user's values only if they are changed
			if (this.IsDirty()) {
				try {
					Boolean emailNotificationOptInIsChecked = emailNotificationOptIn.isChecked();
					String emailAddressTextboxText = emailAddressTextbox.getValue().trim();

					User currentUser = SessionUtil.getCurrentUser();

					CoreRestClient core = new CoreRestClient();

					// The email is sent before the subscription, so if the subscription call
					// fails, the new email has already been sent and set on the session user.
					core.setUserEmailAddress(currentUser.getId(), emailAddressTextboxText);
					
					currentUser.setEmail(emailAddressTextboxText);
					
					UserAlertSubscription as = new UserAlertSubscription();
					as.setUserId(SessionUtil.getCurrentUser().getId());
					as.setOptIn(emailNotificationOptInIsChecked);
					UserFacade.setUserAlertSubscription(as);

					success = true;
				} catch (RestException ex) {
					String title = ELFunctions.getMessage("Messages.save-user-preferences");
					String text = ELFunctions.getMessage("Errors.failed-to-save-user-preferences");
					ShowErrorMessage(title, text, ex);
				}
			} else {
				// form is valid and data hasn't changed so user doesn't need to save
				success = true;
			}
		}
		return success;
	}

	/**
	 * With no exception, the unknown-error text is used as the detail.
	 */
	private void ShowErrorMessage(String title, String text, Exception ex) {
		String exceptionMessage = null;
		if (ex == null) {
			exceptionMessage = ELFunctions.getMessage("Messages.unknown-error");
		}
		else {
			exceptionMessage = RestException.getRootRestAPIMessage(ex);
		}
		ShowErrorMessage(title, text, exceptionMessage);			
	}

	private void ShowErrorMessage(String title, String text, String exceptionMessage) {
		String message = text;
		// Details are appended after a blank line, and only when they are non-empty.
		if (exceptionMessage != null && ! exceptionMessage.isEmpty()) {
			message += "\r\n\r\n" + exceptionMessage;
		}
		Messagebox.show(message, title, Messagebox.OK, Messagebox.ERROR);
	}

	public boolean IsDirty() {
		Boolean emailNotificationOptInIsChecked = emailNotificationOptIn.isChecked();
		String emailAddressTextboxText = emailAddressTextbox.getValue().trim();

		if (originalAlertSubscription == null && emailNotificationOptInIsChecked) {
			return true;
		}
		else if (originalAlertSubscription != null && emailNotificationOptInIsChecked != originalAlertSubscription.getOptIn()) {
			return true;
		}
		else if (originalUserEmail == null && ! emailAddressTextboxText.isEmpty()) {
			return true;
		}
		else if (originalUserEmail != null && ! emailAddressTextboxText.equals(originalUserEmail)){
			return true;
		}

		return false;		
	}

	/**
	 * An opted-in user needs an email, and a non-empty address must pass the helper check; an
	 * empty address with the box unchecked is valid. Only the first failing rule is reported, and
	 * focus then moves to the email box.
	 */
	public boolean IsValid() {
		boolean isValid = true;
		String englishMessageKey = "";
		Textbox textboxWithProblem = null;
		Boolean emailNotificationOptInIsChecked = emailNotificationOptIn.isChecked();
		String emailAddressTextboxText = emailAddressTextbox.getValue().trim();

		// if user is receiving alerts then email is required
		if (emailNotificationOptInIsChecked && emailAddressTextboxText.isEmpty()) {
			isValid = false;
			englishMessageKey = "Labels.email-address-can-not-be-empty";
			textboxWithProblem = emailAddressTextbox;
		}
		else if (! emailAddressTextboxText.isEmpty() && ! EmailHelper.isValidEmailAddress(emailAddressTextboxText)) {
			isValid = false;
			englishMessageKey = "Messages.UI.email-address-is-invalid";
			textboxWithProblem = emailAddressTextbox;
		}

		if (! isValid) {
			String title = ELFunctions.getMessage("Messages.invalid-email-settings");
			String text = ELFunctions.getMessage("Messages.please-correct-your-email-settings");
			String englishMessage = ELFunctions.getMessage(englishMessageKey);
			ShowErrorMessage(title, text, englishMessage);
			if (textboxWithProblem != null) {
				textboxWithProblem.setFocus(true);	
			}
		}

		return isValid;
	}

	@Listen(("onClick = a#smtpConfigurationLink"))
	public void smtpConfigurationLinkOnClick() throws CoreException {
		Window win = (Window) Executions.createComponents("/dialogs/emailConfigurationDialog.zul", null, null);
		win.doModal();
		// The setup dialog is expected to set a Boolean success attribute on its window; the link
		// is shown again when that attribute is false.
		binder.bindBean("showEmailConfigurationLink", !(Boolean) win.getAttribute("email-configuration-dialog-return-value-success"));
		binder.loadAll();	
	}
}
