/*
 * A ZK macro component that lets the user edit SQL and WMI credentials shared by a list of
 * instances and test them. The constructor composes the macro page, which wires the annotated
 * fields. The caller then calls initializeComponent to hand over the instance names, the
 * credentials object and the data binder. From then on, each combobox and textbox change is copied
 * into that same credentials object. The account-type handlers also show or hide the credential
 * rows and recompute the component height. The test button validates the boxes and opens a status
 * window built from the current credentials.
 */
package com.ixleria.sqlelements.ui.components;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.InstanceCredentials;
import com.ixleria.sqlelements.facade.InstanceCredentials.AccountType;
import com.ixleria.sqlelements.facade.SQLelementsBulkInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.ui.explorer.RegistrationStatusWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.HtmlMacroComponent;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.WrongValuesException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.Window;

public class EditInstanceCredentials extends HtmlMacroComponent {

	private static final long serialVersionUID = 1L;
	protected AccountType storedSQLAccountType = null;
	protected AccountType storedWMIAccountType = null;
	/**
	 * Heights chosen by setWindowSize for both credential rows shown, both hidden, or exactly one
	 * shown.
	 */
	private static final String ALL_CREDENTIALS_OPEN = "730px";
	private static final String ALL_CREDENTIAL_CLOSED = "625px";
	private static final String ONE_CREDENTIAL_OPEN = "680px";
	// stands in the password boxes for a stored password, which is never sent to the page
	public static final String STORED_PASSWORD = "********";

	private AnnotateDataBinder binder;
	private List<String> instanceNames = new ArrayList<>();
	private InstanceCredentials credentials = new InstanceCredentials();

	public AnnotateDataBinder getAnnotateDataBinder() {
		return binder;
	}

	public List<String> getInstanceNames() {
		return instanceNames;
	}

	public InstanceCredentials getInstanceCredentials() {
		return credentials;
	}

	@Wire
	private Vlayout macroContainerDiv;
	
	public String getWidth() {
		return macroContainerDiv.getWidth();
	}
	
	@Override
	public void setWidth(String width) {
		macroContainerDiv.setWidth(width);
	}
	
	@Wire
	protected Combobox accountTypeSQLCombobox;

	@Wire
	protected Combobox accountTypeWMICombobox;

	@Wire
	protected Label SQLloginLabel;

	@Wire
	protected Textbox loginUsernameSQLTextBox;

	@Wire
	protected Textbox passwordSQLTextBox;

	@Wire
	protected Textbox loginUsernameWMITextBox;

	@Wire
	protected Textbox passwordWMITextBox;
	
	@Wire
	protected Hlayout sqlCredentialsHlayout;
	
	@Wire
	protected Hlayout wmiCredentialsHlayout;

	/**
	 * Bound into the binder under these field names by initializeComponent, and searched with
	 * indexOf to preselect the stored account types.
	 */
	public ListModelList<AccountType> accountTypeSQLModel = new BindingListModelList<>(AccountType.getSqlAccountTypes(), false);
	public ListModelList<AccountType> accountTypeWMIModel = new BindingListModelList<>(AccountType.getWmiAccountTypes(), false);
	
	/**
	 * setMacroURI must come before compose, since compose builds the children from that page and
	 * wires the fields every other method relies on.
	 */
	public EditInstanceCredentials() {
		super();
		this.setMacroURI("/components/editInstanceCredentials.zul");
		this.compose();
	}

	/**
	 * The credentials object is kept by reference, so every later onChange edit lands in the
	 * caller's object rather than a copy.
	 */
	public void initializeComponent(List<String> instanceNames, InstanceCredentials credentials, AnnotateDataBinder binder) {
		this.binder = binder;
		this.instanceNames = instanceNames;
		this.credentials = credentials;
		
		binder.bindBean("accountTypeSQLModel", accountTypeSQLModel);
		binder.bindBean("accountTypeWMIModel", accountTypeWMIModel);

		loginUsernameSQLTextBox.setValue(this.credentials.getSqlUsername());
		// Only the mask is shown, so an untouched password box raises no onChange and the stored
		// password in credentials stays as it was.
		passwordSQLTextBox.setValue(maskPassword(this.credentials.getSqlPassword()));
		SetSqlCredentialsLabel(this.credentials.getSqlAccountType());
		
		loginUsernameWMITextBox.setValue(this.credentials.getWmiUsername());
		passwordWMITextBox.setValue(maskPassword(this.credentials.getWmiPassword()));
		// On load the WMI row is shown only for a Windows user account, while
		// onChangeAccountTypeWMICombobox shows it for any type other than the service account.
		wmiCredentialsHlayout.setVisible(AccountType.WINDOWS_USER_ACCOUNT.equals(this.credentials.getWmiAccountType()));

		// Must run after both rows' visibility is set, because it sizes the component from
		// isVisible.
		setWindowSize();
		
		accountTypeSQLCombobox.setFocus(true);
	}

	/**
	 * Null and empty passwords pass through unchanged so an unset password still shows as empty;
	 * any other value, for example "abc", becomes STORED_PASSWORD.
	 */
	public static String maskPassword(String password) {
		return password == null || password.isEmpty() ? password : STORED_PASSWORD;
	}

	@Listen("onInitRenderLater = #accountTypeSQLCombobox")
	public void onInitRenderLaterAccountTypeSQLCombobox(Event event) {
		// Preselects the stored type by its position in the model; a type missing from the model
		// gives index -1.
		accountTypeSQLCombobox.setSelectedIndex(accountTypeSQLModel.indexOf(credentials.getSqlAccountType()));
	}

	@Listen("onInitRenderLater = #accountTypeWMICombobox")
	public void onInitRenderLaterAccountTypeWMICombobox(Event event) {
		accountTypeWMICombobox.setSelectedIndex(accountTypeWMIModel.indexOf(credentials.getWmiAccountType()));
	}

	@Listen("onChange = #accountTypeSQLCombobox")
	public void onChangeAccountTypeSQLCombobox(Event event) {
		// The row visibility is updated before setWindowSize reads it, and only then is the new
		// type stored.
		SetSqlCredentialsLabel(accountTypeSQLCombobox.getSelectedItem().getValue());
		setWindowSize();
		credentials.setSqlAccountType(accountTypeSQLCombobox.getSelectedItem().getValue());
	}

	/**
	 * Shows the SQL row for a Windows or SQL Server user account and hides it otherwise; the
	 * caption reads "username" for Windows and "login" for every other type.
	 */
	private void SetSqlCredentialsLabel(AccountType selectedAccountType) {
		sqlCredentialsHlayout.setVisible(
				AccountType.WINDOWS_USER_ACCOUNT.equals(selectedAccountType) || AccountType.SQL_SERVER_USER_ACCOUNT.equals(selectedAccountType));
		SQLloginLabel.setValue(AccountType.WINDOWS_USER_ACCOUNT.equals(selectedAccountType) ? ELFunctions.getLabel("Labels.UI.username")
				: ELFunctions.getLabel("Labels.UI.login"));
	}

	@Listen("onChange = #accountTypeWMICombobox")
	public void onChangeAccountTypeWMICombobox(Event event) {
		if (AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT.equals(accountTypeWMICombobox.getSelectedItem()
				.getValue())) {
			wmiCredentialsHlayout.setVisible(false);
		} else {
			wmiCredentialsHlayout.setVisible(true);
		}
		setWindowSize();
		credentials.setWmiAccountType(accountTypeWMICombobox.getSelectedItem().getValue());
	}

	@Listen("onChange = #loginUsernameSQLTextBox")
	public void onChangeLoginUsernameSQLTextBox(Event event) {
		// Each text handler copies the raw box text, untrimmed, straight into the shared
		// credentials.
		credentials.setSqlUsername(loginUsernameSQLTextBox == null ? null : loginUsernameSQLTextBox.getValue());
	}

	@Listen("onChange = #passwordSQLTextBox")
	public void onChangePasswordSQLTextBox(Event event) {
		credentials.setSqlPassword(passwordSQLTextBox == null ? null : passwordSQLTextBox.getValue());
	}

	@Listen("onChange = #loginUsernameWMITextBox")
	public void onChangeLoginUsernameWMITextBox(Event event) {
		credentials.setWmiUsername(loginUsernameWMITextBox == null ? null : loginUsernameWMITextBox.getValue());
	}

	@Listen("onChange = #passwordWMITextBox")
	public void onChangePasswordWMITextBox(Event event) {
		credentials.setWmiPassword(passwordWMITextBox == null ? null : passwordWMITextBox.getValue());
	}

	@Listen("onClick = #testCredentialsButton")
	public void onClickTestCredentialsButton(Event event) {
		// Throws WrongValuesException when any required box is blank, so no status window opens
		// for invalid input.
		validateInstanceCredentials();
		// open rs window
		SQLelementsBulkInstance elementsBulkInstance = new SQLelementsBulkInstance();
		elementsBulkInstance.setSqlServerNames(instanceNames);
		SQLelementsInstance instance = new SQLelementsInstance();
		instance.setInstanceCredentials(credentials);
		elementsBulkInstance.setSqlElementsInstance(instance);

		Map<String, String> messages = new HashMap<String, String>();
		// Every server starts with the same "processing" message until the status window reports
		// on it.
		for (String server : instanceNames) {
			messages.put(server, ELFunctions.getLabel("Labels.processing"));
		}
		Map<String, Object> settings = RegistrationStatusWindow.getSettingsMap(messages, "Labels.test-credentials", true, false, instance);
		// The settings map is passed as the page arguments of the status window, which is then
		// shown highlighted over the current page.
		Window registerInstancesWindow = (Window) Executions.createComponents("/explorer/registration-status-window.zul", null, settings);
		registerInstancesWindow.doHighlighted();
	}

	/**
	 * For example, with the SQL row visible and the WMI row hidden, neither of the first two
	 * branches matches and the height becomes 680px.
	 */
	protected void setWindowSize() {
		if (sqlCredentialsHlayout.isVisible() && wmiCredentialsHlayout.isVisible()) {
			setHeight(ALL_CREDENTIALS_OPEN);
		} else if (!sqlCredentialsHlayout.isVisible() && !wmiCredentialsHlayout.isVisible()) {
			setHeight(ALL_CREDENTIAL_CLOSED);
		} else {
			setHeight(ONE_CREDENTIAL_OPEN);
		}
	}

	/**
	 * Checks the boxes themselves, not the credentials object. All failures are collected and
	 * thrown together so each offending box shows its own message. A masked password counts as
	 * filled, and text of only spaces counts as empty after trim.
	 */
	public void validateInstanceCredentials() {
		List<WrongValueException> exceptions = new ArrayList<>();
		// validate sql credentials
		if (!AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT.equals(accountTypeSQLCombobox.getSelectedItem().getValue())) {
			if (loginUsernameSQLTextBox.getValue() == null || loginUsernameSQLTextBox.getValue().trim().isEmpty()) {
				String label;
				// The empty-name message follows the SQL caption: user name for a Windows account,
				// login name otherwise.
				if (AccountType.WINDOWS_USER_ACCOUNT.equals(accountTypeSQLCombobox.getSelectedItem().getValue())) {
					label = ELFunctions.getMessage("Labels.user-name-can-not-be-empty");
				} else {
					label = ELFunctions.getMessage("Labels.login-name-can-not-be-empty");
				}
				exceptions.add(new WrongValueException(loginUsernameSQLTextBox, label));
			}
			if (passwordSQLTextBox.getValue() == null || passwordSQLTextBox.getValue().trim().isEmpty()) {
				exceptions.add(new WrongValueException(passwordSQLTextBox, ELFunctions.getMessage("Labels.UI.password-can-not-be-empty")));
			}
		}
		// validate WMI credentials
		if (!AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT.equals(accountTypeWMICombobox.getSelectedItem().getValue())) {
			if (loginUsernameWMITextBox.getValue() == null || loginUsernameWMITextBox.getValue().trim().isEmpty()) {
				exceptions.add(new WrongValueException(loginUsernameWMITextBox, ELFunctions.getMessage("Labels.user-name-can-not-be-empty")));
			}
			if (passwordWMITextBox.getValue() == null || passwordWMITextBox.getValue().trim().isEmpty()) {
				exceptions.add(new WrongValueException(passwordWMITextBox, ELFunctions.getMessage("Labels.UI.password-can-not-be-empty")));
			}
		}

		if (!exceptions.isEmpty()) {
			throw new WrongValuesException(exceptions.toArray(new WrongValueException[exceptions.size()]));
		}
	}

}
