/*
 * Shows managed instances together with their host licensing details. updateInstanceList fetches
 * them under the "licenseinfo" key with tag, owner, location and version filters. If an
 * InstanceList is attached, it loads the instances without a status argument, shows names as
 * links, and adds an action menu column plus host CPU and virtualization columns. This view
 * overrides the primary and secondary action getters for single and multi selections, and the
 * primary selection-independent one. The secondary selection-independent list is inherited and
 * stays empty.
 */
package com.ixleria.sqlelements.ui.instances;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.FilterTypes;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewFacade;
import com.ixleria.sqlelements.ui.components.InstanceList;
import com.ixleria.sqlelements.ui.components.ListInstance;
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
import com.ixleria.sqlelements.ui.instances.actions.ViewDetailsAction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LicenseInfoView extends BaseInstanceView {

	/**
	 * Lowercase, so InstanceViewFactory matches it after lowercasing the requested key.
	 */
	public static final String KEY = "licenseinfo";

	protected static final boolean DEFAULT_SORT_ASCENDING = true;
	protected static final Comparator<ListInstance> DEFAULT_SORT_COMPARATOR = ListInstance.NAME_COMPARATOR_ASC;

	public LicenseInfoView() {

	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected String getTitleI18NKey() {
		return "Labels.sql-server-licensing";
	}

	@Override
	protected String getTitleWithParameterI18NKey() {
		return "Labels.sql-licensing-param";
	}

	@Override
	public void updateInstanceList() throws InstanceException {

		// Runs even without an attached InstanceList, so the instances field is always refreshed.
		this.instances = InstanceViewFacade.getInstanceViewInstances(getKey(), getAggregatedFilter());

		if (instanceList != null) {

			instanceList.clear();

			// Unlike the discovered and ignored views, no InstanceStatus is passed here.
			instanceList.setInstanceViewInstances(this.instances);

			// Names render as links in this view, unlike the discovered and ignored views, which
			// turn links off.
			instanceList.setShowNameAsLink(true);

			// The column list is cleared before rebuilding, so repeated updates don't stack
			// duplicate columns.
			instanceList.getColumns().clear();

			instanceList.getColumns().add(InstanceList.InstanceListColumns.NAME);
			// The action menu sits directly after the name column; in the shown views, only this
			// one adds it.
			instanceList.getColumns().add(InstanceList.InstanceListColumns.ACTION_MENU);
			instanceList.getColumns().add(InstanceList.InstanceListColumns.VERSION);
			instanceList.getColumns().add(InstanceList.InstanceListColumns.EDITION);
			instanceList.getColumns().add(InstanceList.InstanceListColumns.HOST_NAME);
			instanceList.getColumns().add(InstanceList.InstanceListColumns.HOST_CPU_NAME);
			instanceList.getColumns().add(InstanceList.InstanceListColumns.HOST_LOGICAL_CORES);
			instanceList.getColumns().add(InstanceList.InstanceListColumns.HOST_PHYSICAL_CORES);
			instanceList.getColumns().add(InstanceList.InstanceListColumns.HOST_IS_VIRTUAL);

			instanceList.updateColumns();

			// This view uses its own empty-list message key, separate from the one the other views
			// use.
			instanceList.setEmptyMessage(ELFunctions.getLabel("Labels.no-managed-instances-found"));

			// Sorting after the reload orders the rows that were just inserted.
			instanceList.sortInstancesModel(DEFAULT_SORT_ASCENDING, DEFAULT_SORT_COMPARATOR);

		}


	}

	@Override
	public List<BaseInstanceAction> getAllActions() {

		// The full set of twelve actions; the selection-specific getters below each return a
		// subset of it.
		List<BaseInstanceAction> actions = new ArrayList<BaseInstanceAction>();

		actions.add(new EditOwnerAction());
		actions.add(new EditLocationAction());
		actions.add(new EditCredentialsAction());
		actions.add(new EnableMonitoringAction());
		actions.add(new DisableMonitoringAction());
		actions.add(new RefreshInstanceAction());
		actions.add(new EditPropertiesAction());
		actions.add(new ViewDetailsAction());
		actions.add(new EditTagsAction());
		actions.add(new RemoveManagedInstanceAction());
		actions.add(new AddInstanceWizardAction());
		actions.add(new ExportReportAction());

		return actions;
	}

	@Override
	public List<BaseInstanceAction> getPrimarySingleInstanceActions() {

		// Single-selection primary actions: details, refresh, property and tag edits, and export.
		// The owner, location and credential edits are offered only in the multi-selection list.
		List<BaseInstanceAction> actions = new ArrayList<BaseInstanceAction>();

		actions.add(new ViewDetailsAction());
		actions.add(new RefreshInstanceAction());
		actions.add(new EditPropertiesAction());
		actions.add(new EditTagsAction());
		actions.add(new ExportReportAction());

		return actions;

	}

	@Override
	public List<BaseInstanceAction> getSecondarySingleInstanceActions() {

		List<BaseInstanceAction> actions = new ArrayList<BaseInstanceAction>();

		// The secondary lists for single and multi selections hold the same four actions in the
		// same order.
		actions.add(new EnableMonitoringAction());
		actions.add(new DisableMonitoringAction());
		actions.add(new RemoveManagedInstanceAction());
		actions.add(new AddInstanceWizardAction());

		return actions;
	}

	@Override
	public List<BaseInstanceAction> getPrimaryMultiInstanceActions() {

		List<BaseInstanceAction> actions = new ArrayList<BaseInstanceAction>();

		// Multi-selection primary actions: owner, location, credential and tag edits plus export.
		// ViewDetails, Refresh and EditProperties appear only for a single selection.
		actions.add(new EditOwnerAction());
		actions.add(new EditLocationAction());
		actions.add(new EditCredentialsAction());
		actions.add(new EditTagsAction());
		actions.add(new ExportReportAction());

		return actions;
	}

	@Override
	public List<BaseInstanceAction> getSecondaryMultiInstanceActions() {

		List<BaseInstanceAction> actions = new ArrayList<BaseInstanceAction>();

		actions.add(new EnableMonitoringAction());
		actions.add(new DisableMonitoringAction());
		actions.add(new RemoveManagedInstanceAction());
		actions.add(new AddInstanceWizardAction());

		return actions;

	}

	@Override
	public List<BaseInstanceAction> getPrimarySelectionIndependentInstanceActions() {

		// Without a selection, only the add wizard and export are offered as primary; no secondary
		// override exists, so that list stays empty.
		List<BaseInstanceAction> actions = new ArrayList<BaseInstanceAction>();

		actions.add(new AddInstanceWizardAction());
		actions.add(new ExportReportAction());

		return actions;
	}

	@Override
	public List<FilterTypes> getSupportedFilterTypes() {

		List<FilterTypes> filters = new ArrayList<FilterTypes>();

		// INSTANCES is not listed, so getAggregatedFilter drops instance-name filters for this
		// view.
		filters.add(FilterTypes.TAGS);
		filters.add(FilterTypes.OWNERS);
		filters.add(FilterTypes.LOCATIONS);
		filters.add(FilterTypes.VERSIONS);

		return filters;
	}

}
