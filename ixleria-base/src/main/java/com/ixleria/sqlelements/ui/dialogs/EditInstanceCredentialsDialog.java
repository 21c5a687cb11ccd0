/*
 * Controller for a dialog that edits the credentials of one or more SQL instances. launch loads
 * credentials through the facade and creates the window from its zul. It gets this composer back
 * from a window attribute set in doAfterCompose, passes it names, ids and credentials, and opens
 * it modal. The names and credentials setters reinitialize the embedded EditInstanceCredentials
 * component and reload the binder, so they need doAfterCompose to have run first. Save validates,
 * sends the component's credentials for every id to the facade, triggers an instance refresh and
 * closes; cancel paths close without saving.
 */
package com.ixleria.sqlelements.ui.dialogs;

import com.ixleria.common.rest.RestException;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceCredentials;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.ui.components.EditInstanceCredentials;
import com.ixleria.sqlelements.ui.widgets.ModalDialogTemplate;

import java.util.ArrayList;
import java.util.List;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.Button;
import org.zkoss.zul.Window;

public class EditInstanceCredentialsDialog extends ModalDialogTemplate {
	protected static final Logger logger = LoggerFactory.getLogger(EditInstanceCredentialsDialog.class);
	private static final long serialVersionUID = 1L;
	private static final String ZUL_URL = "/dialogs/editInstanceCredentialsDialog.zul";
	/**
	 * create relies on doAfterCompose storing the composer under this key.
	 */
	private static final String COMPOSER_OBJECT_KEY = "composer-object";
	
	@Wire
	private EditInstanceCredentials editInstanceCredentials;
	@Wire
	protected Button saveButton;
	
	private InstanceCredentials instanceCredentials = new InstanceCredentials();
	private List<String> instanceNames = new ArrayList<String>();
	private List<Integer> instanceIds = new ArrayList<Integer>();
	
	private AnnotateDataBinder binder = null;
	
	public InstanceCredentials getInstanceCredentials() {
		return instanceCredentials;
	}

	public void setInstanceCredentials(InstanceCredentials instanceCredentials) {
		this.instanceCredentials = instanceCredentials;
		// Needs editInstanceCredentials wired and binder set, i.e. only after doAfterCompose.
		updateEditInstanceCredentials();
	}

	public List<String> getInstanceNames() {
		return instanceNames;
	}

	public void setInstanceNames(List<String> instanceNames) {
		this.instanceNames = instanceNames;
		updateEditInstanceCredentials();
	}

	public List<Integer> getInstanceIds() {
		return instanceIds;
	}

	/**
	 * Does not refresh the component, since the ids are only used when saving.
	 */
	public void setInstanceIds(List<Integer> instanceIds) {
		this.instanceIds = instanceIds;
	}
	
	@Override
	public void doAfterCompose(Window win) throws Exception {
		super.doAfterCompose(win);
		// Lets the static create method recover this composer from the window it gets back from
		// createComponents.
		win.setAttribute(COMPOSER_OBJECT_KEY, this);
		binder = new AnnotateDataBinder(win);
	}
	
	/**
	 * An empty id list opens no dialog. A RestException from the facade is logged and rethrown as
	 * InstanceException.
	 */
	public static void launch(List<Integer> instanceIds, List<String> instanceNames) throws InstanceException {
		try {
			InstanceCredentials credentials = new InstanceCredentials();
			if (!instanceIds.isEmpty()) {
				if (instanceIds.size() == 1) {
					credentials = SQLelementsInstanceFacade.getSqlElementsInstance(instanceIds.get(0)).getInstanceCredentials();
				} else {
					credentials = SQLelementsInstanceFacade.getSqlElementsInstance(instanceIds.get(0)).getInstanceCredentials();
					// Check that the credentials are the same for all instances
					for(Integer instanceId:instanceIds) {
						if(!credentials.equals(SQLelementsInstanceFacade.getSqlElementsInstance(instanceId).getInstanceCredentials())) {
							// Don't show credentials, since they are different
							credentials = new InstanceCredentials(); 
							break;
					    }
					}
				}
				EditInstanceCredentialsDialog editCredentialsDialog = create();
				// Ids are set between the other setters because they cause no refresh; after the
				// last call the component shows both the names and the credentials.
				editCredentialsDialog.setInstanceNames(instanceNames);
				editCredentialsDialog.setInstanceIds(instanceIds);
				editCredentialsDialog.setInstanceCredentials(credentials);
				editCredentialsDialog.doModal();
			}
		} catch (RestException e) {
			logger.error(e, "Messages.exception-occurred-getting-a-sqlelements-instance");
			throw new InstanceException(e);
		}
		
	}
	
	private static EditInstanceCredentialsDialog create() {
		Window editInstanceCredentialsDial = (Window) Executions.createComponents(ZUL_URL,  null, null);
		EditInstanceCredentialsDialog editInstanceCredentialsDialog = (EditInstanceCredentialsDialog) editInstanceCredentialsDial.getAttribute(COMPOSER_OBJECT_KEY);
		return editInstanceCredentialsDialog;
	}
	
	private void doModal() {
		((Window)getSelf()).doModal();
	}

	private void updateEditInstanceCredentials(){
		editInstanceCredentials.initializeComponent(this.instanceNames, this.instanceCredentials, binder);
		binder.loadAll();
	}
		
	private void updateSqlInstances() {
		try {
			// Saves the credentials read back from the component, not the instanceCredentials
			// field. A failure is logged and shown in an error box, and saveEventHandler still
			// refreshes and closes.
			SQLelementsInstanceFacade.updateSqlInstances(this.instanceIds, this.editInstanceCredentials.getInstanceCredentials());
		} catch (InstanceException e) {
			logger.error(e, "Labels.failed-to-update-instance");
			
			WebUtil.showErrorBox(e, "Labels.failed-to-update-instance");
		}
	}
	
	@Listen("onClick = #saveButton")
	public void saveEventHandler() {
		// If validation throws, the save, refresh and detach below are skipped and the dialog
		// stays open.
		this.editInstanceCredentials.validateInstanceCredentials();
		
		Clients.clearBusy();

		updateSqlInstances();
		
		// Trigger a refresh of the instances
		WebUtil.triggerInstanceRefreshEvent();
		
		((Window)getSelf()).detach();
	}
	
	@Listen("onClick = #cancelButton")
	public void closeEventHandler() {
		((Window)getSelf()).detach();
	}
	
	/**
	 * The Escape key on any listed component closes the dialog the same way as the cancel button,
	 * without saving.
	 */
	@Listen("onCancel = #editInstanceCredentials, #saveButton, #cancelButton, #closeLink, #editInstanceCredentialsDialogWindow")
	public void onCancel() {
		closeEventHandler();
	}
	
	
}
