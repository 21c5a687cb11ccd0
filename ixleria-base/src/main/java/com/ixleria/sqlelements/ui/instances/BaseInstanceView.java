/*
 * Holds the shared state of one instance list view (the fetched instances, the user's filters, an
 * optional InstanceList component and a total entry count) and builds titles and action lists from
 * it. Subclasses supply the view key, the title message keys, the actions and the supported filter
 * types. Their updateInstanceList fetches instances with getAggregatedFilter, which folds the
 * selected, supported filters into one AggregatedFilter. Unless a subclass overrides them, the
 * action getters return every action as primary and none as secondary.
 */
package com.ixleria.sqlelements.ui.instances;

import com.ixleria.server.web.ELFunctions;
import com.ixleria.sqlelements.facade.Filter;
import com.ixleria.sqlelements.facade.FilterTypes;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.rest.AggregatedFilter;
import com.ixleria.sqlelements.ui.components.InstanceList;
import com.ixleria.sqlelements.ui.instances.actions.BaseInstanceAction;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseInstanceView {

	/**
	 * Stays null until a caller sets it; getTitleWithNumberOfEntries treats null the same as a
	 * negative count.
	 */
	private Integer totalNumberOfEntries;

	protected InstanceList instanceList;

	/**
	 * Starts empty and is replaced as a whole by each subclass updateInstanceList call, not
	 * appended to.
	 */
	protected List<InstanceViewInstance> instances = new ArrayList<InstanceViewInstance>();
	/**
	 * setFilters may replace this with null; getAggregatedFilter then returns null instead of
	 * failing.
	 */
	protected List<Filter> filters = new ArrayList<Filter>();

	public BaseInstanceView() {

	}

	public abstract String getKey();

	public abstract void updateInstanceList() throws InstanceException;

	protected abstract String getTitleI18NKey();

	protected abstract String getTitleWithParameterI18NKey();

	public abstract List<BaseInstanceAction> getAllActions();

	public abstract List<FilterTypes> getSupportedFilterTypes();

	public Integer getTotalNumberOfEntries() {
		return totalNumberOfEntries;
	}

	public void setTotalNumberOfEntries(Integer totalNumberOfEntries) {
		this.totalNumberOfEntries = totalNumberOfEntries;
	}

	public InstanceList getInstanceList() {
		return instanceList;
	}

	public void setInstanceList(InstanceList instanceList) throws InstanceException {

		this.instanceList = instanceList;

	}

	public List<InstanceViewInstance> getInstances() {
		return instances;
	}

	public List<Filter> getFilters() {
		return filters;
	}

	public void setFilters(List<Filter> filters) {
		this.filters = filters;
	}

	public String getTitle() {
		return ELFunctions.getLabel(getTitleI18NKey());
	}

	public String getTitleWithNumberOfEntries() {

		String numberOfEntries;

		// Example: a count of 12 passes "12" to the title; null or -1 passes the n/a message
		// instead, so the title always gets a parameter.
		if(totalNumberOfEntries != null && totalNumberOfEntries >= 0) {
			numberOfEntries = totalNumberOfEntries.toString();
		} else {
			numberOfEntries = ELFunctions.getMessage("Labels.n_a");
		}
		return getTitleWithParameter(numberOfEntries);
	}

	public String getTitleWithParameter(String parameter) {
		return ELFunctions.getMessageWithParams(getTitleWithParameterI18NKey(), parameter);
	}

	public String getTitleWithSizes(Object... parameters) {
		return ELFunctions.getLabelWithParams("Labels.instance-list-title-with-sizes", parameters);
	}

	public String getTitleWithoutDatabases(Object... parameters) {
		return ELFunctions.getLabelWithParams("Labels.instance-list-title-without-databases", parameters);
	}

	public List<BaseInstanceAction> getPrimarySingleInstanceActions() {
		// By default every action is primary, and the secondary getters return a new empty list;
		// subclasses override these to split the actions.
		return getAllActions();
	}

	public List<BaseInstanceAction> getSecondarySingleInstanceActions() {
		return new ArrayList<BaseInstanceAction>();
	}

	public List<BaseInstanceAction> getPrimaryMultiInstanceActions() {
		return getAllActions();
	}

	public List<BaseInstanceAction> getSecondaryMultiInstanceActions() {
		return new ArrayList<BaseInstanceAction>();
	}

	public List<BaseInstanceAction> getPrimarySelectionIndependentInstanceActions() {
		return getAllActions();
	}

	public List<BaseInstanceAction> getSecondarySelectionIndependentInstanceActions() {
		return new ArrayList<BaseInstanceAction>();
	}

	protected AggregatedFilter getAggregatedFilter() {

		// With no filters at all the result is null, not an empty AggregatedFilter; once any
		// filter exists, a non-null result comes back even when none is selected.
		if (filters == null || filters.isEmpty()) {
			return null;
		}

		AggregatedFilter aggregatedFilter = new AggregatedFilter();

		for (Filter currentFilter : filters) {

			if (currentFilter.isSelected() == false) {
				continue;
			}

			// getSupportedFilterTypes is called once per filter, and the subclasses build a new
			// list on each call. Example: a selected TAGS filter in a view that supports only
			// VERSIONS is skipped here.
			if (getSupportedFilterTypes().contains(currentFilter.getType()) == false) {
				continue;
			}

			switch(currentFilter.getType()) {
			case TAGS:
				aggregatedFilter.getFilterTags().add(currentFilter.getValue());
				break;
			case OWNERS:
				aggregatedFilter.getFilterOwners().add(currentFilter.getValue());
				break;
			case LOCATIONS:
				aggregatedFilter.getFilterLocations().add(currentFilter.getValue());
				break;
			case INSTANCES:
				aggregatedFilter.getFilterInstanceNames().add(currentFilter.getValue());
				break;
			case VERSIONS:
				aggregatedFilter.getFilterVersions().add(currentFilter.getValue());
				break;
			// Types not handled above add nothing, even if a view lists them as supported.
			default:
				// do nothing
				break;
			}
		}

		return aggregatedFilter;
	}

}
