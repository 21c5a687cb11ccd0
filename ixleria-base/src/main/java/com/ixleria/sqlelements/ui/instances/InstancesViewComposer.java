/*
 * Drives the ZK instances page: it picks one instance view, shows its filtered instance list with
 * a summary header, and builds the view buttons, filter chips and action links around it.
 * doAfterCompose picks the view from the URL parameter, then the user's session, then the managed
 * view. It wires the list and filter selector to one shared data binder and then calls
 * refreshWidget, which rebuilds every part of the page. View buttons, filter changes and
 * application-wide edit events all lead back to refreshWidget. Actions start from links, the row
 * gear popup or zul menu items, and a shared busy flag keeps these handlers from running nested.
 */
package com.ixleria.sqlelements.ui.instances;

import com.ixleria.common.Utility;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;
import com.ixleria.sqlelements.facade.Filter;
import com.ixleria.sqlelements.facade.FilterFacade;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.facade.SQLInstanceCounts;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;
import com.ixleria.sqlelements.ui.components.InstanceList;
import com.ixleria.sqlelements.ui.components.filtering.FilterSelector;
import com.ixleria.sqlelements.ui.components.filtering.VisualFilter;
import com.ixleria.sqlelements.ui.components.instancetagspopup.InstanceTagsPopup;
import com.ixleria.sqlelements.ui.instances.actions.AddInstanceWizardAction;
import com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction;
import com.ixleria.sqlelements.ui.instances.actions.DisableMonitoringAction;
import com.ixleria.sqlelements.ui.instances.actions.EditCredentialsAction;
import com.ixleria.sqlelements.ui.instances.actions.EditLocationAction;
import com.ixleria.sqlelements.ui.instances.actions.EditOwnerAction;
import com.ixleria.sqlelements.ui.instances.actions.EditPropertiesAction;
import com.ixleria.sqlelements.ui.instances.actions.EditTagsAction;
import com.ixleria.sqlelements.ui.instances.actions.EnableMonitoringAction;
import com.ixleria.sqlelements.ui.instances.actions.ExportReportAction;
import com.ixleria.sqlelements.ui.instances.actions.RefreshInstanceAction;
import com.ixleria.sqlelements.ui.instances.actions.RemoveManagedInstanceAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.select.SelectorComposer;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;

import util.NonLocalizedByteSizeFormatter;

public class InstancesViewComposer extends SelectorComposer<Div> {

	public static final String INSTANCES_URL = "instances.zul";
	/**
	 * The URL parameter with this name carries a view key, which doAfterCompose passes to
	 * InstanceViewFactory, not a list of filters.
	 */
	public static final String URL_VIEW_PARAMETER_NAME = "filter";
	/**
	 * Session key under which the key of the last chosen view is stored, so a reload without the
	 * URL parameter returns to that view.
	 */
	private static final String INSTANCES_CURRENT_USER_VIEW_KEY = "instances-current-user-view-key";
	/**
	 * Session key for the selected filters, stored as the string produced by
	 * FilterFacade.serializeFilterList.
	 */
	private static final String INSTANCES_CURRENT_USER_FILTER_KEY = "instances-current-user-filter-key";
	/**
	 * Attribute on actionsMenupopup holding the row instance whose gear icon opened it;
	 * getGearIconIndividualInstance reads it back from the parent of the clicked menu item.
	 */
	private static final String MENUPOPUP_INSTANCE_ATTRIBUTE = "instance-view-instance";
	protected static final String INSTANCES_REPORT_NAME = "Instances";
	/**
	 * Attribute on each action link and "more actions" menu item holding the BaseInstanceAction
	 * that its click listener runs.
	 */
	private static final String INSTANCE_ACTION_ATTRIBUTE = "instance-action";
	private static final long serialVersionUID = 1L;
	/**
	 * Attribute on each view button holding the key of the view it switches to.
	 */
	private static final String INSTANCES_VIEW_BUTTON_ATTRIBUTE = "instances-view";
	
	@Wire
	private Label filteredByLabel;
	@Wire
	private Label titleLabel;
	@Wire
	private Div viewButtonsDiv;
	@Wire
	private Label errorLabel;
	//zul defined items

	@Wire
	private Menupopup actionsMenupopup;
	@Wire
	private Menuitem bulkActionHeaderMenuitem;
	@Wire
	private Menuitem enableMenuitem;
	@Wire
	private Menuitem disableMenuitem;
	@Wire
	private Menuitem refreshMenuitem;
	@Wire
	private InstanceTagsPopup instanceTagsPopup;
	
	@Wire
	private FilterSelector filterSelector;
	@Wire
	private InstanceList instanceList;
	
	@Wire
	private Menuitem createPDFMenuitem;
	@Wire
	private Menuitem createXLSMenuitem;
	@Wire
	private Menuitem createXMLMenuitem;
	
	
	@Wire
	private Div currentlySelectedFiltersComponentDiv;
	@Wire
	private Div actionLinksDiv;
	
	//end zul defined items
	

	private Boolean inOnClickEvent = false;
	/**
	 * Created once in doAfterCompose and shared with instanceList, filterSelector and
	 * EditTagsAction; the page's zul reads the beans bound here as viewTitle, pageSize and
	 * bulkAction.
	 */
	private AnnotateDataBinder binder = null;
	/**
	 * Not null after doAfterCompose; replaced only by the view button listener, and every refresh
	 * reads its filter types, title and action lists.
	 */
	private BaseInstanceView currentView;
	
	/**
	 * Order matters here: the binder must exist before instanceList and filterSelector receive it,
	 * and the session filters must be restored into the selector before refreshWidget, which
	 * passes the selector's selection to the view.
	 */
	@Override
	public void doAfterCompose(Div comp) throws Exception {
		super.doAfterCompose(comp);
		//Refresh when instance properties or tags have been changed
		EventQueues.lookup("instance-properties-refresh-event-queue", EventQueues.APPLICATION, true).subscribe(getEditInstanceEventListener());
		// Both queues are application scoped and created if absent (the third argument), so a
		// properties or tags change published on either one refreshes this page.
		EventQueues.lookup("tag-refresh-event-queue", EventQueues.APPLICATION, true).subscribe(getEditInstanceEventListener());

		//The view may be set through the url
		String viewKey = Utility.getUrlParameter(Executions.getCurrent().getParameterMap(), URL_VIEW_PARAMETER_NAME);
		
		// Example: "?filter=K" uses K; with no parameter the key saved in the session is used; if
		// that is also missing or empty, the managed view is shown.
		if (viewKey == null || viewKey.isEmpty()) {
			//Otherwise use the stored user view or default to managed instances
			viewKey = SessionUtil.getDataForCurrentUser(INSTANCES_CURRENT_USER_VIEW_KEY);

			if (viewKey == null || viewKey.isEmpty()) {
				viewKey = ManagedInstancesView.KEY;
			}
		}
		
		// The factory can return null, for example for a stale or unknown key from the URL, so the
		// managed view is used instead.
		currentView = InstanceViewFactory.createViewFromKey(viewKey);
		if (currentView == null) {
			currentView = new ManagedInstancesView();
		}
		
		// One binder for the whole composed Div; the popup, header and list all load their values
		// through it.
		binder = new AnnotateDataBinder(comp);
				
		instanceList.setAnnotateDataBinder(binder);
		instanceList.addOnSelectEventListener(getInstanceListOnSelectEventListener());
		instanceList.addActionIconImageOnClickEventListener(getActionIconImageOnClickEventListener());
		
		
		filterSelector.initialize(binder);
		// Filters come back from the serialized session string, or as an empty list if nothing is
		// stored or it cannot be read.
		filterSelector.setSelectedFilters(getSessionFilters());
		filterSelector.setOnFilterUpdateMethod(getOnFilterSelectorUpdateMethod());
		refreshWidget();
	}
	
	
	/**
	 * Each view button carries its view key as an attribute; an unknown key gives a null view and
	 * the click is ignored, otherwise the key is saved to the session before the page is rebuilt.
	 */
	private EventListener<Event> getViewButtonOnClickEventListener() {
		return new EventListener<Event>(){
			@Override
			public void onEvent(Event event) throws Exception {
				if (event != null && event.getTarget() != null && event.getTarget() instanceof Button) {
					Object attObj = event.getTarget().getAttribute(INSTANCES_VIEW_BUTTON_ATTRIBUTE);
					
					if (attObj != null && attObj instanceof String) {
						BaseInstanceView view = InstanceViewFactory.createViewFromKey((String)attObj);
						if (view != null) {
							currentView = view;
							
							SessionUtil.setCurrentUserData(INSTANCES_CURRENT_USER_VIEW_KEY, currentView.getKey());
							refreshWidget();
						}
					}
				}
			}
		};
	}

	/**
	 * Called by the filter selector when its selection changes; the selection is saved first so a
	 * failed refresh still keeps the user's choice for the next load.
	 */
	private Callable<Void> getOnFilterSelectorUpdateMethod() {
		return new Callable<Void>() {
			@Override
			public Void call() {
				//Save the set of filters from the filter selector that are selected so we can load when the page reloads
				setSessionFilters(filterSelector.getSelectedFilters());
				
				refreshWidget();
				
				return null;
			}
		};
	}


	/**
	 * Runs when a filter chip is clicked: the filter is unselected, the selector and the session
	 * are updated, and that single chip is removed without rebuilding the other chips.
	 */
	private EventListener<Event> getCurrentFilterOnClickEventListener() {
		return new EventListener<Event>(){
			@Override
			public void onEvent(Event event) throws Exception {			     
				VisualFilter visFilter = VisualFilter.getVisualFilterFromEvent(event);
				//Remove the current filter from the Filter Selector filters and refresh displays and remove the visual filter
				if (visFilter != null && visFilter.getFilter() != null){
					// The Filter object is shared with the selector, so unselecting it here also
					// changes what filterSelector.getSelectedFilters returns below.
					visFilter.getFilter().setSelected(false);

					//notify the selector that the filter is unselected so that it updates
					filterSelector.updateSpecificFilter(visFilter.getFilter(), true);
					
					//Save the filter selections to session since we are removing one of them
					setSessionFilters(filterSelector.getSelectedFilters());
					
					//remove the filter from the view
					currentlySelectedFiltersComponentDiv.removeChild(event.getTarget()); 
					//Update the view
					filteredByLabel.setVisible(!currentlySelectedFiltersComponentDiv.getChildren().isEmpty());
				}
			}
		};
	}
	
	/**
	 * The set of action links depends on how many rows are selected, so it is rebuilt on every
	 * selection change.
	 */
	private EventListener<Event> getInstanceListOnSelectEventListener() {
		return new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				updateActionLinks();
			}
		};
	}
	
	/**
	 * Opens the row action popup when a row's action icon is clicked.
	 */
	private EventListener<Event> getActionIconImageOnClickEventListener() {
		return new EventListener<Event>() {
			@Override
			public void onEvent(Event event) throws Exception {
				showActionMenupopup(event);
			}
		};
	}
	
	/**
	 * Builds the per-row gear popup: it finds the clicked row's instance, works out the set of
	 * instances the popup acts on, and shows only the menu items that fit that set before opening
	 * the popup next to the icon.
	 */
	private void showActionMenupopup(Event event) {
		// inOnClickEvent is shared by every click handler in this class; while one runs, any
		// nested or repeated handler returns without doing anything.
		if (inOnClickEvent) {
			return;
		}
		
		inOnClickEvent = true;
		try {
			//See if the action was performed on a grid row action menu
			InstanceViewInstance clickedInstance = null;
			List<InstanceViewInstance> selectedInstances = new ArrayList<>();
			// The icon is expected two levels below its Listitem row; clicks from anywhere else
			// leave both the clicked instance and the target list empty.
			if (event != null && event.getTarget() != null && event.getTarget().getParent() != null && 
					event.getTarget().getParent().getParent() != null &&
					event.getTarget().getParent().getParent() instanceof Listitem) {
				Listitem gridRow = (Listitem)event.getTarget().getParent().getParent();
				// The row's value is the instance id, which is matched against each listed
				// instance's getId with equals.
				Integer instanceIdentity = gridRow.getValue();
				
				for (InstanceViewInstance instance : instanceList.getInstanceViewInstances()) {
					if (instance.getId().equals(instanceIdentity)) {
						clickedInstance = instance;
						break;
					}
				}
				
				//Start from the current list selection
				selectedInstances = instanceList.getSelectedInstanceViewInstances();
				
				//If nothing is selected or the clicked instance is not selected, act on the clicked instance only
				if (selectedInstances.isEmpty() || !instanceList.isInstanceSelected(clickedInstance.getId())) {
					// Example: rows A and B selected, gear clicked on C, so the popup acts on C
					// only; gear clicked on A, so it acts on A and B.
					selectedInstances.clear();
					selectedInstances.add(clickedInstance);
				}							
			}
			
			//Save the item so that it is used by the action event listeners
			actionsMenupopup.setAttribute(MENUPOPUP_INSTANCE_ATTRIBUTE, clickedInstance);
			
			// The header shows how many instances the popup will act on, and the popup attribute
			// set above lets the menu item handlers find the clicked row later.
			bulkActionHeaderMenuitem.setLabel(
					ELFunctions.getLabelWithParams("Labels.bulk-actions-x-instances", selectedInstances.size()));
			
			//Only show action items for those actions that are applicable for all selected instances
			boolean canEnableInstances = true;
			// After the loop, canEnableInstances stays true only if every target is enabled, and
			// canDisableInstances only if every target is disabled; with no targets both stay
			// true.
			boolean canDisableInstances = true;
			
			// Example: one enabled and one disabled target set both flags false, so the enable and
			// disable items are both shown below.
			for (InstanceViewInstance instance : selectedInstances) {
				if (instance.isEnabled()) {
					canDisableInstances = false;
				} else {
					canEnableInstances = false;
				}
			}
			
			// The enable item shows when at least one target is disabled, and the disable item
			// when at least one is enabled.
			enableMenuitem.setVisible(!canEnableInstances);
			disableMenuitem.setVisible(!canDisableInstances);
			
			//only allow refresh when a single, not disabled instance is selected
			boolean disableRefresh = selectedInstances.size() > 1 || canDisableInstances == true;
			// Example: one enabled target shows Refresh; two targets, one disabled target or no
			// target hide it.
			refreshMenuitem.setVisible(!disableRefresh);
			// bulkAction is true for more than one target; loadComponent reloads only the popup so
			// its bound items pick up the new value before it opens.
			binder.bindBean("bulkAction", selectedInstances.size() > 1);
			binder.loadComponent(actionsMenupopup);
		
			//open the menu popup
			actionsMenupopup.open(event.getTarget(), "end_before");
		} finally {
			// Cleared in finally so an exception while building the popup does not leave every
			// later click ignored.
			inOnClickEvent = false;
		}
	}
	
	/**
	 * Shared by both edit event queues; any published event rebuilds the whole page regardless of
	 * its data.
	 */
	private EventListener<Event> getEditInstanceEventListener() {
		return new EventListener<Event>(){
			@Override
			public void onEvent(Event event) throws Exception {
				refreshWidget();
			}
		};
	}
	
	
	/**
	 * Rebuilds the filter chips: a selected filter whose type the current view does not support
	 * stays selected in the selector but gets no chip.
	 */
	private void updateCurrentlySelectedVisualFilters() {
		//Remove any visual filters from the currently selected
		currentlySelectedFiltersComponentDiv.getChildren().clear();

		//Add a visual filter panel for each of the selected filters which are supported by the current view
		for (Filter filter : filterSelector.getSelectedFilters()) {
			//If this filter is supported by this view, then add it to the display 
			if (currentView.getSupportedFilterTypes().contains(filter.getType())) {		
				VisualFilter visFilter = new VisualFilter(filter);
				visFilter.setOnClickEventListener(getCurrentFilterOnClickEventListener());
				currentlySelectedFiltersComponentDiv.appendChild(visFilter);
			}
		}

		// The "filtered by" label is shown only while at least one chip exists.
		filteredByLabel.setVisible(!currentlySelectedFiltersComponentDiv.getChildren().isEmpty());
	}
	
	/**
	 * Rebuilds the page in order: filter types for the view, selector, chips, view buttons, then
	 * the instance list and header. If loading the instances throws, the list is emptied, the
	 * header shows only the view title, and the error label appears. Action links are rebuilt in
	 * both cases.
	 */
	private void refreshWidget() {
		try {
			filterSelector.setEnabledFilterTypes(currentView.getSupportedFilterTypes());
			filterSelector.initialize(binder);
			
			updateCurrentlySelectedVisualFilters();
			
			loadViewSelection();
			loadInstanceGrids();
			errorLabel.setVisible(false);
		} catch (InstanceException e) {
			//Failed to load the instances
			instanceList.setEmptyMessage("");
			// With updateListHeader given zero instances, the title falls back to the upper-cased
			// view title.
			instanceList.clear();
			updateListHeader(0, 0, 0);
			errorLabel.setVisible(true);
		}
		
		updateActionLinks();
	}

	/**
	 * Binds the title and the page size (user preference, "500" when unset), gives the view the
	 * list and current filters to fill, then sets the header from the view's instances.
	 */
	private void loadInstanceGrids() throws InstanceException {
		binder.bindBean("viewTitle", currentView.getTitle());
		binder.bindBean("pageSize", SessionUtil.getIntegerUserPreference("sql-elements-instance-view-list-page-size-key", "500"));

		currentView.setInstanceList(instanceList);
		
		currentView.setFilters(filterSelector.getSelectedFilters());
		currentView.updateInstanceList();
		
		List<InstanceViewInstance> enabledInstances = new ArrayList<>();
		// Only the managed view sums databases; for every other view the list stays empty, so the
		// totals are zero and the header uses getTitleWithoutDatabases.
		if (currentView instanceof ManagedInstancesView) {
			for (InstanceViewInstance instance : currentView.getInstances()) {
				if (instance.isEnabled()) {
					enabledInstances.add(instance); 
				} 
			}
		} 
		
		//Database count and size only cover the enabled instances of the managed view
		updateListHeader(currentView.getInstances().size(), getTotalDatabaseCount(enabledInstances), getTotalDatabaseSizeMb(enabledInstances));

		// loadAll runs after every bindBean so the new title, page size and list contents reach
		// the components together.
		binder.loadAll();
	}

	/**
	 * Builds a fresh view object of each of the four kinds only to label their buttons with
	 * counts; the license view reuses the registered count of the managed view. If reading the
	 * counts throws, the buttons are still built, just without the counts being set.
	 */
	private void loadViewSelection() {
		//Need to grab counts from all views so create an instance of each
		ManagedInstancesView managedView = new ManagedInstancesView();
		DiscoveredInstancesView discoveredView = new DiscoveredInstancesView();
		IgnoredInstancesView ignoredView = new IgnoredInstancesView();
		LicenseInfoView licenseInfoView = new LicenseInfoView();
		
		try {
			//retrieve the summary information for the instances
			SQLInstanceCounts instanceCounts = SQLelementsInstanceFacade.getSqlInstanceCounts();
			
			managedView.setTotalNumberOfEntries(instanceCounts.getRegistered());
			
			licenseInfoView.setTotalNumberOfEntries(instanceCounts.getRegistered());
			discoveredView.setTotalNumberOfEntries(instanceCounts.getDiscovered());
			ignoredView.setTotalNumberOfEntries(instanceCounts.getRemoved());
		} catch (InstanceException e1) {
		}
				
		// The button order is fixed: managed, discovered, ignored, license info.
		List<BaseInstanceView> views = new ArrayList<>();
		views.add(managedView);
		views.add(discoveredView);
		views.add(ignoredView);
		views.add(licenseInfoView);
		
		// Old buttons and their listeners are removed before new ones are added, so repeated
		// refreshes do not stack buttons.
		viewButtonsDiv.getChildren().clear();
		for (BaseInstanceView view : views) {
			Button viewButton = new Button(view.getTitleWithNumberOfEntries());
			viewButton.setAttribute(INSTANCES_VIEW_BUTTON_ATTRIBUTE, view.getKey());

			//If this is the current view, then make the button look selected
			String sclass = (currentView.getKey().equals(view.getKey())) ? "white-text-orange-button" : "orange-text-light-gray-button";
			// The button whose key equals the current view's key gets the highlighted style; keys
			// are compared, not view objects, since these views are new instances.
			viewButton.setSclass(sclass);
			
			viewButton.addEventListener("onClick", getViewButtonOnClickEventListener());
			viewButtonsDiv.getChildren().add(viewButton);
		}
	}
	
	/**
	 * Sums database counts in an int; an empty list gives 0.
	 */
	private int getTotalDatabaseCount(List<InstanceViewInstance> instances) {
		int totalDatabaseCount = 0;
		
		for (InstanceViewInstance instance : instances) {
			totalDatabaseCount += instance.getDatabaseCount();
		}
		return totalDatabaseCount;
	}
	
	/**
	 * Sums sizes in megabytes as a double; an empty list gives 0.
	 */
	private double getTotalDatabaseSizeMb(List<InstanceViewInstance> instances) {
		double totalDatabaseSizeMb = 0;
		
		for (InstanceViewInstance instance : instances) {
			totalDatabaseSizeMb += (double)instance.getDatabaseSizeMb();			
		}
		return totalDatabaseSizeMb;
	}
	
	/**
	 * Picks singular or plural label keys for instances and databases and a title form. Example: 1
	 * instance and 0 databases use "Labels.instance", "Labels.databases" and
	 * getTitleWithoutDatabases; 3 instances and 1 database use "Labels.instances",
	 * "Labels.database" and getTitleWithSizes.
	 */
	private void updateListHeader(int instanceCount, int totalDatabaseCount, double totalDatabaseSizeMb) {
		String value;
		String instanceLabel = "";
		String databaseLabel = "";
		
		String instances = "";
		String databases = "";
		
		
		if (instanceCount == 0) {
			value = currentView.getTitle().toUpperCase();
		} else {
			instances = "Labels.instance";
			
			if (instanceCount != 1) {
				instances = "Labels.instances";
			}
			
			// Labels are looked up from the keys and lower-cased before being put into the title.
			instanceLabel = ELFunctions.getLowerCaseLabel(instances);
					
			databases = "Labels.database";
			
			if (totalDatabaseCount != 1) {
				databases = "Labels.databases";
			}
							
			databaseLabel = ELFunctions.getLowerCaseLabel(databases);

			// The size text is formatted from megabytes by NonLocalizedByteSizeFormatter in both
			// branches, even when no databases are counted.
			if (totalDatabaseCount != 0) {
				value = currentView.getTitleWithSizes(instanceCount, instanceLabel, totalDatabaseCount, 
						databaseLabel, NonLocalizedByteSizeFormatter.getFriendlyStringFromMb(totalDatabaseSizeMb));
			} else {
				value = currentView.getTitleWithoutDatabases(instanceCount, instanceLabel, totalDatabaseCount, 
						databaseLabel, NonLocalizedByteSizeFormatter.getFriendlyStringFromMb(totalDatabaseSizeMb));
			}
		}
		
		titleLabel.setValue(value);
	}
	
	/**
	 * Returns the instance saved on actionsMenupopup when a popup item was clicked and that
	 * instance should be acted on alone, meaning nothing is selected or it is not among the
	 * selection; otherwise returns null so the selection is used. The list is only checked for
	 * emptiness.
	 */
	private <T> InstanceViewInstance getGearIconIndividualInstance(Event event, List<T> selectedInstances) {
		if (event != null && event.getTarget() != null && event.getTarget().getParent() != null &&
				event.getTarget().getParent().getAttribute(MENUPOPUP_INSTANCE_ATTRIBUTE) != null &&
				event.getTarget().getParent().getAttribute(MENUPOPUP_INSTANCE_ATTRIBUTE) instanceof InstanceViewInstance) {
			InstanceViewInstance individualInstance = (InstanceViewInstance)event.getTarget().getParent().getAttribute(MENUPOPUP_INSTANCE_ATTRIBUTE);

			//If there is no list selection or the action was performed on an instance that was not in the selected instances list					
			if (selectedInstances.isEmpty() || !instanceList.isInstanceSelected(individualInstance.getId())) {
				return individualInstance;
			}							
		}
		
		return null;
	}
	
	/**
	 * Works out the instances a menu item acts on, using the same rule as showActionMenupopup so
	 * the action hits the set that the popup header counted.
	 */
	private List<InstanceViewInstance> getSelectedInstances(Event event) {
		List<InstanceViewInstance> selectedInstances = instanceList.getSelectedInstanceViewInstances();
		
		//If the action was performed from a gear icon and there was no current selection or the instance that was clicked on was not selected, then update the list
		InstanceViewInstance individualInstance = getGearIconIndividualInstance(event, selectedInstances);
		if (individualInstance != null) {
			selectedInstances.clear();
			selectedInstances.add(individualInstance);
		}
		
		return selectedInstances;
	}

	/**
	 * Adds one link per allowed action, each followed by a separator, then drops the trailing
	 * separator; example: two allowed actions give "link | link", none gives an empty div.
	 */
	private void addActionLinks(List<BaseInstanceAction> actions) {
		actionLinksDiv.getChildren().clear();

		for (BaseInstanceAction action : actions) {
			if (shouldActionBeAdded(action)) {
				actionLinksDiv.getChildren().add(getActionLink(action, "", action.opensPopupmenu()));
				actionLinksDiv.getChildren().add(getSeparatorLabel());
			}
		}
		
		//Get rid of Last separator
		if (actionLinksDiv.getChildren().isEmpty() == false) {
			actionLinksDiv.getChildren().remove(actionLinksDiv.getChildren().size() - 1);
		}
	}
	
	/**
	 * Every call returns a new Label because a ZK component can have only one parent.
	 */
	private Label getSeparatorLabel() {
		Label separatorLabel = new Label("|");
		separatorLabel.setSclass("H5 padding-lr-12");
		
		return separatorLabel;
	}
	
	/**
	 * With a null action the link shows defaultText and gets no click listener; the "more actions"
	 * link uses this and gets its popup from the caller.
	 */
	private A getActionLink(BaseInstanceAction action, String defaultText, boolean opensPopupmenu) {
		A link = new A();
		link.setSclass("action-link");

		Label label = new Label();
		label.setSclass("action-link");
		
		//The action and the click listener are set on the A tag
		if (action != null) {
			link.setAttribute(INSTANCE_ACTION_ATTRIBUTE, action);
			link.addEventListener("onClick", getActionLinkOnClickEventListener());

			label.setValue(action.getTitle());
		} else {
			label.setValue(defaultText);
		}

		link.getChildren().add(label);
		
		//If this link opens a popup menu, then add the arrow icon
		if (opensPopupmenu) {
			// The arrow marks links that open a popup menu.
			String imageUrl = ELFunctions.getImageURLWithoutSize("combobox-arrow");
			Image arrowImage = new Image(imageUrl);
			arrowImage.setClass("padding-lr-4");
			link.getChildren().add(arrowImage);
		}
		
		return link;
	}

	/**
	 * Any action other than enable or disable is always allowed. Enable is allowed unless every
	 * selected instance is enabled, and disable unless every one is disabled. With no selection
	 * both loops are skipped, so both actions are left out.
	 */
	private boolean shouldActionBeAdded(BaseInstanceAction action) {
		boolean shouldAddAction = true;
		
		//Remove the enable/Disable monitoring actions if there are no enabled or disabled instances selected respectively
		if (action instanceof EnableMonitoringAction) {

			boolean allEnabled = true;
			for (InstanceViewInstance instance : instanceList.getSelectedInstanceViewInstances()) {
				if (instance.isEnabled() == false) {
					allEnabled = false;
				}
			}
			
			shouldAddAction = !allEnabled;
		} else if (action instanceof DisableMonitoringAction) {
			boolean allDisabled = true;
			for (InstanceViewInstance instance : instanceList.getSelectedInstanceViewInstances()) {
				if (instance.isEnabled()) {
					allDisabled = false;
				}
			}
			
			shouldAddAction = !allDisabled;
		}
		
		return shouldAddAction;
	}

	/**
	 * Adds a "more actions" link after a separator, with a popup of the allowed secondary actions;
	 * nothing is added when the list is empty.
	 */
	private void addActionMenupopup(List<BaseInstanceAction> actions) {
		if (actions.isEmpty() == false) {
			Menupopup menupopup = new Menupopup();
			menupopup.setId("moreActionsMenupopup");
			//Add the child actions as menu items
			for (BaseInstanceAction action : actions) {
				if (shouldActionBeAdded(action)) {
					Menuitem menuItem = new Menuitem(action.getTitle());
					menuItem.setAttribute(INSTANCE_ACTION_ATTRIBUTE, action);
					menuItem.addEventListener("onClick", getActionLinkOnClickEventListener());
					menupopup.getChildren().add(menuItem);
				}
			}

			//Add the more action link and associate the menu popup to it
			A moreActionsLink = getActionLink(null, ELFunctions.getLabel("Labels.more-actions"), true);
			// setPopup refers to the popup by the id set above, which is why that id must stay in
			// sync with this string.
			moreActionsLink.setPopup("moreActionsMenupopup, position=end_before");
			actionLinksDiv.getChildren().add(getSeparatorLabel());
			actionLinksDiv.getChildren().add(moreActionsLink);
			
			// The popup is added to actionLinksDiv so it is cleared together with the links on the
			// next rebuild.
			actionLinksDiv.getChildren().add(menupopup);
		}
	}
	
	/**
	 * Chooses the view's action lists by the number of selected rows: none, exactly one, or more
	 * than one.
	 */
	private void updateActionLinks() {
		actionLinksDiv.getChildren().clear();
		
		int selectedRowCount = instanceList.getSelectedCount();
		
		if (selectedRowCount == 0) {
			addActionLinks(currentView.getPrimarySelectionIndependentInstanceActions());
			addActionMenupopup(currentView.getSecondarySelectionIndependentInstanceActions());
		} else if (selectedRowCount == 1) {
			addActionLinks(currentView.getPrimarySingleInstanceActions());
			addActionMenupopup(currentView.getSecondarySingleInstanceActions());
		} else if (selectedRowCount > 1) {
			addActionLinks(currentView.getPrimaryMultiInstanceActions());
			addActionMenupopup(currentView.getSecondaryMultiInstanceActions());
		}
	}


	/**
	 * Runs the action stored on a clicked link or menu item. Tag editing and export need extra
	 * page components, so they build their own action objects. Add-instance from the managed or
	 * license view gets an empty list. Every other action gets the current selection.
	 */
	private EventListener<Event> getActionLinkOnClickEventListener() {
		return new EventListener<Event> (){
			@Override
			public void onEvent(Event event) throws Exception {
				
				if (inOnClickEvent) {
					return;
				}
				inOnClickEvent = true;
				try {
					if (event != null && event.getTarget() != null && event.getTarget().getAttribute(INSTANCE_ACTION_ATTRIBUTE) != null) {
						BaseInstanceAction action = null;
						
						Object actionObject = event.getTarget().getAttribute(INSTANCE_ACTION_ATTRIBUTE);
						if (actionObject instanceof BaseInstanceAction) {
							action = (BaseInstanceAction)actionObject;
						}
						
						if (action != null) {
						
							if (action instanceof EditTagsAction) {
								EditTagsAction editTagsAction = new EditTagsAction();
								editTagsAction.performAction(instanceList.getSelectedInstanceViewInstances(), instanceTagsPopup, binder, event.getTarget(), "end_after");
							} else if (action instanceof ExportReportAction) {
								String position = "after_end";
								// Menu items sit in a popup, so the export panel is placed at the
								// pointer instead of after the clicked component.
								if (event.getTarget() instanceof Menuitem)  {
									//Export taken from a menu popup is positioned at the pointer
									position = "after_pointer";
								}
								
								ExportReportAction exportAction = new ExportReportAction();
								// Export uses all instances in the list rather than only the
								// selected ones, along with the header text and the current
								// filters.
								exportAction.performAction(instanceList.getListInstances(), currentView, filterSelector.getSelectedFilters(),
										titleLabel.getValue(), event.getTarget(), actionLinksDiv, position);
						
							} else if (action instanceof AddInstanceWizardAction && (
									currentView instanceof ManagedInstancesView || currentView instanceof LicenseInfoView)) {		
								//Adding an instance from the managed or license view needs no selection
								action.performAction(new ArrayList<InstanceViewInstance>());
								
							} else {
									action.performAction(instanceList.getSelectedInstanceViewInstances());
							}
						}
					}
				} finally {
					inOnClickEvent = false;
				}
			}
		};
	}
	
	
	/**
	 * Shared by the zul menu item handlers below: runs the action on the instances from
	 * getSelectedInstances, under the shared busy flag.
	 */
	private void performInstanceAction(BaseInstanceAction action, Event event) {
		if (inOnClickEvent) {
			return;
		}
		
		inOnClickEvent = true;
		try {
			List<InstanceViewInstance> selectedInstances = getSelectedInstances(event);

			action.performAction(selectedInstances);
		} finally {
			inOnClickEvent = false;
		}
	}

	//Sets a serialized string of filters to the specified value in the web session
	private void setSessionFilters(List<Filter> filters) {
		// If serializing fails, an error box is shown and the session keeps its previous filter
		// string.
		try {
			SessionUtil.setCurrentUserData(INSTANCES_CURRENT_USER_FILTER_KEY, FilterFacade.serializeFilterList(filters));
		} catch (IOException e) {
			WebUtil.showErrorBox(e, "Labels.failed-to-save-session-instance-filters");
		}
	}
	
	//Retrieves a collection of filters from the web session
	private List<Filter> getSessionFilters() {
		// Starts with an empty list so a missing, empty or unreadable session value gives no
		// filters rather than null.
		List<Filter> filters = new ArrayList<>();
		
		try {
			String serializedFilters = SessionUtil.getDataForCurrentUser(INSTANCES_CURRENT_USER_FILTER_KEY);
			if (serializedFilters != null && !serializedFilters.isEmpty()) {
				filters = FilterFacade.deserializeFilterList(serializedFilters);
			}
		} catch (IOException e) {
			WebUtil.showErrorBox(e, "Labels.failed-to-load-session-instance-filters");
		}
		
		return filters;
	}
	
	/**
	 * Each handler below is bound by id to a zul menu item in actionsMenupopup; each builds a new
	 * action and runs it through performInstanceAction.
	 */
	@Listen("onClick = #addSqlServerMenuitem")
	public void addSqlServerMenuitemOnClick(Event event) {
		AddInstanceWizardAction action = new AddInstanceWizardAction();
		performInstanceAction(action, event);
	}

	@Listen("onClick = #removeMenuitem")
	public void removeMenuitemOnClick(Event event) {
		RemoveManagedInstanceAction action = new RemoveManagedInstanceAction();
		performInstanceAction(action, event);
	}
	
	@Listen("onClick = #editOwnerMenuitem")
	public void editOwnerMenuitemOnClick(Event event) {
		EditOwnerAction action = new EditOwnerAction();
		performInstanceAction(action, event);
	}
	
	@Listen("onClick = #editLocationMenuitem")
	public void editLocationMenuitemOnClick(Event event) {
		EditLocationAction action = new EditLocationAction();
		performInstanceAction(action, event);
	}
	
	@Listen("onClick = #editCredentialsMenuitem")
	public void editCredentialsMenuitemOnClick(Event event) {
		EditCredentialsAction action = new EditCredentialsAction();
		performInstanceAction(action, event);
	}
	
	/**
	 * Whether this item is visible is set in showActionMenupopup, based on the enabled state of
	 * the target instances.
	 */
	@Listen("onClick = #enableMenuitem")
	public void enableMenuitemOnClick(Event event) {
		EnableMonitoringAction action = new EnableMonitoringAction();
		performInstanceAction(action, event);
	}
	
	@Listen("onClick = #disableMenuitem")
	public void disableMenuitemOnClick(Event event) {
		DisableMonitoringAction action = new DisableMonitoringAction();
		performInstanceAction(action, event);
	}
	
	/**
	 * Visible only when a single enabled instance is the target.
	 */
	@Listen("onClick = #refreshMenuitem")
	public void refreshMenuitemOnClick(Event event) {
		RefreshInstanceAction action = new RefreshInstanceAction();
		performInstanceAction(action, event);
	}

	@Listen("onClick = #editInstanceMenuitem")
	public void editInstanceMenuitemOnClick(Event event) {
		EditPropertiesAction action = new EditPropertiesAction();
		performInstanceAction(action, event);
	}

	/**
	 * Opens the tag popup for the same targets as the other items, but anchors it to
	 * actionsMenupopup with "overlap_after" and passes the binder the tag popup uses.
	 */
	@Listen("onClick = #editTagsMenuitem") 
	public void openEditTagsPopup(Event event) {
		if (inOnClickEvent) {
			return;
		}
		inOnClickEvent = true;
		try {
			EditTagsAction action = new EditTagsAction();
			List<InstanceViewInstance> selectedInstances = getSelectedInstances(event);

			action.performAction(selectedInstances, instanceTagsPopup, binder, actionsMenupopup, "overlap_after");
		} finally {
			inOnClickEvent = false;
		}
	}
	
}
