/*
 * Edits one registered SQL Server instance's owner, location, comments and SQL/WMI credentials in
 * a modal ZK dialog. doAfterCompose reads the instance id from the execution arguments, loads the
 * instance through SQLelementsInstanceFacade and fills the widgets. It keeps the stored account
 * types, owner, location and passwords in fields so the onInitRenderLater handlers can select
 * combobox items and Save can reuse unchanged passwords. Account-type changes show or hide the
 * credential rows and resize the window. Test Credentials opens a status window for a freshly
 * built instance, while Save validates, reloads the instance, overwrites the edited fields,
 * updates it, publishes a refresh event and closes.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.common.rest.RestException;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceCredentials;
import com.ixleria.sqlelements.facade.InstanceCredentials.AccountType;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsBulkInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.ui.components.EditInstanceCredentials;
import com.ixleria.sqlelements.ui.explorer.RegistrationStatusWindow;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.WrongValuesException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Combobox;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class EditInstanceDialog extends ModalDialogTemplate {
	
	public static final String ZUL_URL = "/dialogs/editInstanceDialog.zul";

	private static final long serialVersionUID = 1L;
	protected static final Logger logger = LoggerFactory.getLogger(AddInstanceWizard.class);
	public static final String INSTANCE = "instance";
	/**
	 * Window heights picked by setWindowSize from how many of the two credential rows are visible.
	 */
	private final static String ALL_CREDENTIAL_CLOSED = "468px";
	private final static String ONE_CREDENTIAL_OPEN = "516px";
	private final static String ALL_CREDENTIALS_OPEN = "564px";
	
	/**
	 * Stays 0 when the argument map has no INSTANCE entry, and 0 is then the id looked up.
	 */
	protected int instanceId;
	@Wire protected Window editInstanceDialogWindow;
	@Wire protected Label titleLabel;
	@Wire protected Label instanceNameLabel;
	@Wire protected Combobox ownerCombobox;
	@Wire protected Combobox locationCombobox;
	@Wire protected Textbox commentsTextBox;
	@Wire protected Combobox accountTypeSQLCombobox;
	@Wire protected Combobox accountTypeWMICombobox;
	@Wire protected Textbox loginUsernameSQLTextBox;
	@Wire protected Textbox passwordSQLTextBox;
	@Wire protected Label SQLloginLabel;
	@Wire protected Textbox loginUsernameWMITextBox;
	@Wire protected Textbox passwordWMITextBox;
	@Wire protected Hbox hboxSQL;
	@Wire protected Hbox hboxWMI;
	
	/**
	 * Both account-type models are built during field initialisation, before doAfterCompose runs.
	 * Their element order decides which index the onInitRenderLater handlers select.
	 */
	public ListModelList<AccountType> accountTypeSQLModel = new BindingListModelList<AccountType>(getAllAccountTypes(), false);
	public ListModelList<AccountType> accountTypeWMIModel = new BindingListModelList<AccountType>(getWMIAccountTypes(), false);
	/**
	 * Owner and location choices are fetched once, when the dialog is constructed, and are not
	 * refreshed while it stays open.
	 */
	public ListModelList<String> ownerModel = new BindingListModelList<String>(SQLelementsInstanceFacade.getAllOwners(), false);
	public ListModelList<String> locationModel = new BindingListModelList<String>(SQLelementsInstanceFacade.getAllLocations(), false);
	/**
	 * Filled in doAfterCompose and read later by the onInitRenderLater handlers and by
	 * storedOrTyped when building credentials.
	 */
	protected String ownerName = null; 
	protected String locationName = null;
	protected AccountType storedSQLAccountType = null; 
	protected AccountType storedWMIAccountType = null;
	protected String storedSQLPassword = null;
	protected String storedWMIPassword = null;
	protected AnnotateDataBinder binder = null;
	
	@Override
	public void doAfterCompose(Window comp) throws Exception {
		super.doAfterCompose(comp);
		
		binder = new AnnotateDataBinder(comp);
		
		// get data from dialog  
		HashMap<String, Object> map = (HashMap<String, Object>)Executions.getCurrent().getArg();
		if (map.containsKey(INSTANCE)) {
			// The (int) cast from Object unboxes, so the map value must be an Integer.
			this.instanceId =  (int)map.get(INSTANCE);
		}
		
		// get instance configuration
		SQLelementsInstance sqlElementsInstance = null;
		try{
			sqlElementsInstance = SQLelementsInstanceFacade.getSqlElementsInstance(this.instanceId);
		}
		catch (Exception ex){
			logger.error(ex, "Messages.exception-occurred-getting-instance");
			WebUtil.showErrorBox(ex, "Messages.exception-occurred-getting-instance");			
			((Window)this.getSelf()).detach();
			return;
		}
		instanceNameLabel.setValue(sqlElementsInstance.getSqlServerName());
		this.ownerName = sqlElementsInstance.getOwner();
		this.locationName = sqlElementsInstance.getLocation();
		commentsTextBox.setValue(sqlElementsInstance.getComments());
		// get credentials data
		InstanceCredentials instanceCredentials = sqlElementsInstance.getInstanceCredentials();
		this.storedSQLAccountType = instanceCredentials.getSqlAccountType();
		loginUsernameSQLTextBox.setValue(instanceCredentials.getSqlUsername());
		this.storedSQLPassword = instanceCredentials.getSqlPassword();
		// The box shows only the masked form, while the real stored password is kept in the field.
		// storedOrTyped can then send it back unchanged on save or test.
		passwordSQLTextBox.setValue(EditInstanceCredentials.maskPassword(storedSQLPassword));
		// Sets the SQL credential row's visibility and label from the stored type, before
		// setWindowSize reads that visibility.
		this.SetSqlCredentialsLabel(instanceCredentials.getSqlAccountType());
		this.storedWMIAccountType = instanceCredentials.getWmiAccountType();
		
		loginUsernameWMITextBox.setValue(instanceCredentials.getWmiUsername());
		this.storedWMIPassword = instanceCredentials.getWmiPassword();
		passwordWMITextBox.setValue(EditInstanceCredentials.maskPassword(storedWMIPassword));
		// At load the WMI row is shown only for WINDOWS_USER_ACCOUNT. The change handler later
		// shows it for every type except USE_SQL_ELEMENTS_SERVICE_ACCOUNT.
		hboxWMI.setVisible((AccountType.WINDOWS_USER_ACCOUNT).equals(instanceCredentials.getWmiAccountType()));
		
		// bind the bean
		binder.bindBean("ownerModel", ownerModel);
		binder.bindBean("locationModel", locationModel);
		binder.bindBean("accountTypeSQLModel", accountTypeSQLModel);
		binder.bindBean("accountTypeWMIModel", accountTypeWMIModel);
		
		// Runs after both rows' visibility is set, so the first height already matches the loaded
		// credentials.
		setWindowSize();
			
		// do binding
		binder.loadAll();
		
		//reset the focus to first textbox
		ownerCombobox.setFocus(true);			
	}
	
	/**
	 * The row is shown for Windows or SQL Server accounts and hidden for any other type. The label
	 * reads "username" only for Windows accounts and "login" otherwise.
	 */
	private void SetSqlCredentialsLabel(AccountType sqlType){
		hboxSQL.setVisible((AccountType.WINDOWS_USER_ACCOUNT).equals(sqlType) || (AccountType.SQL_SERVER_USER_ACCOUNT).equals(sqlType));
		this.SQLloginLabel.setValue(AccountType.WINDOWS_USER_ACCOUNT.equals(sqlType) ? ELFunctions.getLabel("Labels.UI.username") : ELFunctions.getLabel("Labels.UI.login"));
	}

	@Listen("onChange = #accountTypeSQLCombobox")
	public void onChangeAccountTypeSQLCombobox(Event e){
		// Assumes an item is selected, because getSelectedItem is dereferenced directly. Resizing
		// follows because row visibility may have changed.
		this.SetSqlCredentialsLabel((AccountType) accountTypeSQLCombobox.getSelectedItem().getValue());
		this.setWindowSize();
	}

	@Listen("onChange = #accountTypeWMICombobox")
	public void onChangeaccountTypeWMICombobox(Event e){
		AccountType type = accountTypeWMICombobox.getSelectedItem().getValue();
		// Only the service-account choice hides the WMI row; every other type shows it.
		if (AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT.equals(type)){ 
			hboxWMI.setVisible(false);
		}else{
			hboxWMI.setVisible(true);
		}
		this.setWindowSize();
	}

	@Listen("onClick = #testCredentialsButton")
	public void onClickTestCredentialsButton(Event e) {
		// Don't test credentials Again if user clicked on tests Credentials button and 
		//"Test Credentials" Dialog is still opened
		Object testCredentials = WebUtil.getComponentById(Executions.getCurrent().getDesktop(), 
				"registrationStatusWindow");
		
		// Returns early while a registrationStatusWindow is still in the desktop, so repeated
		// clicks don't open a second test window.
		if(testCredentials != null){
			return;
		}
		
		// Throws WrongValuesException on bad input, which ends the handler before anything is
		// built.
		this.validateSQLAndWMICredentials();
		
		// Works on a new, unsaved instance, so testing never changes the stored configuration.
		SQLelementsInstance instance = new SQLelementsInstance();
		instance.setSqlServerName(instanceNameLabel.getValue());
		
		this.setInstanceCredentials(instance);
		instance.setOwner(ownerCombobox.getValue().trim());
		instance.setLocation(locationCombobox.getValue().trim());
		instance.setComments(commentsTextBox.getValue().trim());
		
		SQLelementsBulkInstance bulkInstance = new SQLelementsBulkInstance();
		bulkInstance.setSqlServerNames(Arrays.asList(instanceNameLabel.getValue()));
		bulkInstance.setSqlElementsInstance(instance);
		
		Map<String, String> testingMap = new HashMap<String, String>();
		
		// The status map is keyed by server name and starts that server at the "processing" label.
		testingMap.put(instanceNameLabel.getValue(), ELFunctions.getLabel("Labels.processing"));
		Window window = (Window)Executions.createComponents("/explorer/registration-status-window.zul", null, 
				RegistrationStatusWindow.getSettingsMap(testingMap, "Labels.test-credentials", true, 
						false, instance));
		window.doHighlighted();
	}

	@Listen("onClick = #saveButton")
	public void saveEventHandler() {
		// Clears any busy overlay first, because validation below may throw and leave the handler
		// early.
		Clients.clearBusy();
		
		// Validation runs before the facade call, so invalid input never triggers a lookup or
		// update.
		this.validateSQLAndWMICredentials();
		
		SQLelementsInstance sqlElementsInstance = null;
		// get instance configuration
		try{
			// Reloads the current server copy so that fields this dialog doesn't edit keep their
			// server values.
			sqlElementsInstance = SQLelementsInstanceFacade.getSqlElementsInstance(this.instanceId);
		}
		catch (Exception ex){
			logger.error(ex, "Messages.exception-occurred-getting-instance");
			WebUtil.showErrorBox(ex, "Messages.exception-occurred-getting-instance");			
			((Window)this.getSelf()).detach();
			return;
		}
		
		this.setInstanceCredentials(sqlElementsInstance);
		sqlElementsInstance.setOwner(ownerCombobox.getValue().trim());
		sqlElementsInstance.setLocation(locationCombobox.getValue().trim());
		// Comments are kept as typed, while owner and location are trimmed.
		sqlElementsInstance.setComments(commentsTextBox.getValue());
		sqlElementsInstance.setSkipValidation(true);
		// tags are not sent with this update
		sqlElementsInstance.setTags(null);
		
		try{
		SQLelementsInstanceFacade.updateInstance(sqlElementsInstance);
		}
		catch (RestException | InstanceException ex){
			logger.error(ex, "Labels.failed-to-update-instance");			
			WebUtil.showErrorBox(ex, "Labels.failed-to-update-instance");			
			return;
		}
		
		// With autoCreate false, lookup returns null when no application queue of that name exists
		// yet, and publishing is then skipped.
		EventQueue eq = EventQueues.lookup("instance-properties-refresh-event-queue", EventQueues.APPLICATION, false);
        if (eq != null) {
        	eq.publish(new Event("instance-properties-refresh-event", null, null));
        }
        
		((Window)this.getSelf()).detach();
	}

	@Listen("onClick = #closeCancelButton")
	public void closeEventHandler() {
		((Window)this.getSelf()).detach();
	}

	@Listen("onInitRenderLater = #ownerCombobox")
	public void onInitRenderLaterOwnerCombobox(Event event) {
		// -1 means no match, and the combobox is then left unselected. Example: a stored owner "X"
		// absent from ownerModel gives indexOf -1, so nothing is selected.
		int index = -1;
		if ((this.ownerName != null) && !this.ownerName.isEmpty()){
			ownerModel.contains(this.ownerName);
			index = ownerModel.indexOf(this.ownerName);  
		}
		if (index != -1){
			this.ownerCombobox.setSelectedIndex(index);
		}
	}
	
	@Listen("onInitRenderLater = #locationCombobox")
	public void onInitRenderLaterLocationCombobox(Event event) {
		int index = -1;
		if ((this.locationName != null) && !this.locationName.isEmpty()){
			locationModel.contains(this.locationName);
			index = locationModel.indexOf(this.locationName);
		}
		if (index != -1){
			this.locationCombobox.setSelectedIndex(index);
		}
	}

	@Listen("onInitRenderLater = #accountTypeSQLCombobox")
	public void onInitRenderLaterAccountTypeSQLCombobox(Event event) {
		// A null stored type selects index 0. A stored type missing from the model makes indexOf
		// return -1, which is passed on as is.
		int index = 0; // select the first account type by default
		if (this.storedSQLAccountType != null){
			index = this.accountTypeSQLModel.indexOf(this.storedSQLAccountType);  
		}
		this.accountTypeSQLCombobox.setSelectedIndex(index);
	}
	
	@Listen("onInitRenderLater = #accountTypeWMICombobox")
	public void onInitRenderLaterAccountTypeWMICombobox(Event event) {
		int index = 0; // select the first account type by default
		if (storedWMIAccountType != null){
			// The WMI model omits SQL_SERVER_USER_ACCOUNT, so that stored type gives -1 here.
			index = accountTypeWMIModel.indexOf(storedWMIAccountType);  
		}
		this.accountTypeWMICombobox.setSelectedIndex(index);
	}

	/**
	 * Enum declaration order becomes the combobox order, which the indexOf lookups rely on.
	 */
	protected List<AccountType> getAllAccountTypes() {
		List<AccountType> list = new ArrayList<>();
		
		AccountType[] values = AccountType.values();
		for (AccountType value : values) {
			list.add(value);
		}
		return list;
	}

	/**
	 * Same order as getAllAccountTypes, minus SQL_SERVER_USER_ACCOUNT.
	 */
	protected List<AccountType> getWMIAccountTypes() {
		List<AccountType> list = new ArrayList<>();
		AccountType[] values = AccountType.values();
		for (AccountType value : values) {
			if (!AccountType.SQL_SERVER_USER_ACCOUNT.equals(value)) {
				list.add(value);
			}
		}
		return list;
	}

	/**
	 * Example: SQL row visible and WMI row hidden fall to the else branch, giving 516px.
	 */
	protected void setWindowSize() {
		if (this.hboxSQL.isVisible() && this.hboxWMI.isVisible()) {
			this.editInstanceDialogWindow.setHeight(ALL_CREDENTIALS_OPEN);
		}
		else if (!this.hboxSQL.isVisible() && !this.hboxWMI.isVisible()) {
			this.editInstanceDialogWindow.setHeight(ALL_CREDENTIAL_CLOSED);
		}
		else {
			this.editInstanceDialogWindow.setHeight(ONE_CREDENTIAL_OPEN);
		}
	}
	
	/**
	 * Collects every failure before throwing one WrongValuesException, so all offending boxes are
	 * flagged at once rather than only the first.
	 */
	protected void validateSQLAndWMICredentials(){
		List<WrongValueException> wrongValueExceptionList = new ArrayList<>();
		
		// validate credentials
		if (!AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT.equals(accountTypeSQLCombobox.getSelectedItem().getValue())) {
			if (loginUsernameSQLTextBox.getValue() == null 
					|| loginUsernameSQLTextBox.getValue().trim().isEmpty()) {
				// The message follows the selected type: "user name" for Windows accounts, "login
				// name" for anything else.
				String message = null;
						
				if (AccountType.WINDOWS_USER_ACCOUNT.equals(accountTypeSQLCombobox.getSelectedItem().getValue())){
					message = ELFunctions.getMessage("Labels.user-name-can-not-be-empty");
				}
				else{
					message = ELFunctions.getMessage("Labels.login-name-can-not-be-empty");
				}
				wrongValueExceptionList.add(new WrongValueException(loginUsernameSQLTextBox, message));
			}
			// Whitespace-only text counts as empty, but the masked stored password counts as
			// present.
			if (passwordSQLTextBox.getValue() == null
					|| passwordSQLTextBox.getValue().trim().isEmpty()) {
				wrongValueExceptionList.add(new WrongValueException(passwordSQLTextBox, 
						ELFunctions.getMessage("Labels.UI.password-can-not-be-empty")));
			}
		}
		
		if (!AccountType.USE_SQL_ELEMENTS_SERVICE_ACCOUNT.equals(accountTypeWMICombobox.getSelectedItem().getValue())) {
			if (loginUsernameWMITextBox.getValue() == null 
					|| loginUsernameWMITextBox.getValue().trim().isEmpty()) {
				wrongValueExceptionList.add(new WrongValueException(loginUsernameWMITextBox,
						ELFunctions.getMessage("Labels.user-name-can-not-be-empty")));
			}
			if (passwordWMITextBox.getValue() == null
					|| passwordWMITextBox.getValue().trim().isEmpty()) {
				wrongValueExceptionList.add(new WrongValueException(passwordWMITextBox, 
						ELFunctions.getMessage("Labels.UI.password-can-not-be-empty")));
			}
		}
		
		if (!wrongValueExceptionList.isEmpty()){
			throw new WrongValuesException(wrongValueExceptionList.
					toArray(new WrongValueException[wrongValueExceptionList.size()]));
		}
	}
	
	/**
	 * Builds a new InstanceCredentials from the widgets, replacing the instance's previous
	 * credentials entirely.
	 */
	private void setInstanceCredentials(SQLelementsInstance instance){
		InstanceCredentials instanceCredentials = new InstanceCredentials();
		instanceCredentials.setSqlAccountType((AccountType)this.accountTypeSQLCombobox.getSelectedItem().getValue());
		instanceCredentials.setSqlUsername(this.loginUsernameSQLTextBox == null ? null : loginUsernameSQLTextBox.getValue());
		instanceCredentials.setSqlPassword(this.passwordSQLTextBox == null ? null : storedOrTyped(passwordSQLTextBox.getValue(), storedSQLPassword));
		instanceCredentials.setWmiAccountType((AccountType)this.accountTypeWMICombobox.getSelectedItem().getValue());
		instanceCredentials.setWmiUsername(this.loginUsernameWMITextBox == null ? null : loginUsernameWMITextBox.getValue());
		instanceCredentials.setWmiPassword(this.passwordWMITextBox == null ? null : storedOrTyped(passwordWMITextBox.getValue(), storedWMIPassword));
		
		instance.setInstanceCredentials(instanceCredentials);
	}

	/**
	 * If the password box still holds EditInstanceCredentials.STORED_PASSWORD, the password loaded
	 * in doAfterCompose is returned; otherwise the typed text is returned.
	 */
	private static String storedOrTyped(String typed, String stored) {
		return EditInstanceCredentials.STORED_PASSWORD.equals(typed) ? stored : typed;
	}
}
