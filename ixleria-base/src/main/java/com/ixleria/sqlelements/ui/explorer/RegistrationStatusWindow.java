package com.ixleria.sqlelements.ui.explorer;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.rest.SQLInstanceConnectionStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

/**
 * The Class RegistrationStatusWindow.
 */
public class RegistrationStatusWindow extends SelectorComposer<Window>
{
    /** Default Serial Version UID. */
    private static final long serialVersionUID = 1L;

    
    /** Page url. */
    public static final String URL = "/explorer/registration-status-window.zul";

    
    /** Used to pass the messageMap input variable using the Executions.getCurrent().getArg() method. */
    public static final String MESSAGE_MAP = "messageMap";
    
    /** Used to pass the titleMessage input variable using the Executions.getCurrent().getArg() method. */
    public static final String TITLE_MESSAGE = "titleMessage";
    
    /** Used to pass the testCredentials input variable using the Executions.getCurrent().getArg() method. */
    public static final String TEST_CREDENTIALS = "testCredentials";
    
    /** Used to pass the removeSelected input variable using the Executions.getCurrent().getArg() method. */
    public static final String REMOVE_SELETCED = "removeSelected";    
    
    /** Used to fetch the list of SQL Server instances that have been selected for removal. */
    public static final String SELECTED_SERVER_NAMES = "selectedServerNames";    
    
    /** Used to provide a template for the SQLelementsInstance object to be created for background thread tasks. */
    public static final String INSTANCE_TEMPLATE = "instanceTemplate";    
    
    
    /** Status grid. */
    @Wire
    public Grid statusGrid;
    
    /** Ok button. */
    @Wire
    protected Button okButton;    
    
    /** Cancel button. */
    @Wire
    protected Button cancelButton;
    
    /** Remove Selected button. */
    @Wire
    protected Button removeSelectedButton;
    
    
    /** The Constant REGISTRATION_TEST_EVENT_QUEUE. Name of the registration test event queue. */
    public static final String REGISTRATION_TEST_EVENT_QUEUE = "registration-test-event-queue";
    
    
    /** Holds template data for background operations. */
    protected SQLelementsInstance sqlElementsInstance = new SQLelementsInstance();

    

    /** Holds Instance Status Thread. */
    protected InstanceStatusThread bgThread;
	
    
    /** Holds the server name list. */
    protected LinkedList<String> values = new LinkedList<String>();
    
    
    /** When true, Test Credentials should be run. */
    public boolean testCredentials = false;
    
    /** When true, Remove Selected Instances functionality is enabled. */
    public boolean removeSelected = false;
    
    /** When Remove Selected Instances functionality enabled, this list is populated with selected items' names. */    
    protected List<String> selectedServerNames = new ArrayList<String>();
        
    
	/** The binder. */
	protected AnnotateDataBinder binder;
	
    
	/** Holds Registration Status Model. */
	protected ListModelList<RegistrationStatusWrapper> registrationStatusModel = new BindingListModelList<RegistrationStatusWrapper>(new ArrayList<RegistrationStatusWrapper>(), false);

	
	/** Holds title message. */
    protected String titleMessage;
    
	
    /** Registration Status Name Comparator. */
    public static final Comparator<RegistrationStatusWrapper> REGISTRATION_STATUS_NAME_ASC_COMPARATOR = new Comparator<RegistrationStatusWrapper>()
    {
        // Sorts by key, ignoring case. CompareToBuilder places null keys first.
        @Override
        public int compare(RegistrationStatusWrapper o1, RegistrationStatusWrapper o2)
        {
            CompareToBuilder compareToBuilder = new CompareToBuilder();

            /* compare by name */
            compareToBuilder.append(StringUtils.lowerCase(o1.getKey()), StringUtils.lowerCase(o2.getKey()));
            return compareToBuilder.toComparison();
        }
    };    
    
    
    /**
     * Every argument is optional and comes from the map built by getSettingsMap. A missing value,
     * or one of the wrong type, leaves the field default in place.
     */
    @SuppressWarnings("unchecked")
	@Override
    public void doAfterCompose(Window comp) throws Exception
    {
        super.doAfterCompose(comp);
        binder = new AnnotateDataBinder(comp);
        values.clear();
        registrationStatusModel.clear();
        
        Execution execution = Executions.getCurrent();
        
        if ((execution.getArg().get(MESSAGE_MAP) != null) &&
        	(execution.getArg().get(MESSAGE_MAP) instanceof Map<?, ?>)) {
        	
            HashMap<String, String> map = (HashMap<String, String>) execution.getArg().get(MESSAGE_MAP);
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            
            while (iterator.hasNext()) {
            	Map.Entry<String, String> pair = iterator.next();
            	registrationStatusModel.add(new RegistrationStatusWrapper(pair.getKey(), pair.getValue() ));
            	values.add(pair.getKey());
            }
        }

        if ((execution.getArg().get(TITLE_MESSAGE) != null) &&
        	(execution.getArg().get(TITLE_MESSAGE) instanceof String)) 
        {
        	titleMessage = (String) execution.getArg().get(TITLE_MESSAGE);
        }
        
        if ((execution.getArg().get(TEST_CREDENTIALS) != null) &&
        	(execution.getArg().get(TEST_CREDENTIALS) instanceof Boolean)) 
        {
        	testCredentials = (Boolean) execution.getArg().get(TEST_CREDENTIALS) ;        
        }
    
        if ((execution.getArg().get(REMOVE_SELETCED) != null) &&
        	(execution.getArg().get(REMOVE_SELETCED) instanceof Boolean)) 
        {
        	removeSelected = (Boolean) execution.getArg().get(REMOVE_SELETCED) ;        
        }
        
        if ((execution.getArg().get(INSTANCE_TEMPLATE) != null) &&
            	(execution.getArg().get(INSTANCE_TEMPLATE) instanceof SQLelementsInstance)) 
        {
            sqlElementsInstance = (SQLelementsInstance) execution.getArg().get(INSTANCE_TEMPLATE);
        }
        
        // Sort list by key.
        Collections.sort(registrationStatusModel, REGISTRATION_STATUS_NAME_ASC_COMPARATOR);        
            
        // The model is sorted before binding, so the grid shows server names in name order.
        binder.bindBean("registrationStatusModel", registrationStatusModel);
        binder.bindBean("titleMessage", titleMessage);
        binder.bindBean("removeSelected", removeSelected);
        binder.loadAll();

        // The thread starts only after loadAll, so every row is already bound when the first
        // status event arrives.
        if (testCredentials) run();
    }
    
    
	/**
     * Test credentials for all the instances passed in.
     *
     */
    public void run() {

        onProcessingStart();
    	
        // Names come from the sorted model, so servers are checked in the same order as they are
        // displayed.
        LinkedList<String> values = new LinkedList<String>(); 
        for (RegistrationStatusWrapper r: registrationStatusModel) {
        	values.add(r.getKey());
        }
        
        // getSelf() is the window, so the thread's events reach the listeners bound to
        // #registrationStatusWindow.
        bgThread = new InstanceStatusThread(getSelf(),values);
        bgThread.setSqlElementsInstance(sqlElementsInstance);
    	bgThread.start();
    }
    

    /**
     * On processing return status updated.
     *
     * @param event the event
     */
    @Listen("onReturnStatusUpdated = #registrationStatusWindow")
	public void onReturnStatusUpdated(Event event) {
    	
    	// Events carrying anything other than a SQLInstanceConnectionStatus are ignored.
    	if ((event == null) || (event.getData() == null) || !(event.getData() instanceof SQLInstanceConnectionStatus)) return;

    	SQLInstanceConnectionStatus status = (SQLInstanceConnectionStatus) event.getData();
    	
    	updateList(status.getSqlServerName(), status.getErrorMsg());
    }

    
    /**
     * Update list.
     *
     * @param key the key
     * @param value the value
     */
    public void updateList(String key, String value) {
    	
    	RegistrationStatusWrapper registrationStatusWrapper;
    	
    	// A non-empty error message marks the row red with that message. A null or empty message
    	// marks it green with the localized success text.
    	if (value != null && !value.isEmpty()) {
            registrationStatusWrapper = new RegistrationStatusWrapper(key, value, StatusStyle.RED); 
    	} else {
            registrationStatusWrapper = new RegistrationStatusWrapper(key, ELFunctions.getLabel("Messages.success"), StatusStyle.GREEN);
    	}

    	// The lookup works because wrapper equality uses only the key, so a fresh wrapper finds
    	// the existing row by server name. Unknown names are ignored.
    	if ((registrationStatusModel == null) || 
    		(registrationStatusModel.getInnerList().isEmpty()) ||
    	    (registrationStatusModel.getInnerList().indexOf(registrationStatusWrapper) == -1)	
    	   ) return;
            
        // The existing row is updated in place, so its selection flag is kept.
        registrationStatusModel.get(registrationStatusModel.getInnerList().indexOf(registrationStatusWrapper)).setValue(registrationStatusWrapper.getValue());
        registrationStatusModel.get(registrationStatusModel.getInnerList().indexOf(registrationStatusWrapper)).setColorStyle(registrationStatusWrapper.getColorStyle());
    	
    	// Only the grid is reloaded, not the whole window.
    	binder.loadComponent(statusGrid);
    }
    
    
    /**
     * Hadles on processing done event posting on this component. 
     * Enable OK Button.
     * 
     * @param event the event
     */
    @Listen("onProcessingDone = #registrationStatusWindow")
    public void onProcessingDone(Event event) {
    	
    	onProcessingDone();
    }
        
    
    /**
     * Hadles on processing done event posting on this component. 
     * Enable OK Button.
     */
    public void onProcessingDone() {
    	
    	// The Remove Selected button appears only after processing ends, and only if the window
    	// was opened with that option.
    	okButton.setVisible(true);
    	cancelButton.setVisible(false);
    	removeSelectedButton.setVisible(removeSelected);
        binder.loadAll();
    }
    

    /**
     * Tune UI and settings for onProcessingStart event. 
     */
    public void onProcessingStart() {
    	
    	okButton.setVisible(false);
    	cancelButton.setVisible(true);
        binder.loadAll();
    }
    
    
    /**
     * Event handler for okButton object. Stores the selected server names on this Window and closes it.
     * 
     * @param event the event
     */
    @Listen("onClick = #okButton")
    public void onClickOkButton(Event event) {

    	// The caller reads the removed names from this attribute. The list covers every Remove
    	// Selected click since the window opened.
    	getSelf().setAttribute(SELECTED_SERVER_NAMES, selectedServerNames);
        getSelf().detach();
    }
    
    
    /**
     * Event handler for cancelButton object.
     * 
     * @param event the event
     */
    @Listen("onClick = #cancelButton")
    public void onClickCancelButton(Event event) {
    	// The thread stops before its next name. Rows still UNKNOWN get "processing stopped", but
    	// a result for the server being checked may still arrive and overwrite it.
    	bgThread.cancel();
    	
    	for (RegistrationStatusWrapper registrationStatusWrapper: registrationStatusModel) {

    		if (registrationStatusWrapper.getColorStyle().equals(StatusStyle.UNKNOWN)) {
    			registrationStatusWrapper.setValue(ELFunctions.getLabel("Labels.processing-stopped"));
    			registrationStatusWrapper.setColorStyle(StatusStyle.UNKNOWN);
    		}
    	}
    	
    	onProcessingDone();
    }    
    
    
    /**
     * Get Test Credentials flag.
     * 
     * @return true when Test Credentials should be run. 
     */
    public boolean getTestCredentials() {
    	return testCredentials;
    }
    
    
    /**
     * Event handler for removeSelected object. Checks key values from Wrappers and puts corresponding ones into selectedServerNames list.
     * 
     * @param event the event
     */
    @Listen("onClick = #removeSelectedButton")
    public void onClickRemoveSelectedButton(Event event) {
    	// Selected rows are collected as names and dropped. Unselected rows are copied with their
    	// status, and the copies start unselected.
    	ListModelList<RegistrationStatusWrapper> updatedModel = new BindingListModelList<RegistrationStatusWrapper>(new ArrayList<RegistrationStatusWrapper>(), false);

    	for (RegistrationStatusWrapper registrationStatusWrapper: registrationStatusModel.getInnerList()) {

        	if (registrationStatusWrapper.isSelected()) {
        		selectedServerNames.add(registrationStatusWrapper.getKey());
        	} else {
        		updatedModel.add(new RegistrationStatusWrapper(registrationStatusWrapper.getKey(), registrationStatusWrapper.getValue(), registrationStatusWrapper.getColorStyle()));
        	}
    	}
    	
    	// The same model instance is refilled, so the grid stays bound to it.
    	registrationStatusModel.clear();
    	registrationStatusModel.addAll(updatedModel);        
        
        binder.bindBean("registrationStatusModel", registrationStatusModel);
        binder.loadComponent(statusGrid);
    } 

    
    /**
     * Helper method to fill in a settings Map. 
     *
     * @param messageMap the input HashMap <String, String> as a message Map.
     * @param titleMessageKey Title Message key.
     * @param testCredentials test credentials flag.
     * @param removeSelectedFlag remove selected flag.
     * @param instanceTemplate template for background operations.
     * @return Map used to pass settings to Registration Status Window.
     */
    public static Map<String, Object> getSettingsMap(Map<String, String> messageMap, String titleMessageKey, boolean testCredentials, boolean removeSelectedFlag, SQLelementsInstance instanceTemplate) {
    	// The title key is resolved to its label here, and the window uses TITLE_MESSAGE as the
    	// final text.
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	map.put(MESSAGE_MAP, messageMap);
    	map.put(TITLE_MESSAGE, ELFunctions.getLabel(titleMessageKey));
    	map.put(TEST_CREDENTIALS, testCredentials);
    	map.put(REMOVE_SELETCED, removeSelectedFlag);
    	map.put(INSTANCE_TEMPLATE, instanceTemplate);
    	
    	return map;
    } 
    
    
    /**
     * Wrapper class for registration status Map items.
     */
    public class RegistrationStatusWrapper {
	
        /** Holds selection status of the item. */
        protected boolean selected = false;
      
        /** Holds Instance Name value. */
        protected String key;

        /** Holds value of Registration status for appropriate instance. */
        protected String value;

        /** Holds display Style of Registration status value. */ 
        protected StatusStyle colorStyle = StatusStyle.UNKNOWN;
        

        /**
         * Instantiates a new registration status wrapper.
         *
         * @param key the key
         * @param value the value
         */
        public RegistrationStatusWrapper(String key, String value) {
        	// The colour style stays UNKNOWN, so rows from the message map count as not yet
        	// checked until a status arrives.
        	this.key = key;
        	this.value = value;
        }


        /**
         * Instantiates a new registration status wrapper.
         *
         * @param key the key
         * @param value the value
         * @param colorStyle the color style
         */
        public RegistrationStatusWrapper(String key, String value, StatusStyle colorStyle) {
        	this.key = key;
        	this.value = value;
        	this.colorStyle = colorStyle;
        }


        /**
         * Gets the key.
         *
         * @return the key
         */
        public String getKey() {
			return key;
		}


		/**
		 * Sets the key.
		 *
		 * @param key the new key
		 */
		public void setKey(String key) {
			this.key = key;
		}


		/**
		 * Gets the value.
		 *
		 * @return the value
		 */
		public String getValue() {
			return value;
		}


		/**
		 * Sets the value.
		 *
		 * @param value the new value
		 */
		public void setValue(String value) {
			this.value = value;
		}


		/**
		 * Gets the color style.
		 *
		 * @return the color style
		 */
		public StatusStyle getColorStyle() {
			return colorStyle;
		}


		/**
		 * Sets the color style.
		 *
		 * @param colorStyle the new color style
		 */
		public void setColorStyle(StatusStyle colorStyle) {
			this.colorStyle = colorStyle;
		}
		

		/**
		 * Gets the selection status flag.
		 *
		 * @return true, when item is selected
		 */
		public boolean isSelected() {
			return selected;
		}

		
		/**
		 * Sets the selected.
		 *
		 * @param value the new selected
		 */
		public void setSelected(boolean value) {
			this.selected = value;
		}

		
		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// HashCodeBuilder requires both numbers to be odd and non-zero. Only the key is
			// hashed, matching equals.
			HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 31);
			hashCodeBuilder.append(key);

			return hashCodeBuilder.toHashCode();
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}

			if (obj == this) {
				return true;
			}

			// Exact class match, so instances of subclasses never equal this wrapper.
			if (obj.getClass() != getClass()) {
				return false;
			}

			RegistrationStatusWrapper rhs = (RegistrationStatusWrapper) obj;
			EqualsBuilder equalsBuilder = new EqualsBuilder();
			
			// Only the key decides equality. Value, style and selection are ignored, so updateList
			// can find a row by server name alone.
			equalsBuilder.append(this.key, rhs.getKey());
			
			return equalsBuilder.isEquals();
		}
	}    
    

    /**
     * StatusStyles for Registration Status window.
     */
    public enum StatusStyle {
	    
	    /** Red style. */
	    RED("color:red"),
	    
	    /** Green style. */	    
	    GREEN("color:green"),
	    
	    /** Unknown style. */	    
	    UNKNOWN("");
	    
        /** Contains Style value. */        
        protected String style;        
	    
        /**
         * Instantiates a new status style.
         *
         * @param style the style
         */
        StatusStyle(String style) {
            // The style is inline CSS. UNKNOWN has none and marks rows whose check has not
            // reported yet, which the cancel handler relies on.
            this.style = style;
        }
	    
	    
	    /**
    	 * Gets the style.
    	 *
    	 * @return the style
    	 */
	    public String getStyle() {
	    	return style;
	    }
    }
}
