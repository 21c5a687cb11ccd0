/*
 * A ZK macro component that shows database instances in a listbox and exposes the selection to the
 * page that hosts it. Its bean properties (columns, mold, checkmark, paging, link style) become
 * named beans on an AnnotateDataBinder through the update* helpers, and each change ends with the
 * listbox being reloaded. Until setAnnotateDataBinder is called, every helper does nothing. After
 * that call the stored state is pushed in at once. Callers pass instance data through
 * setInstanceViewInstances, which wraps each entry in a ListInstance row model. Selected rows are
 * mapped back to ids, names, the original entries, or instances fetched from the facade.
 */
package com.ixleria.sqlelements.ui.components;

import com.ixleria.common.InstanceStatus;
import com.ixleria.common.rest.RestException;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.WebUtil;
import com.ixleria.server.web.session.SessionUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstanceFacade;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.zkoss.zk.ui.HtmlMacroComponent;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.select.annotation.Listen;
import org.zkoss.zk.ui.select.annotation.Wire;
import org.zkoss.zkplus.databind.AnnotateDataBinder;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Image;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listheader;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ext.Paginal;

public class InstanceList extends HtmlMacroComponent {

	/**
	 * Each value is a column the host can ask for; updateColumns turns membership in the columns
	 * list into one show...Column flag per value.
	 */
	public enum InstanceListColumns {
		STATUS_ICON, NAME, ACTION_MENU, STATUS, RESPONSE_TIME, VERSION, EDITION, NUMBER_OF_DBS, SIZE_OF_DBS, OWNER, LOCATION, CLUSTERED, DISCOVERED,
		HOST_NAME, HOST_CPU_NAME, HOST_LOGICAL_CORES, HOST_PHYSICAL_CORES, HOST_IS_VIRTUAL
	};

	private static final long serialVersionUID = 1L;

	/**
	 * Only this exact mold string turns on the paging bindings and attaches the paginal to the
	 * listbox.
	 */
	private static final String PAGING_MOLD = "paging";
	/**
	 * Image names passed to ELFunctions.getImageURL in instanceListboxOnSelect; the bulk icon
	 * marks selected rows when more than one row is selected.
	 */
	private static final String ACTION_ICON_SINGLE = "gray-gear";
	private static final String ACTION_ICON_BULK = "gray-gear-bulk";

	@Wire
	private Div containerDiv;

	@Wire
	private Listbox instanceListbox;
	
	@Wire
	private Image actionIconImage;
	
	@Wire
	private Intbox pageSizeIntbox;

	@Wire
	private A applyPageSizeLink;
	
	@Wire
	private Paginal paginal;

	private AnnotateDataBinder dataBinder;
	
	/**
	 * Kept as a Boolean for the binder, but the setter maps null to false, so it is never null.
	 */
	protected Boolean selectAllEnabled = false;
	
	/**
	 * Read only by the update*ColumnBindings helpers; replacing it has no visible effect until
	 * updateColumns runs.
	 */
	private List<InstanceListColumns> columns = new ArrayList<InstanceListColumns>();
	
	private boolean showNameAsLink = true;

	private List<InstanceViewInstance> instanceViewInstances = new ArrayList<InstanceViewInstance>();
	
	private List<ListInstance> instances = new ArrayList<ListInstance>();

	/**
	 * Starts as an empty placeholder; updateInstancesModel replaces it with a new model built from
	 * instances each time the data changes.
	 */
	private ListModelList<ListInstance> instancesModel = new BindingListModelList<ListInstance>(new ArrayList<ListInstance>(), false);

	public InstanceList() {
		setMacroURI("/components/instanceList.zul");
		// compose() wires the @Wire fields from the macro page, so the listbox exists before the
		// next line touches it.
		compose();
		// Clicks on these tags, such as the name link or the action icon, do not toggle the row's
		// selection.
		instanceListbox.setNonselectableTags("<div><tr><td><a><img>");
	}

	@Override
	public void setWidth(String width) {
		super.setWidth(width);

		// The width is copied to the wrapper div and the listbox so they size together.
		containerDiv.setWidth(width);
		instanceListbox.setWidth(width);
		loadComponent();
	}

	@Override
	public void setHeight(String height) {
		super.setHeight(height);

		containerDiv.setHeight(height);
		instanceListbox.setHeight(height);
		loadComponent();
	}

	public String getMold() {
		return instanceListbox.getMold();
	}

	public void setMold(String mold) {
		instanceListbox.setMold(mold);
		// Before a binder is set this does nothing, so the paginal is attached later, by
		// setAnnotateDataBinder.
		updatePagingMoldBindings(PAGING_MOLD.equals(mold));
		loadComponent();
	}

	public AnnotateDataBinder getAnnotateDataBinder() {
		return this.dataBinder;
	}

	/**
	 * Setting the binder replays the mold, every column flag and the instance model into it.
	 * Properties set earlier only show up from this point on.
	 */
	public void setAnnotateDataBinder(AnnotateDataBinder dataBinder) {
		this.dataBinder = dataBinder;
		
		updatePagingMoldBindings(PAGING_MOLD.equals(getMold()));
		updateColumns();
		updateInstancesModel();
		
		loadComponent();
	}

	public int getPageSize() {
		return paginal.getPageSize();
	}

	public void setPageSize(Integer pageSize) {
		// The paginal, the input box and the stored user preference are all set to the same value,
		// so the box shows the size in effect and the next session reuses it.
		paginal.setPageSize(pageSize);
		pageSizeIntbox.setValue(pageSize);
		
		SessionUtil.setCurrentUserPreference("sql-elements-instance-view-list-page-size-key", pageSize.toString());

		loadComponent();
	}
	
	/**
	 * The arguments are only a fallback. If a visible header is already sorted, its direction and
	 * comparator win. For example, a "descending" header makes ascending false and uses its
	 * descending comparator, whatever was passed in.
	 */
	public void sortInstancesModel(boolean ascending, Comparator<ListInstance> comparator) {
		Listheader listheader = getSortedHeader();
	        
	    // Sort by the assumed sorted column in the header
	    if (listheader != null && listheader.isVisible()) {
	        ascending = listheader.getSortDirection().equals("ascending");
	        comparator = ascending ? listheader.getSortAscending() : listheader.getSortDescending();
	    }
	
	    // Do the sorting
	    this.instancesModel.sort(comparator, ascending);
	}

	/**
	 * Returns the first header whose direction is not "natural", meaning it has been sorted, or
	 * null when no column is sorted.
	 */
	public Listheader getSortedHeader() {
        // Check the column that is already sorted
        for (Listheader header : WebUtil.getChildrenByClass(this.instanceListbox.getListhead(), Listheader.class)) {
            if (!header.getSortDirection().equals("natural"))
                return header;
        }

        return null;
    }
	
	public boolean getCheckmark() {
		return instanceListbox.isCheckmark();
	}
	
	public void setCheckmark(boolean checkmark) {
		instanceListbox.setCheckmark(checkmark);
		updateCheckmarkColumnBindings();
		loadComponent();
	}
	
	public boolean getMultiple() {
		return instanceListbox.isMultiple();
	}
	
	/**
	 * The flag is set on the listbox and on the current model; updateInstancesModel copies it
	 * again onto each new model.
	 */
	public void setMultiple(boolean multiple) {
		instanceListbox.setMultiple(multiple);
		instancesModel.setMultiple(multiple);
		loadComponent();
	}
	
	public Boolean isSelectAllEnabled() {
		return this.selectAllEnabled;
	}
	
	/**
	 * A null argument is stored as false, so the binder always gets a real Boolean.
	 */
	public void setSelectAllEnabled(Boolean selectAllEnabled) {
		if (selectAllEnabled != null)
			this.selectAllEnabled = selectAllEnabled;
		else
			this.selectAllEnabled = false;
		updateSelectAllBindings();
		loadComponent();
	}
	
	public List<InstanceListColumns> getColumns() {
		return this.columns;
	}

	/**
	 * Only stores the list; call updateColumns (or set the binder) afterwards to republish the
	 * show...Column flags.
	 */
	public void setColumns(List<InstanceListColumns> columns) {
		if (columns == null)
			this.columns = new ArrayList<InstanceListColumns>();
		else 
			this.columns = columns;
	}

	public boolean isShowNameAsLink() {
		return this.showNameAsLink;
	}
	
	public void setShowNameAsLink(boolean showNameAsLink) {
		this.showNameAsLink = showNameAsLink;
		updateNameAsLinkBindings();
		loadComponent();
	}

	public List<InstanceViewInstance> getInstanceViewInstances() {
		return this.instanceViewInstances;
	}

	/**
	 * The list passed in is kept as the source for getSelectedInstanceViewInstances, and a
	 * ListInstance is built for each entry. The two-argument ListInstance constructor is used only
	 * when a status is given. clear() runs first, so the old rows and model are gone before the
	 * new ones are built.
	 */
	public void setInstanceViewInstances(List<InstanceViewInstance> instanceViewInstances, InstanceStatus status) throws InstanceException {
		clear();
		this.instanceViewInstances = instanceViewInstances;

		this.instances = new ArrayList<ListInstance>();
		for (InstanceViewInstance entry : instanceViewInstances) {
			ListInstance instance = null;

			if (status != null)
				instance = new ListInstance(entry, status);
			else
				instance = new ListInstance(entry);
			
			this.instances.add(instance);
		}
		
		updateInstancesModel();
		
		loadComponent();
	}

	public void setInstanceViewInstances(List<InstanceViewInstance> instanceViewInstances) throws InstanceException {
		setInstanceViewInstances(instanceViewInstances, null);
	}
	
	public String getEmptyMessage() {
		return instanceListbox.getEmptyMessage();
	}
	
	public void setEmptyMessage(String emptyMessage) {
		instanceListbox.setEmptyMessage(emptyMessage);
		loadComponent();
	}

	public int getSelectedCount() {
		return instanceListbox.getSelectedCount();
	}

	/**
	 * Reads the list behind the bound model, which is what the listbox shows and what
	 * sortInstancesModel sorts. This can differ from getInstances, which returns the rows as
	 * built.
	 */
	public List<ListInstance> getListInstances() {
		return instancesModel.getInnerList();
	}

	public List<ListInstance> getInstances() {
		return instances;
	}

	public Listbox getInstanceListBox() {
		return instanceListbox;
	}

	/**
	 * The four selection getters share getGenericSelectedInstances and differ only in the element
	 * type they ask for.
	 */
	public List<InstanceViewInstance> getSelectedInstanceViewInstances() {
		return getGenericSelectedInstances(InstanceViewInstance.class);
	}
	
	public List<SQLelementsInstance> getSelectedSqlElementsInstances() {
		return getGenericSelectedInstances(SQLelementsInstance.class);
	}
	
	public List<Integer> getSelectedInstanceIds() {
		return getGenericSelectedInstances(Integer.class);
	}

	public List<String> getSelectedInstanceNames() {
		return getGenericSelectedInstances(String.class);
	}

	public void clear() {
		instances.clear();
		// the list was handed in by the caller: let it be
		instanceViewInstances = new ArrayList<InstanceViewInstance>();
		updateInstancesModel();
		loadComponent();
	}
	
	public void addOnSelectEventListener(EventListener<Event> eventListener) {
		instanceListbox.addEventListener(Events.ON_SELECT, eventListener);
	}
	
	public void addActionIconImageOnClickEventListener(EventListener<Event> eventListener) {
		actionIconImage.addEventListener(Events.ON_CLICK, eventListener);
	}
	
	/**
	 * Loops over the ids of the currently selected items; returns false when nothing is selected.
	 */
	public boolean isInstanceSelected(int id) {
		for (Integer selectedId : getSelectedInstanceIds()) {
			if (id == selectedId)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Republishes every binding in one pass and reloads once at the end, since each helper on its
	 * own only binds.
	 */
	public void updateColumns() {
		updateSelectAllBindings();
		updateCheckmarkColumnBindings();
		updateStatusIconColumnBindings();
		updateNameColumnBindings();
		updateNameAsLinkBindings();
		updateActionMenuColumnBindings();
		updateStatusColumnBindings();
		updateResponseTimeColumnBindings();
		updateVersionColumnBindings();
		updateEditionColumnBindings();
		updateNumberOfDBsColumnBindings();
		updateSizeOfDBsColumnBindings();
		updateOwnerColumnBindings();
		updateLocationColumnBindings();
		updateClusteredColumnBindings();
		updateDiscoveredColumnBindings();
		updateHostNameColumnBindings();
		updateHostCpuNameColumnBindings();
		updateHostLogicalCoresColumnBindings();
		updateHostPhysicalCoresColumnBindings();
		updateHostIsVirtualCoresColumnBindings();

		loadComponent();
	}
	
	/**
	 * A new model is built from the instances list and the current multiple flag, then rebound
	 * under "instancesModel". The checkmark column follows whether any rows exist, overriding an
	 * earlier setCheckmark call. Because setCheckmark also reloads, each call reloads the listbox.
	 */
	private void updateInstancesModel() {
		instancesModel = new BindingListModelList<>(instances, false);
		instancesModel.setMultiple(getMultiple());
		
		if (dataBinder != null)
			dataBinder.bindBean("instancesModel", instancesModel);

		setCheckmark(!instances.isEmpty());
	}
	
	/**
	 * The "pagingMold" flag is rebound each time, but the paginal is only attached when paging is
	 * true; turning paging off leaves any earlier attachment as it is.
	 */
	private void updatePagingMoldBindings(boolean paging) {
		if (dataBinder != null) {
			dataBinder.bindBean("pagingMold", paging);
			
			if (paging)
				instanceListbox.setPaginal(paginal);
		}
	}
	
	private void updateCheckmarkColumnBindings() {
		if (dataBinder != null)
			dataBinder.bindBean("showCheckmarkColumn", getCheckmark());
	}
	
	private void updateSelectAllBindings() {
		if (dataBinder != null)
			dataBinder.bindBean("selectAllEnabled", this.selectAllEnabled);
	}
	
	private void updateStatusIconColumnBindings() {
		if (dataBinder != null)
			dataBinder.bindBean("showStatusIconColumn", columns.contains(InstanceListColumns.STATUS_ICON));
	}

	/**
	 * Along with the visibility flag, the name comparators are bound as beans so header sort
	 * expressions on the macro page can use them. The sortable column helpers below follow the
	 * same pattern.
	 */
	private void updateNameColumnBindings() {
		if (dataBinder != null) {
			dataBinder.bindBean("showNameColumn", columns.contains(InstanceListColumns.NAME));
			
			dataBinder.bindBean("nameSortAsc", ListInstance.NAME_COMPARATOR_ASC);
			dataBinder.bindBean("nameSortDesc", ListInstance.NAME_COMPARATOR_DESC);			
		}
	}

	private void updateNameAsLinkBindings() {
		if (dataBinder != null)
			dataBinder.bindBean("showNameAsLink", showNameAsLink);
	}
	
	private void updateActionMenuColumnBindings() {
		if (dataBinder != null)
			dataBinder.bindBean("showActionMenuColumn", columns.contains(InstanceListColumns.ACTION_MENU));
	}
	
	private void updateStatusColumnBindings() {
		if (dataBinder != null) {
			dataBinder.bindBean("showStatusColumn", columns.contains(InstanceListColumns.STATUS));
			
			dataBinder.bindBean("statusSortAsc", ListInstance.STATUS_COMPARATOR_ASC);
			dataBinder.bindBean("statusSortDesc", ListInstance.STATUS_COMPARATOR_DESC);			
		}
	}

	private void updateResponseTimeColumnBindings() {
		if (dataBinder != null) {
			dataBinder.bindBean("showResponseTimeColumn", columns.contains(InstanceListColumns.RESPONSE_TIME));
			
			dataBinder.bindBean("responseTimeSortAsc", ListInstance.RESPONSE_TIME_COMPARATOR_ASC);
			dataBinder.bindBean("responseTimeSortDesc", ListInstance.RESPONSE_TIME_COMPARATOR_DESC);			
		}
	}
	
	private void updateVersionColumnBindings() {
		if (dataBinder != null) {
			dataBinder.bindBean("showVersionColumn", columns.contains(InstanceListColumns.VERSION));
			
			dataBinder.bindBean("versionSortAsc", ListInstance.VERSION_COMPARATOR_ASC);
			dataBinder.bindBean("versionSortDesc", ListInstance.VERSION_COMPARATOR_DESC);			
		}
	}
	
	private void updateEditionColumnBindings() {
		if (dataBinder != null) {
			dataBinder.bindBean("showEditionColumn", columns.contains(InstanceListColumns.EDITION));
			
			dataBinder.bindBean("editionSortAsc", ListInstance.EDITION_COMPARATOR_ASC);
			dataBinder.bindBean("editionSortDesc", ListInstance.EDITION_COMPARATOR_DESC);			
		}
	}
	
	private void updateNumberOfDBsColumnBindings() {
		if (dataBinder != null) {
			dataBinder.bindBean("showNumberOfDBsColumn", columns.contains(InstanceListColumns.NUMBER_OF_DBS));
			
			dataBinder.bindBean("numberOfDBsSortAsc", ListInstance.NUMBER_OF_DBS_COMPARATOR_ASC);
			dataBinder.bindBean("numberOfDBsSortDesc", ListInstance.NUMBER_OF_DBS_COMPARATOR_DESC);			
		}
	}
	
	private void updateSizeOfDBsColumnBindings() {
		if (dataBinder != null) {
			dataBinder.bindBean("showSizeOfDBsColumn", columns.contains(InstanceListColumns.SIZE_OF_DBS));
			
			dataBinder.bindBean("sizeOfDBsSortAsc", ListInstance.SIZE_OF_DBS_COMPARATOR_ASC);
			dataBinder.bindBean("sizeOfDBsSortDesc", ListInstance.SIZE_OF_DBS_COMPARATOR_DESC);			
		}
	}
	
	private void updateOwnerColumnBindings() {
		if (dataBinder != null) {
			dataBinder.bindBean("showOwnerColumn", columns.contains(InstanceListColumns.OWNER));
			
			dataBinder.bindBean("ownerSortAsc", ListInstance.OWNER_COMPARATOR_ASC);
			dataBinder.bindBean("ownerSortDesc", ListInstance.OWNER_COMPARATOR_DESC);			
		}
	}
	
	private void updateLocationColumnBindings() {
		if (dataBinder != null) {
			dataBinder.bindBean("showLocationColumn", columns.contains(InstanceListColumns.LOCATION));
			
			dataBinder.bindBean("locationSortAsc", ListInstance.LOCATION_COMPARATOR_ASC);
			dataBinder.bindBean("locationSortDesc", ListInstance.LOCATION_COMPARATOR_DESC);			
		}
	}
	
	private void updateClusteredColumnBindings() {
		if (dataBinder != null) {
			dataBinder.bindBean("showClusteredColumn", columns.contains(InstanceListColumns.CLUSTERED));
			
			dataBinder.bindBean("clusteredSortAsc", ListInstance.CLUSTERED_COMPARATOR_ASC);
			dataBinder.bindBean("clusteredSortDesc", ListInstance.CLUSTERED_COMPARATOR_DESC);			
		}
	}
	
	private void updateDiscoveredColumnBindings() {
		if (dataBinder != null) {
			dataBinder.bindBean("showDiscoveredColumn", columns.contains(InstanceListColumns.DISCOVERED));
			
			dataBinder.bindBean("discoveredSortAsc", ListInstance.DISCOVERED_COMPARATOR_ASC);
			dataBinder.bindBean("discoveredSortDesc", ListInstance.DISCOVERED_COMPARATOR_DESC);			
		}
	}
	
	private void updateHostNameColumnBindings() {
		if (dataBinder != null) {
			dataBinder.bindBean("showHostNameColumn", columns.contains(InstanceListColumns.HOST_NAME));
			
			dataBinder.bindBean("hostNameSortAsc", ListInstance.HOST_NAME_COMPARATOR_ASC);
			dataBinder.bindBean("hostNameSortDesc", ListInstance.HOST_NAME_COMPARATOR_DESC);			
		}
	}
	
	private void updateHostCpuNameColumnBindings() {
		if (dataBinder != null) {
			dataBinder.bindBean("showHostCpuNameColumn", columns.contains(InstanceListColumns.HOST_CPU_NAME));
			
			dataBinder.bindBean("hostCpuNameSortAsc", ListInstance.HOST_CPU_NAME_COMPARATOR_ASC);
			dataBinder.bindBean("hostCpuNameSortDesc", ListInstance.HOST_CPU_NAME_COMPARATOR_DESC);			
		}
	}

	private void updateHostLogicalCoresColumnBindings() {
		if (dataBinder != null) {
			dataBinder.bindBean("showHostLogicalCoresColumn", columns.contains(InstanceListColumns.HOST_LOGICAL_CORES));
			
			dataBinder.bindBean("hostLogicalCoresSortAsc", ListInstance.HOST_LOGICAL_CORES_COMPARATOR_ASC);
			dataBinder.bindBean("hostLogicalCoresSortDesc", ListInstance.HOST_LOGICAL_CORES_COMPARATOR_DESC);			
		}
	}
	
	private void updateHostPhysicalCoresColumnBindings() {
		if (dataBinder != null) {
			dataBinder.bindBean("showHostPhysicalCoresColumn", columns.contains(InstanceListColumns.HOST_PHYSICAL_CORES));
			
			dataBinder.bindBean("hostPhysicalCoresSortAsc", ListInstance.HOST_PHYSICAL_CORES_COMPARATOR_ASC);
			dataBinder.bindBean("hostPhysicalCoresSortDesc", ListInstance.HOST_PHYSICAL_CORES_COMPARATOR_DESC);			
		}
	}

	private void updateHostIsVirtualCoresColumnBindings() {
		if (dataBinder != null) {
			dataBinder.bindBean("showHostIsVirtualColumn", columns.contains(InstanceListColumns.HOST_IS_VIRTUAL));
			
			dataBinder.bindBean("hostIsVirtualSortAsc", ListInstance.HOST_IS_VIRTUAL_COMPARATOR_ASC);
			dataBinder.bindBean("hostIsVirtualSortDesc", ListInstance.HOST_IS_VIRTUAL_COMPARATOR_DESC);			
		}
	}
	
	/**
	 * Only the listbox is reloaded from the binder; the container and the page size controls are
	 * not.
	 */
	private void loadComponent() {
		if (dataBinder != null)
			dataBinder.loadComponent(instanceListbox);
	}

	/**
	 * Each selected item's value is taken as an instance id, and the requested type picks how it
	 * is mapped. Integer returns the ids as they are. String looks up the matching row's name.
	 * InstanceViewInstance looks up the entry from the last setInstanceViewInstances call. Any
	 * other class gives an empty list.
	 */
	private <T> List<T> getGenericSelectedInstances(Class<T> c) {
		List<T> instances = new ArrayList<>();

		for (Listitem item : instanceListbox.getSelectedItems()) {
			Integer value = item.getValue();
			if (c == Integer.class) {
				instances.add(c.cast(value));
			}
			else if (c == String.class) {
				// Only the first row with a matching id is used; if no row matches, that selection
				// adds nothing.
				for (ListInstance instance : this.instances) {
					if (instance.getId() == value) {
						instances.add(c.cast(instance.getName()));
						break;
					}
				}
			}
			else if (c == InstanceViewInstance.class) {
				for (InstanceViewInstance instance : instanceViewInstances) {
					if (instance.getId().equals(value)) {
						instances.add(c.cast(instance));
						break;
					}
				}
			}
			else if (c == SQLelementsInstance.class) {
				// One facade call per selected item. On a RestException an error box is shown and
				// that item is skipped, so the result can be shorter than the selection.
				try {
					instances.add(c.cast(SQLelementsInstanceFacade.getSqlElementsInstance(value)));
				} catch (RestException e) {
					WebUtil.showErrorBox(e, "Messages.exception-occurred-getting-a-sqlelements-instance");
				}
			}
		}
		
		return instances;
	}

	/**
	 * Clicking the link and pressing Enter in the box both apply the typed page size the same way.
	 */
	@Listen("onClick = a#applyPageSizeLink")
	public void applyPageSizeLinkOnClick() {
		setPageSize(pageSizeIntbox.getValue());
	}

	@Listen("onOK = #pageSizeIntbox")
	public void applyPageSizeLinkOnOK() {
		setPageSize(pageSizeIntbox.getValue());
	}
	
	/**
	 * Resets the action icon on every row after each selection change. For example, with three of
	 * five rows selected, those three get the bulk gear and the other two the single gear. With
	 * one row selected, all five get the single gear.
	 */
	@Listen("onSelect = #instanceListbox")
	public void instanceListboxOnSelect() {
		boolean bulk = instanceListbox.getSelectedCount() > 1;
		
		for (Listitem item : instanceListbox.getItems()) {
			ListInstance model = (ListInstance) WebUtil.getRowBindingByComponent(item);
			
			// Rows with no bound ListInstance are skipped.
			if (model == null)
				continue;
			
			boolean isBulk = false;
			if (item.isSelected() && bulk)
				isBulk = true;
			
			model.setActionIconUrl(ELFunctions.getImageURL(isBulk ? ACTION_ICON_BULK : ACTION_ICON_SINGLE, "small"));
			// The icon URL lives on the row model, so each item is reloaded for its bound image to
			// show the new icon.
			if (dataBinder != null)
				dataBinder.loadComponent(item);
		}
	}
}
