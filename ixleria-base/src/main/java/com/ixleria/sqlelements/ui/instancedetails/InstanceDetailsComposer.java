/*
 * Drives the instance details page: after composition it reads the integer "id" URL parameter,
 * loads that instance's overview and, from the instance status, picks one of three layouts
 * (enabled or disabled, critical, not monitored) or an error panel. Each layout sets which of the
 * main, not-monitored and error divs are visible, sets the page attribute widgetContentVisible,
 * labels or disables the enable/disable link, and fills the navigation popup with the sorted list
 * of monitored instances. The link handlers open the registration or edit dialogs, or
 * enable/disable, remove or refresh the instance through SQLelementsInstanceFacade. The last three
 * share the inOnClickEvent flag, so a click arriving while one of them is still running returns at
 * once. The handlers read the instance field that doAfterCompose sets.
 */
package com.ixleria.sqlelements.ui.instancedetails;

import com.ixleria.common.InstanceStatus;
import com.ixleria.common.Utility;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.CoreInstance;
import com.ixleria.core.facade.CoreInstanceFacade;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceOverview;
import com.ixleria.sqlelements.facade.InstanceOverviewFacade;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.rest.alerts.SQLActionItemType;
import com.ixleria.sqlelements.rest.alerts.SQLRecommendation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Hlayout;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Popup;
import org.zkoss.zul.Window;

/**
 * Controller for the instance details view.
 * 
 */
public class InstanceDetailsComposer extends SelectorComposer<Div>
{
    /** Default serial version ID. */
    private static final long serialVersionUID = 1L;

    // UI ELEMENTS
    @Wire
    protected Label instanceNameLabel;

    
    @Wire
    protected Hlayout actionLinkAreaHlayout;
    /**
     * Title-area action links; each has an onClick handler below, and the status methods relabel
     * or disable the enable/disable link.
     */
    @Wire
    protected A refreshInstanceLink;
    @Wire
    protected A editInstanceLink;
    @Wire
    protected A enableDisableInstanceLink;
    @Wire
    protected A removeInstanceLink;

    
    /**
     * The status methods and handleException decide which of these panels are visible;
     * errorContentDiv with its two labels shows an error, a disabled notice or a critical status.
     */
    @Wire
    protected Div mainContentDiv;
    @Wire
    protected Div errorContentDiv;
    @Wire
    protected Label errorTitleLabel;
    @Wire
    protected Label errorDescriptionLabel;
    
    /**
     * Shown only for NOT_REGISTERED instances; its link opens the registration wizard for this
     * instance.
     */
    @Wire
    protected Div notMonitoredContentDiv;
    @Wire
    protected A registerInstanceLink;

    /**
     * setTitle sizes this popup's width from the longest instance name.
     */
    @Wire
    protected Popup instanceNavigationPopup;
    
    /** Data binder. */
    protected AnnotateDataBinder binder = null;
    
	/** Holds Instance Navigation List Model. */
	public ListModelList<CoreInstance> instanceNavigationModel = new BindingListModelList<CoreInstance>(new ArrayList<CoreInstance>(), false);
	

	/** The instance overview. */
	private InstanceOverview instanceOverview;	
	
	/** The instance information for this dialog. */
	private SQLelementsInstance instance;
	
	/** The in on click event. */
	private Boolean inOnClickEvent = false;
	
	/**
	 * Retrieve the list of alerts: Summary.
	 *
	 * @throws InstanceException the instance exception
	 */
	protected List<SQLRecommendation> getAlerts() throws InstanceException {
		// Returns a new list that is empty when no instance is loaded or the facade returns null,
		// and otherwise holds a copy of the summary recommendations.
		List<SQLRecommendation> alerts = new ArrayList<SQLRecommendation>();
		    		
        if (instance == null) {
            return alerts;
        }
        
		// Only SUMMARY-type recommendations are requested.
		List<SQLRecommendation> alertList = SQLelementsInstanceFacade.getRecommendations(SQLActionItemType.SUMMARY,instance);
   
        // 'Getting alerts'
		if (alertList != null) { 
			alerts.addAll(alertList); 
		}
		
        return alerts;
	}
	
	@Override
	public void doAfterCompose(Div comp) throws Exception
	{
		// Must run first so the @Wire fields are injected before the binder and the status methods
		// use them.
		super.doAfterCompose(comp);
		
        // set static values 
        binder = new AnnotateDataBinder(comp);		

        // setup details view now
        try
        {
            // instance object
            Integer instanceId = Utility.getIntUrlParameter(Executions.getCurrent().getParameterMap(), "id");
            // A null id is turned into an exception so it reaches the same catch block and error
            // panel as any other failure.
            if (instanceId == null)
            {
                throw new InstanceException("Errors.passed-instance-information-is-not-valid");
            }
            
            // The overview carries the instance; a null overview or instance, or an id of 0, all
            // end in the same invalid-information error.
            instanceOverview = InstanceOverviewFacade.getInstanceOverview(instanceId);

    		if (instanceOverview != null) {
    			instance = instanceOverview.getInstance();
    			
                // overrides
                if (instance != null && instance.getId() != 0)
                {
                    // DISABLED, CONNECTED and SLOW share one layout, which itself checks isEnabled
                    // to choose between the normal and the disabled view.
                    InstanceStatus instanceState = instance.getStatus();
                    switch (instanceState) 
                    {
                        case DISABLED:
                        case CONNECTED:
                        case SLOW:
                        	setStatusEnabledDisabled();
                            break;
                            
                        // The description message gets the instance's displayed SQL Server version
                        // as its parameter.
                        case UNSUPPORTED_SQL_SERVER_VERSION:
                            setStatusCritical(
                                    ELFunctions.getMessage(instanceState.getI18Nkey()),
                                    ELFunctions.getMessageWithParams("Messages.instance-status-description-unsupported-sql-server-version-including-version", instance.getDispSqlVersion()));
                            break;
                            
                        // Unregistered instances get the not-monitored panel instead of an error.
                        case NOT_REGISTERED:
                        	setStatusNotMonitored();
                            break;

                        // Every other status is shown as critical, using that status's own title
                        // and description message keys.
                        default:
                            setStatusCritical(
                                    ELFunctions.getMessage(instanceState.getI18Nkey()),
                                    ELFunctions.getMessage(instanceState.getI18NDescriptionKey()));
                            break;
                    }
                }
                else
                {
                    handleException(ELFunctions.getMessage("Errors.passed-instance-information-is-not-valid"));
                }
            }
    		else 
    		{
    			handleException(ELFunctions.getMessage("Errors.passed-instance-information-is-not-valid"));
    		}
        }
        catch (Exception e)
        {
            // Any exception, including a RestException thrown by setTitle inside a status method,
            // lands here; panels already set by that method are then overridden by
            // handleException.
            handleException(RestException.getRootRestAPIMessage(e));
        }		
	}
	
	/**
	 * Shows a fixed error title with the given text and makes the error panel the only visible
	 * content panel; the widgetContentVisible attribute is left as it was.
	 */
	private void handleException(String error)
	{
	    errorTitleLabel.setValue(ELFunctions.getMessage("Labels.error"));
        errorDescriptionLabel.setValue(error);
        
        mainContentDiv.setVisible(false);        
        notMonitoredContentDiv.setVisible(false);        
        errorContentDiv.setVisible(true);
	}
	
    /**
     * Loads the instance navigation list and sets the instance name label.
     * 
     * @throws RestException 
     */
    private void setTitle(boolean displayStatus) throws RestException
    {
        // Instances are sorted by the facade's name comparator before being shown in the popup.
        List<CoreInstance> instances = CoreInstanceFacade.getInstancesMonitoredBySqlElements();
        Collections.sort(instances, CoreInstanceFacade.INSTANCE_NAME_COMPARATOR);
        // The model is replaced rather than refilled, so it has to be bound to the binder again
        // before loadAll.
        instanceNavigationModel = new BindingListModelList<CoreInstance>(instances, false);

        // adjust popup box width
        int maxLen = 0;
        // Finds the longest instance name to size the popup.
        for (CoreInstance ci: instances) {
            if (ci.getName().length() > maxLen)
                maxLen = ci.getName().length();
        }
        
        // Width is 30px plus 10px per character of the longest name, e.g. a 12-character name
        // gives 150px; an empty list gives 30px.
        instanceNavigationPopup.setWidth(Integer.toString(30 + maxLen * 10) + "px");
        
        // update binder
        binder.bindBean("instanceNavigationModel", instanceNavigationModel);
        
        binder.loadAll();
        
        // The title shows the SQL Server name in upper case.
        instanceNameLabel.setValue(instance.getSqlServerName().toUpperCase());
    }

    /**
     * Set the UI for an instance that is enabled or disabled.
     * @throws RestException 
     */
    private void setStatusEnabledDisabled() throws RestException
    {
    	// The link stays usable in this layout whether the instance is enabled or not.
    	enableDisableInstanceLink.setDisabled(false);
    	
    	// The not-monitored panel is hidden; the error panel is decided below from isEnabled.
    	mainContentDiv.setVisible(true);        
        notMonitoredContentDiv.setVisible(false);
        
    	// Loads the navigation list before the enabled check, so a RestException here stops the
    	// layout before the error panel is set.
    	setTitle(true);

    	// Enabled: widgets shown, error panel hidden, link offers disable. Disabled: the error
    	// panel is reused for a disabled notice, widgets are hidden and the link offers enable.
    	if (instance.isEnabled())
    	{

    	    getPage().setAttribute("widgetContentVisible", true);            
    	    errorContentDiv.setVisible(false);
    	    
    	    // Change Enable link text
            enableDisableInstanceLink.setLabel(ELFunctions.getMessage("Labels.instance-details-title-area-disable"));
    	}
    	else
    	{
    	    // Change Enable link text                
    	    enableDisableInstanceLink.setLabel(ELFunctions.getMessage("Labels.instance-details-title-area-enable"));

    	    // The error labels carry the disabled title and message, not an error.
    	    errorTitleLabel.setValue(ELFunctions.getMessage("Labels.disabled"));
    	    errorDescriptionLabel.setValue(ELFunctions.getMessage("Labels.instance-details-disabled-message"));
    	    
    	    // hide widgets content
    	    getPage().setAttribute("widgetContentVisible", false);    
    	    errorContentDiv.setVisible(true);
    	}
    }
    
    /**
     * Set the instance status to belong to the "Not Monitored" category.
     * @throws RestException 
     */
    private void setStatusNotMonitored() throws RestException
    {
        // Both the main and the not-monitored panels are visible in this layout.
        mainContentDiv.setVisible(true);
    	
    	// Holds the register link that launches the wizard.
    	notMonitoredContentDiv.setVisible(true);
    	
        // disable enable link    	
    	enableDisableInstanceLink.setDisabled(true);
        
        // Change Enable link text                    	    	
        enableDisableInstanceLink.setLabel(ELFunctions.getMessage("Labels.instance-details-title-area-disable"));
        
        // Widgets are hidden and the error panel stays closed, since an unregistered instance is
        // not an error here.
        getPage().setAttribute("widgetContentVisible", false);            
        errorContentDiv.setVisible(false);
        
    	setTitle(false);
    }
    
    /**
     * Set the instance status to belong to the "Critical" category.
     * @param title the title
     * @param description the description
     * @throws RestException 
     */
    private void setStatusCritical(String title, String description) throws RestException
    {
        // enable enable link    	
        enableDisableInstanceLink.setDisabled(false);
        
        // Change Enable link text
        if (instance.isEnabled())
            enableDisableInstanceLink.setLabel(ELFunctions.getMessage("Labels.instance-details-title-area-disable"));
        else
            enableDisableInstanceLink.setLabel(ELFunctions.getMessage("Labels.instance-details-title-area-enable"));
    	
        // Main content stays visible so the title area and links remain usable alongside the error
        // panel.
        mainContentDiv.setVisible(true);        
        notMonitoredContentDiv.setVisible(false);
        
        // hide widgets content
        getPage().setAttribute("widgetContentVisible", false);
        
        // error status, show label
        errorContentDiv.setVisible(true);
        // Title and description come from the status switch in doAfterCompose.
        errorTitleLabel.setValue(title);
        errorDescriptionLabel.setValue(description);    
        
        setTitle(false);
    }
    

	/**
     * Launch instance registration wizard.
     */
    @Listen("onClick = #registerInstanceLink")
	public void launchInstanceRegistrationWizard() {
        // If a component with id addInstanceWizard already exists on the desktop, returns without
        // creating another.
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "addInstanceWizard") != null) {
            return;
        }
    	
    	// The wizard receives a one-element list holding this instance's server name under the key
    	// instanceListArg.
    	List<String> instanceList = new ArrayList<String>();            
        instanceList.add(instance.getSqlServerName());
        
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("instanceListArg", instanceList);
        // Created with no parent and then shown in highlighted mode.
        Window window = (Window) Executions.createComponents("/dialogs/addInstanceWizard.zul", null, map);
        window.doHighlighted();
    }

    
    /**
     * Event handler for editInstanceLink object. Launches Edit Instance Dialog.
     */
    @Listen("onClick = #editInstanceLink")
    public void editInstanceLink() {

        // Returns when a component with id editInstanceDialogWindow is already on the desktop.
        if (WebUtil.getComponentById(Executions.getCurrent().getDesktop(), "editInstanceDialogWindow") != null) {
            return;
        }

        HashMap<String, Object> map = new HashMap<String, Object>();
        // The dialog gets the instance id, not the instance object, under the key instance.
        map.put("instance", instance.getId());
        Window window = (Window) Executions.createComponents("/dialogs/editInstanceDialog.zul", null, map);
        window.doHighlighted();
    }
    

    /**
     * Event handler for enableDisableInstanceLink object. Enables or Disables current instance. Notifies user in case of failure.
     */
    @Listen("onClick = #enableDisableInstanceLink")
    public void enableDisableInstance() {
        
        // Guard shared with removeInstance and refreshInstance; cleared in finally so an exception
        // cannot leave every action blocked.
        if (inOnClickEvent) return;
        inOnClickEvent = true;        
        // Kept so a failed facade call can restore the flag and pick the matching failure message.
        boolean wasEnabled = instance.isEnabled();
        try {
            // Disabling asks for confirmation first; enabling happens at once without a prompt.
            if (instance.isEnabled())
            {
                if (WebUtil.showConfirmationBoxWithIcon(ELFunctions.getLabel("Messages.instance-details-title-area-disable-confirmation-message"), 
                		ELFunctions.getMessageWithParams("Messages.instance-details-title-area-disable-confirmation-title", "\r\n\r\n" + instance.getSqlServerName()), 
                		Messagebox.NONE, false) ) {
                    
                    // The local flag is changed before the facade call because the facade takes
                    // the whole instance; the catch block puts it back on failure.
                    instance.setEnabled(false);                    
                    SQLelementsInstanceFacade.enableOrDisableInstance(instance);                    

                    // Change Enable link text                       
                    enableDisableInstanceLink.setLabel(ELFunctions.getMessage("Labels.instance-details-title-area-enable"));   
                    
                	// Redirecting to the current page reloads it, so doAfterCompose lays the page
                	// out again for the new status.
                	Executions.sendRedirect(null);
                }
            }
            else
            {
            	// Same order as the disable branch: set flag, call facade, relabel, reload.
            	instance.setEnabled(true);
            	SQLelementsInstanceFacade.enableOrDisableInstance(instance);
            	
                // Change Enable link text                       
                enableDisableInstanceLink.setLabel(ELFunctions.getMessage("Labels.instance-details-title-area-disable")); 
                Executions.sendRedirect(null);
            }
        } catch (RestException | InstanceException e) {
            // Undoes the local flag change so the page state matches the server after a failed
            // call.
            instance.setEnabled(wasEnabled);
            // wasEnabled true means a disable was attempted, so the disable-failure message is
            // chosen.
            String failedMessage =  wasEnabled ? "Errors.failed-to-disable-instance" : "Errors.failed-to-enable-instance";
            WebUtil.showErrorBox(e, failedMessage);
        } finally {
            inOnClickEvent = false;
        }        
    }
    

    /**
     * Event handler for removeInstanceLink object. Removes Instance. Sends user to the index page or notifies user in case of failure.
     */
    @Listen("onClick = #removeInstanceLink")
    public void removeInstance() {        

        // Same shared guard as enableDisableInstance.
        if (inOnClickEvent) return;
        inOnClickEvent = true;        
        try {
                if (WebUtil.showConfirmationBoxWithIcon(ELFunctions.getLabel("Messages.instance-dashboard-remove-confirmation-message"), 
                		                        ELFunctions.getMessageWithParams("Messages.instance-dashboard-remove-confirmation-title", "\r\n\r\n" + instance.getSqlServerName()), 
                		                        Messagebox.NONE, false) ) {

                	// Removal is by id and only happens after the user confirms.
                	SQLelementsInstanceFacade.removeInstance(instance.getId());
                		
                	// The instance no longer exists, so the user is sent to the index page instead
                	// of reloading this one.
                	Executions.sendRedirect("index.zul");
    	    	}
        } catch (InstanceException e) {
            // Only InstanceException is reported here; the finally block still clears the guard
            // for any other exception.
            WebUtil.showErrorBox(e, "Messages.instance-dashboard-failed-remove-instance");
        } finally {
            inOnClickEvent = false;
        }        
    }
   

    /**
     * Event handler for refreshInstanceLink object. Refresh Instance. Notifies user in case of failure.
     */
    @Listen("onClick = #refreshInstanceLink")
    public void refreshInstance() {        

        if (inOnClickEvent) return;
        inOnClickEvent = true;        
        try {
            // Asks the facade to refresh by id; the page itself is not reloaded afterwards.
            SQLelementsInstanceFacade.refreshInstanceInformation(instance.getId());
            WebUtil.showSuccessBox("Messages.refresh-instance-notification-message");
        } catch (InstanceException e) {
            WebUtil.showErrorBox(e, "Messages.exception-occurred-refreshing-instance-information");
        } finally {
            inOnClickEvent = false;
        }
    }

}
