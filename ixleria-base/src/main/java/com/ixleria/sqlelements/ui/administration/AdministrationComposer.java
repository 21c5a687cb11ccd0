/*
 * Handles clicks on the administration page's links. Most handlers load a dialog window from a
 * .zul page and show it highlighted. Before loading, each of those handlers looks up a component
 * with the dialog's id on the desktop and returns if one exists, so that dialog can't be opened
 * twice; this relies on the .zul page giving its window that id. Instance discovery and the import
 * dialog are guarded instead by the inOnClickEvent flag, which is cleared in a finally block so
 * that an exception can't leave it set.
 */
package com.ixleria.sqlelements.ui.administration;

import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Window;

public class AdministrationComposer  extends SelectorComposer<Div> {
	public static final String ZUL_URL = "/administration/maincontent.zul";

	private static final long serialVersionUID = 1L;

	protected static final Logger logger = LoggerFactory.getLogger(AdministrationComposer.class);
	
	@Wire
	protected A autoRegistrationLink;
	
	@Wire
	protected A discoverInstancesLink;

	private Boolean inOnClickEvent = false;

	@Override
	public void doAfterCompose(Div mainElement) throws Exception {
		super.doAfterCompose(mainElement);
		
	}
	
	@Listen("onClick = #autoRegistrationLink")
	public void setAutoRegistration(){
		if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "autoRegistrationDialog") != null){return;}
		// A null parent makes the created window a root of the current page, and doHighlighted
		// shows it on top of the page without blocking it.
		Window autoRegistrationDialog = (Window)Executions.createComponents("/dialogs/autoRegistrationDialog.zul", null, null);
		autoRegistrationDialog.doHighlighted();
	
	}

    @Listen("onClick = #discoverInstancesLink")
    public void discoverInstances() {
		// Ignores a click that arrives while an earlier discovery request is still running in this
		// composer.
		if (inOnClickEvent) { return; }
		inOnClickEvent = true;

		try {
			SQLelementsInstanceFacade.startInstanceDiscoveryJob();
			// Success is reported once the job has started, not when discovery has finished.
			WebUtil.showSuccessBox("Messages.discover-instances-notification-message");
		} catch (InstanceException e) {
			logger.error(e, "Messages.exception-occurred-discovering-instances");
			// The failure is both logged and shown to the user, using the exception's message.
			WebUtil.showErrorBox(e, e.getMessage());
		} finally {
			inOnClickEvent = false;
		}
	}
    
    @Listen("onClick = #manageDiscoveryOptionsLink")
	public void showManageDiscoveryOptions(){
    	if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "manageDiscoveryOptionsDialog") != null){return;}
    	Window manageDiscoveryOptionsDialog = (Window) Executions.createComponents("/dialogs/manageDiscoveryOptionsDialog.zul", null, null);
		manageDiscoveryOptionsDialog.doHighlighted();
	}
    
    @Listen("onClick = #configureEmailSettingsLink")
	public void showEmailSettings(){
    	if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "emailConfigurationDialog") != null){return;}
    	Window emailConfigurationDialog = (Window) Executions.createComponents("/dialogs/emailConfigurationDialog.zul", null, null);
		emailConfigurationDialog.doHighlighted();
	}
    
    @Listen("onClick = #configureUserPreferencesLink")
   	public void showUserPreferences(){
    	if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "userPreferencesDialog") != null){return;}
       	Window userPreferencesDialog = (Window) Executions.createComponents("/dialogs/userPreferencesDialog.zul", null, null);
   		userPreferencesDialog.doHighlighted();
   	}

	@Listen("onClick = #manageTagsLink")
	public void showManageTags(){
		if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "manageTagsDialog") != null){return;}
		Window manageTagsDialog = (Window) Executions.createComponents("/dialogs/manageTagsDialog.zul", null, null);
		manageTagsDialog.doHighlighted();
	}

	@Listen("onClick = #manageUsersLink")
	public void showManageUsers(){
		if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "manageUsersDialog") != null){return;}
		Window manageUsersDialog = (Window) Executions.createComponents("/dialogs/manageUsersDialog.zul", null, null);
		manageUsersDialog.doHighlighted();
	}
    
    @Listen("onClick = #manageSubscriptionsLink")
	public void showManageSubscriptions(){
    	// Opens the same users dialog as showManageUsers, under the same guard id, so only one of
    	// the two links can have it open at a time.
    	if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "manageUsersDialog") != null){return;}
    	Window manageUsersDialog = (Window) Executions.createComponents("/dialogs/manageUsersDialog.zul", null, null);
		manageUsersDialog.doHighlighted();
	}

	@Listen("onClick = #addInstanceLink")
	public void addInstances() {
		if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "addInstanceWizard") != null)
			return;

		Window addInstanceWizard = (Window) Executions.createComponents("/dialogs/addInstanceWizard.zul", null, null);
		addInstanceWizard.doHighlighted();
	}

	@Listen("onClick = #importSqlServerLink")
	public void onClickImportSqlServerLink() {
		// This handler does no id lookup; only the flag limits it, and the flag is cleared as soon
		// as the window is shown.
		if (inOnClickEvent) { return; }
		inOnClickEvent = true;
		try {
			Window importInstanceDialog = (Window) Executions.createComponents("/dialogs/importInstanceDialog.zul", null, null);
			// doModal blocks input to the rest of the page until the dialog closes.
			importInstanceDialog.doModal();
		} finally {
			inOnClickEvent = false;
		}
	}
    
    @Listen("onClick = #manageHealthChecksLink")
	public void onClickManageHealthChecksLink(){
    	// Same id guard as the other dialogs, here keyed on "manageHealthChecksDialog".
    	if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "manageHealthChecksDialog") != null){return;}
    	Window manageHealthChecksDialog = (Window) Executions.createComponents("/dialogs/manageHealthChecksDialog.zul", null, null);
    	manageHealthChecksDialog.doHighlighted();
	}
    
    @Listen("onClick = #manageLicenseLink")
	public void onClickManageLicenseLink(){
    	if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "manageLicenseDialog") != null){return;}
    	Window manageLicenseDialog = (Window) Executions.createComponents("/dialogs/manageLicenseDialog.zul", null, null);
    	manageLicenseDialog.doHighlighted();
	}

}
