/*
 * Turns an explorer query into one REST call and a flat list of results. getQueryResults folds the
 * per-type filter map into an AggregatedFilter, then picks the call by GroupBy: INSTANCE and
 * DATABASE fetch single rows, and the four other values set the filter's GroupBy and fetch
 * aggregate groups. One of the toResult overloads copies each row or group into a
 * SQLelementsQueryResult, which marks its kind with a GroupBy and says whether it can be drilled
 * into. Each query makes a new REST client, so no state is kept between queries.
 */
package com.ixleria.sqlelements.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.rest.AggregateFilteredInstancesContainer;
import com.ixleria.sqlelements.rest.AggregateFilteredInstancesContainer.AggregateFilteredInstances;
import com.ixleria.sqlelements.rest.AggregatedFilter;
import com.ixleria.sqlelements.rest.FilteredInstanceDatabasesContainer;
import com.ixleria.sqlelements.rest.FilteredInstanceDatabasesContainer.FilteredInstanceDatabase;
import com.ixleria.sqlelements.rest.FilteredInstancesContainer;
import com.ixleria.sqlelements.rest.FilteredInstancesContainer.FilteredInstance;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The queries of the explorer: instances or databases that pass a filter, or their totals grouped
 * by tag, owner, location or version.
 */
public class SQLelementsQueryFacade {

    /**
     * What the explorer lists: single instances or databases, or groups of instances.
     */
    public enum GroupBy {
        INSTANCE("Labels.instance"),
        DATABASE("Labels.database"),
        TAG("Labels.tag"),
        OWNER("Labels.owner"),
        LOCATION("Labels.location"),
        VERSION("Labels.version");

        /**
         * Key of the label text for this choice, handed out unchanged by getI18nKey.
         */
        private final String i18nKey;

        GroupBy(String i18nKey) {
            this.i18nKey = i18nKey;
        }

        public String getI18nKey() {
            return i18nKey;
        }
    }

    /**
     * The figure the explorer charts.
     */
    public enum ViewBy {
        DATA_SIZE,
        LOG_SIZE,
        DATABASE_COUNT
    }

    /**
     * @param groupBy what to list
     * @param filters the values to select by, per filter type; none for all managed instances
     * @return one result per instance, database or group; instances and groups can be drilled into
     */
    public static List<SQLelementsQueryResult> getQueryResults(GroupBy groupBy, Map<FilterTypes, List<String>> filters) throws RestException {
        // A null map yields an empty filter, whose empty lists select every instance.
        AggregatedFilter filter = getAggregatedFilter(filters);
        // A new client per query; nothing is cached across calls.
        SQLelementsRestClient client = new SQLelementsRestClient();
        List<SQLelementsQueryResult> results = new ArrayList<SQLelementsQueryResult>();
        switch (groupBy) {
            case INSTANCE:
                FilteredInstancesContainer instances = client.getFilteredInstances(filter);
                // A null answer or a missing list gives an empty result list rather than an error,
                // so callers never get null back.
                if (instances != null && instances.getInstances() != null) {
                    for (FilteredInstance instance : instances.getInstances()) {
                        results.add(toResult(instance));
                    }
                }
                break;
            case DATABASE:
                FilteredInstanceDatabasesContainer databases = client.getFilteredInstanceDatabases(filter);
                if (databases != null && databases.getDatabases() != null) {
                    for (FilteredInstanceDatabase database : databases.getDatabases()) {
                        results.add(toResult(database));
                    }
                }
                break;
            default:
                // Only aggregate queries carry GroupBy. It is the enum constant's name, since
                // GroupBy does not override toString: LOCATION sends "LOCATION".
                filter.setGroupBy(groupBy.toString());
                AggregateFilteredInstancesContainer groups = client.getAggregateFilteredInstances(filter);
                if (groups != null && groups.getGroups() != null) {
                    for (AggregateFilteredInstances group : groups.getGroups()) {
                        results.add(toResult(group, groupBy));
                    }
                }
                break;
        }
        return results;
    }

    /**
     * Copies each map entry into the list of the matching filter field. Values are appended, not
     * replaced, and duplicates are kept: {TAGS: [a, b]} gives FilterTags [a, b] and leaves every
     * other list empty. A null value list makes addAll throw NullPointerException, and a null key
     * makes the switch throw. Keys without a case here are ignored.
     */
    private static AggregatedFilter getAggregatedFilter(Map<FilterTypes, List<String>> filters) {
        AggregatedFilter filter = new AggregatedFilter();
        if (filters == null) {
            return filter;
        }
        for (Map.Entry<FilterTypes, List<String>> values : filters.entrySet()) {
            switch (values.getKey()) {
                case TAGS:
                    filter.getFilterTags().addAll(values.getValue());
                    break;
                case OWNERS:
                    filter.getFilterOwners().addAll(values.getValue());
                    break;
                case LOCATIONS:
                    filter.getFilterLocations().addAll(values.getValue());
                    break;
                case INSTANCES:
                    filter.getFilterInstanceNames().addAll(values.getValue());
                    break;
                case VERSIONS:
                    filter.getFilterVersions().addAll(values.getValue());
                    break;
            }
        }
        return filter;
    }

    /**
     * An instance row uses the instance's id and name both as its own and as its instance fields,
     * so a drill-down or detail view can go by either. Sizes and counts are copied as they come,
     * and stay null when the service left them out.
     */
    private static SQLelementsQueryResult toResult(FilteredInstance instance) {
        SQLelementsQueryResult result = new SQLelementsQueryResult();
        result.setMainEntry(GroupBy.INSTANCE);
        result.setDrillable(true);
        result.setHasDetails(true);
        result.setId(instance.getId());
        result.setInstanceID(instance.getId());
        result.setName(instance.getName());
        result.setInstanceName(instance.getName());
        result.setSqlVersion(instance.getSqlVersion());
        result.setEnabled(instance.isEnabled());
        result.setInstanceState(instance.getInstanceState());
        result.setAvailability(instance.getAvailability());
        result.setResponseTime(instance.getResponseTime());
        result.setDatabaseCount(instance.getDatabaseCount());
        result.setTotalDataSize(instance.getTotalDataSize());
        result.setTotalLogSize(instance.getTotalLogSize());
        result.setTotalDatabaseSize(instance.getTotalDatabaseSize());
        result.setTransactionsPerSec(instance.getTransactionsPerSec());
        return result;
    }

    /**
     * A database row keeps the owning instance's id and name beside its own. It is not marked
     * drillable, and it carries per-database sizes instead of instance totals.
     */
    private static SQLelementsQueryResult toResult(FilteredInstanceDatabase database) {
        SQLelementsQueryResult result = new SQLelementsQueryResult();
        result.setMainEntry(GroupBy.DATABASE);
        result.setHasDetails(true);
        result.setId(database.getId());
        result.setName(database.getName());
        result.setInstanceID(database.getInstanceId());
        result.setInstanceName(database.getInstanceName());
        result.setEnabled(database.isEnabled());
        result.setAvailability(database.getAvailability());
        result.setDataSize(database.getDataSize());
        result.setLogSize(database.getLogSize());
        result.setDatabaseSize(database.getDatabaseSize());
        result.setTransactionsPerSec(database.getTransactionsPerSec());
        return result;
    }

    /**
     * A group row carries only the group's name (the tag, owner, location or version) and its
     * totals, and no id is set. The GroupBy passed in marks what the name stands for: a group
     * named after an owner gets OWNER.
     */
    private static SQLelementsQueryResult toResult(AggregateFilteredInstances group, GroupBy groupBy) {
        SQLelementsQueryResult result = new SQLelementsQueryResult();
        result.setMainEntry(groupBy);
        result.setDrillable(true);
        result.setName(group.getName());
        result.setInstanceCount(group.getInstanceCount());
        result.setDatabaseCount(group.getDatabaseCount());
        result.setTotalDataSize(group.getTotalDataSize());
        result.setTotalLogSize(group.getTotalLogSize());
        result.setTotalDatabaseSize(group.getTotalDatabaseSize());
        result.setTotalTransactions(group.getTotalTransactions());
        return result;
    }
}
