/*
 * Controller for a dialog that adds or edits one discovery IP range. doAfterCompose reads the
 * operation and an optional existing range from the execution arguments, sets the title and
 * fields, binds the account type model and sizes the window. The add button validates the two IPv4
 * addresses and, when that account type is selected, the Windows credentials, then copies them
 * into the range. It then stores the range and a cancelled flag as window attributes and detaches.
 * Changing the account type shows or hides the credentials row and resizes the window to match.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.DiscoveryIPRange;
import com.ixleria.sqlelements.facade.InstanceCredentials;
import com.ixleria.sqlelements.facade.InstanceCredentials.AccountType;
import com.ixleria.sqlelements.ui.dialogs.ManageDiscoveryOptionsDialog.Operation;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class EditIPAddressRangesDialog extends ModalDialogTemplate {
	
	private static final long serialVersionUID = 1L;
	public static final String ZUL = "/dialogs/addIPRangesDialog.zul";
	protected HashMap<String, Object> args;
	/**
	 * Stays Unknown when the arguments are missing or hold no Operation; doAfterCompose then
	 * returns early, so no binder is created and setWindowSize is never called.
	 */
	protected Operation operation = Operation.Unknown;
	/**
	 * A fresh range for Add; replaced by the range passed in the arguments when there is one, so
	 * addEventHandler's setters change that passed object directly.
	 */
	protected DiscoveryIPRange ipRange = new DiscoveryIPRange();
	public static final String IP_RANGE = "ipRange";
	public static final String OPERATION_CANCELLED = "operationCancelled";
	public static final String CURRENT_OPERATION = "currentOperation";
	/**
	 * setWindowSize applies the taller height while credentialsHlayout is visible and the shorter
	 * one otherwise.
	 */
	private static final String CREDENTIAL_CLOSED = "315px";
	private static final String CREDENTIAL_OPEN = "363px";
	
	// Regex for IPv4 address
	private static final Pattern IP_ADDRESS_PATTERN = Pattern
			.compile("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)[.]){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");

	
	/**
	 * Initialized with the field, before doAfterCompose runs, and bound to the page as
	 * "accountTypeModel"; its order follows getWMIAccountTypes.
	 */
	public ListModelList<AccountType> accountTypeModel = new BindingListModelList<AccountType>(getWMIAccountTypes(), false);
	protected AnnotateDataBinder binder = null;
	
	@Wire protected Label titleLabel;
	@Wire protected Button addButton;
	@Wire protected Combobox accountTypeCombobox;
	@Wire protected Hlayout credentialsHlayout;
	@Wire protected Textbox loginUsernameWMITextBox;
	@Wire protected Textbox passwordWMITextBox;
	@Wire protected Textbox startIPAddressTextbox;
	@Wire protected Textbox endIPAddressTextbox;
	@Wire protected Checkbox enabledCheckbox;

	@Override
	public void doAfterCompose(Window comp) throws Exception {
		super.doAfterCompose(comp);
		
		Object parameters = Executions.getCurrent().getArg();
		if (parameters == null) {
			return;
		}
		
		// The null check above only guards a missing argument; any argument that is not a HashMap
		// fails this cast.
		args = (HashMap<String, Object>) Executions.getCurrent().getArg();
		
		if (!args.containsKey(CURRENT_OPERATION) || (!(args.get(CURRENT_OPERATION) instanceof Operation))) {
			return;
		}
		
		operation = (Operation) args.get(CURRENT_OPERATION);
		
		if (args.containsKey(IP_RANGE) && args.get(IP_RANGE) instanceof DiscoveryIPRange) {
			ipRange = (DiscoveryIPRange) args.get(IP_RANGE);
		}
		
		// Only Edit copies the range into the fields, but a range passed with Add still replaces
		// ipRange, so its user name still drives the initial account type selection.
		switch(operation) {
		case Add:
			titleLabel.setValue(ELFunctions.getMessage("Messages.add-ip-address-range"));
			break;
			
		case Edit:
			titleLabel.setValue(ELFunctions.getMessage("Messages.edit-ip-address-range"));
			addButton.setLabel(ELFunctions.getMessage("Messages.save"));
			startIPAddressTextbox.setValue(ipRange.getStartAddress());
			endIPAddressTextbox.setValue(ipRange.getEndAddress());
			enabledCheckbox.setChecked(ipRange.isEnabled());
			break;
			
		case Unknown:
			titleLabel.setValue("INVALID OPERATION");
			break;
		}
		
		// The window is sized before loadAll, from the credentials row visibility as composed.
		binder = new AnnotateDataBinder(comp);
		binder.bindBean("accountTypeModel", accountTypeModel);
		setWindowSize();
		binder.loadAll();
	}
	
	@Listen("onClick = button#addButton")
	public void addEventHandler() {
		// validate throws on the first bad field, so the steps below are skipped and ipRange is
		// left untouched.
		validate();
		ipRange.setStartAddress(startIPAddressTextbox.getText());
		ipRange.setEndAddress(endIPAddressTextbox.getText());
		ipRange.setEnabled(enabledCheckbox.isChecked());
		// Only set the username and password if Microsoft Windows Account is selected
		if(InstanceCredentials.AccountType.WINDOWS_USER_ACCOUNT.equals(accountTypeCombobox.getSelectedItem().getValue())) {
			ipRange.setUserName(loginUsernameWMITextBox.getText());
			ipRange.setEncryptedPassword(passwordWMITextBox.getText());
		} else {
			ipRange.setUserName(null);
			ipRange.setEncryptedPassword(null);
		}
		// The results are set as attributes before detaching, so they stay on the window object
		// once it is removed.
		getSelf().setAttribute(IP_RANGE, ipRange);
		getSelf().setAttribute(OPERATION_CANCELLED, false);
		getSelf().detach();
	}
	
	@Listen("onClick = button#closeCancelButton")
	public void closeEventHandler() {
		// Cancelling sets only the flag; ipRange is not modified.
		getSelf().setAttribute(OPERATION_CANCELLED, true);
		getSelf().detach();
	}
	
	@Listen("onSelect = #accountTypeCombobox")
	public void onSelectAccountTypeCombobox(Event event) {
		// Only the service account option hides the credentials row; every other type in the model
		// shows it.
		if(InstanceCredentials.AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT.equals(accountTypeCombobox.getSelectedItem().getValue())) {
			credentialsHlayout.setVisible(false);
		} else {
			credentialsHlayout.setVisible(true);
		}
		setWindowSize();
	}
	
	@Listen("onInitRenderLater = #accountTypeCombobox")
	public void onInitRenderLaterAccountTypeCombobox() {
		// Selection is by position in accountTypeModel. With no user name, index 0 is chosen and
		// the row visibility and height stay as set at compose.
		if (ipRange.getUserName() == null || ipRange.getUserName().trim().isEmpty()) {
			accountTypeCombobox.setSelectedIndex(0);
		} else {
			accountTypeCombobox.setSelectedIndex(1);
			loginUsernameWMITextBox.setValue(ipRange.getUserName());
			passwordWMITextBox.setValue(ipRange.getEncryptedPassword());
			// Called directly, with a null event it never reads, so the credentials row and window
			// height match the selected index.
			onSelectAccountTypeCombobox(null);
		}
	}
	
	/**
	 * Keeps the enum's declaration order minus SQL_SERVER_USER_ACCOUNT, which the index-based
	 * selection above depends on.
	 */
	protected List<AccountType> getWMIAccountTypes() {
		List<AccountType> acctTypes = new ArrayList<>();
		for (AccountType type : AccountType.values()) {
			if(!InstanceCredentials.AccountType.SQL_SERVER_USER_ACCOUNT.equals(type)) {
				acctTypes.add(type);
			}
		}
		return acctTypes;
	}
	
	/**
	 * Checks run in order (both empty checks, both formats, range order, then credentials), and
	 * each failure throws a WrongValueException tied to the offending textbox.
	 */
	protected void validate() {
		if (startIPAddressTextbox.getText().trim().isEmpty()) {
			throw new WrongValueException(startIPAddressTextbox, ELFunctions.getMessage("Messages.ip-range-start-address-cannot-be-empty"));
		}
		
		if (endIPAddressTextbox.getText().trim().isEmpty()) {
			throw new WrongValueException(endIPAddressTextbox, ELFunctions.getMessage("Messages.ip-range-end-address-cannot-be-empty"));
		}

		if (!IP_ADDRESS_PATTERN.matcher(startIPAddressTextbox.getText().trim()).matches()) {
			throw new WrongValueException(startIPAddressTextbox, ELFunctions.getMessage("Messages.specify-a-valid-ip-address"));
		}
		
		if (!IP_ADDRESS_PATTERN.matcher(endIPAddressTextbox.getText().trim()).matches()) {
			throw new WrongValueException(endIPAddressTextbox, ELFunctions.getMessage("Messages.specify-a-valid-ip-address"));
		}
		
		if (getIPAddressLongValue(endIPAddressTextbox.getText().trim()) < getIPAddressLongValue(startIPAddressTextbox.getText().trim())) {
			throw new WrongValueException(endIPAddressTextbox, ELFunctions.getMessage("Messages.end-ip-must-be-equal-to-or-higher-than-start-ip"));
		}
		
		// Only validate the Microsoft Windows Account credentials if it is selected
		if(InstanceCredentials.AccountType.WINDOWS_USER_ACCOUNT.equals(accountTypeCombobox.getSelectedItem().getValue())) {
			if (loginUsernameWMITextBox.getText().trim().isEmpty()) {
				throw new WrongValueException(loginUsernameWMITextBox, ELFunctions.getMessage("Labels.user-name-can-not-be-empty"));
			}
		
			if (passwordWMITextBox.getText().trim().isEmpty()) {
				throw new WrongValueException(passwordWMITextBox, ELFunctions.getMessage("Labels.UI.password-can-not-be-empty"));
			}
		}
	}
	
	protected long getIPAddressLongValue(String ipAddress) {
		String[] octets = ipAddress.split("\\.");
		long result = 0;
		for (int i = 0; i < 4; i++) {
			result |= (Long.parseLong(octets[i]) << (24 - (8 * i)));
		}
		
		return result;
	}
	
	/**
	 * Runs after compose and after every account type change, so the height follows the
	 * credentials row.
	 */
	protected void setWindowSize() {
		if (credentialsHlayout.isVisible()) {
			getSelf().setHeight(CREDENTIAL_OPEN);
		} else {
			getSelf().setHeight(CREDENTIAL_CLOSED);
		}
	}
}
