/*
 * Shows instances that have been found but are not yet managed. updateInstanceList fetches them
 * from InstanceViewFacade under the "discovered" key, filtered only by version. If an InstanceList
 * is attached, it reloads that list with DISCOVERED status, four fixed columns and name-ascending
 * order. The base class's single and multi action getters are inherited, so all five actions are
 * primary there.
 */
package com.ixleria.sqlelements.ui.instances;

import com.ixleria.common.InstanceStatus;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.FilterTypes;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewFacade;
import com.ixleria.sqlelements.ui.components.InstanceList;
import com.ixleria.sqlelements.ui.components.ListInstance;
import com.ixleria.sqlelements.ui.instances.actions.AddInstanceWizardAction;
import com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction;
import com.ixleria.sqlelements.ui.instances.actions.DiscoverInstancesAction;
import com.ixleria.sqlelements.ui.instances.actions.EnableAutomaticRegistrationAction;
import com.ixleria.sqlelements.ui.instances.actions.ExportReportAction;
import com.ixleria.sqlelements.ui.instances.actions.RemoveDiscoveredInstanceAction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DiscoveredInstancesView extends BaseInstanceView {

	/**
	 * Passed to InstanceViewFacade and matched by InstanceViewFactory, which lowercases the
	 * requested key before comparing.
	 */
	public static final String KEY = "discovered";

	protected static final boolean DEFAULT_SORT_ASCENDING = true;
	protected static final Comparator<ListInstance> DEFAULT_SORT_COMPARATOR = ListInstance.NAME_COMPARATOR_ASC;

	public DiscoveredInstancesView() {

	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected String getTitleI18NKey() {
		return "Labels.discovered-instances";
	}

	@Override
	protected String getTitleWithParameterI18NKey() {
		return "Labels.discovered-param";
	}

	@Override
	public void updateInstanceList() throws InstanceException {

		// Runs even when no InstanceList is attached, so the instances field is refreshed either
		// way.
		this.instances = InstanceViewFacade.getInstanceViewInstances(getKey(), getAggregatedFilter());

		if (instanceList != null) {

			// Clearing first keeps rows from the previous load out of the list. The columns are
			// then rebuilt from scratch, and updateColumns runs only after the full column set is
			// in place.
			instanceList.clear();

			instanceList.setInstanceViewInstances(this.instances, InstanceStatus.DISCOVERED);

			instanceList.setShowNameAsLink(false);

			instanceList.getColumns().clear();
			instanceList.getColumns().add(InstanceList.InstanceListColumns.NAME);
			instanceList.getColumns().add(InstanceList.InstanceListColumns.VERSION);
			instanceList.getColumns().add(InstanceList.InstanceListColumns.EDITION);
			instanceList.getColumns().add(InstanceList.InstanceListColumns.DISCOVERED);

			instanceList.updateColumns();

			instanceList.setEmptyMessage(ELFunctions.getLabel("Labels.no-instances-found"));

			// Sorting comes last so that it orders the rows just loaded.
			instanceList.sortInstancesModel(DEFAULT_SORT_ASCENDING, DEFAULT_SORT_COMPARATOR);

		}

	}

	@Override
	public List<BaseInstanceAction> getAllActions() {

		List<BaseInstanceAction> actions = new ArrayList<BaseInstanceAction>();

		actions.add(new RemoveDiscoveredInstanceAction());
		actions.add(new EnableAutomaticRegistrationAction());
		actions.add(new DiscoverInstancesAction());
		actions.add(new AddInstanceWizardAction());
		actions.add(new ExportReportAction());

		return actions;
	}

	@Override
	public List<BaseInstanceAction> getPrimarySelectionIndependentInstanceActions() {

		// The same as getAllActions but without RemoveDiscoveredInstanceAction.
		List<BaseInstanceAction> actions = new ArrayList<BaseInstanceAction>();

		actions.add(new EnableAutomaticRegistrationAction());
		actions.add(new DiscoverInstancesAction());
		actions.add(new AddInstanceWizardAction());
		actions.add(new ExportReportAction());

		return actions;
	}

	@Override
	public List<FilterTypes> getSupportedFilterTypes() {

		// Only VERSIONS is supported, so getAggregatedFilter drops any selected tag, owner,
		// location or instance filter for this view.
		List<FilterTypes> filters = new ArrayList<FilterTypes>();

		filters.add(FilterTypes.VERSIONS);

		return filters;
	}

}
