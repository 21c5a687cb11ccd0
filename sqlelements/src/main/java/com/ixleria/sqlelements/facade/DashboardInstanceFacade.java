/*
 * Fetches the dashboard's instance list from the service and offers comparators to sort it by
 * name, status, response time, version, database count or database size. Each comparator other
 * than the name one compares its column's sort value first. Only when those values are equal does
 * it fall back to compareNames, so instances with equal values still come out in a fixed order.
 * The descending comparators reverse the whole ascending one. areInstancesRegistered asks the
 * service for instance counts and turns any failure into true.
 */
package com.ixleria.sqlelements.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;

/**
 * The instances of the dashboard list and the orders they can be sorted in: each column by its
 * sort value (instances without a value last), ties by name.
 */
public class DashboardInstanceFacade {

    /**
     * Used here by areInstancesRegistered to record a failed count request.
     */
    protected static final Logger logger = LoggerFactory.getLogger(DashboardInstanceFacade.class);

    public static final Comparator<DashboardInstance> DASHBOARD_INSTANCE_NAME_STRING_COMPARATOR_ASC = new Comparator<DashboardInstance>() {
        @Override
        public int compare(DashboardInstance i1, DashboardInstance i2) {
            // Name order alone; because compareNames lowercases both sides, "Alpha" and "alpha"
            // compare as equal.
            return compareNames(i1, i2);
        }
    };

    public static final Comparator<DashboardInstance> DASHBOARD_INSTANCE_STATUS_STRING_COMPARATOR_ASC = new Comparator<DashboardInstance>() {
        @Override
        public int compare(DashboardInstance i1, DashboardInstance i2) {
            // Status decides first; for example, two instances with equal status named "b" and "A"
            // fall through to the name and sort as "A", "b".
            int result = new CompareToBuilder().append(i1.getStatus().getSortValue(), i2.getStatus().getSortValue()).toComparison();
            return result != 0 ? result : compareNames(i1, i2);
        }
    };

    public static final Comparator<DashboardInstance> DASHBOARD_INSTANCE_RESPONSETIME_STRING_COMPARATOR_ASC = new Comparator<DashboardInstance>() {
        @Override
        public int compare(DashboardInstance i1, DashboardInstance i2) {
            // compareTo is called on i1's value itself, so getResponseTimeSortValue has to return
            // an object for every instance. The version, count and size comparators below follow
            // the same rule.
            int result = i1.getResponseTimeSortValue().compareTo(i2.getResponseTimeSortValue());
            return result != 0 ? result : compareNames(i1, i2);
        }
    };

    public static final Comparator<DashboardInstance> DASHBOARD_INSTANCE_VERSION_STRING_COMPARATOR_ASC = new Comparator<DashboardInstance>() {
        @Override
        public int compare(DashboardInstance i1, DashboardInstance i2) {
            int result = i1.getDisplayVersionSortValue().compareTo(i2.getDisplayVersionSortValue());
            return result != 0 ? result : compareNames(i1, i2);
        }
    };

    public static final Comparator<DashboardInstance> DASHBOARD_INSTANCE_DATABASE_COUNT_STRING_COMPARATOR_ASC = new Comparator<DashboardInstance>() {
        @Override
        public int compare(DashboardInstance i1, DashboardInstance i2) {
            int result = i1.getTotalDatabaseCountSortValue().compareTo(i2.getTotalDatabaseCountSortValue());
            return result != 0 ? result : compareNames(i1, i2);
        }
    };

    public static final Comparator<DashboardInstance> DASHBOARD_INSTANCE_DATABASE_SIZE_STRING_COMPARATOR_ASC = new Comparator<DashboardInstance>() {
        @Override
        public int compare(DashboardInstance i1, DashboardInstance i2) {
            int result = i1.getTotalDatabaseSizeMbSortValue().compareTo(i2.getTotalDatabaseSizeMbSortValue());
            return result != 0 ? result : compareNames(i1, i2);
        }
    };

    /**
     * reverseOrder flips the tie-break as well, so instances with equal values come out with names
     * from Z to A in every descending order.
     */
    public static final Comparator<DashboardInstance> DASHBOARD_INSTANCE_NAME_STRING_COMPARATOR_DESC = Collections.reverseOrder(DASHBOARD_INSTANCE_NAME_STRING_COMPARATOR_ASC);
    public static final Comparator<DashboardInstance> DASHBOARD_INSTANCE_STATUS_STRING_COMPARATOR_DESC = Collections.reverseOrder(DASHBOARD_INSTANCE_STATUS_STRING_COMPARATOR_ASC);
    public static final Comparator<DashboardInstance> DASHBOARD_INSTANCE_RESPONSETIME_STRING_COMPARATOR_DESC = Collections.reverseOrder(DASHBOARD_INSTANCE_RESPONSETIME_STRING_COMPARATOR_ASC);
    public static final Comparator<DashboardInstance> DASHBOARD_INSTANCE_VERSION_STRING_COMPARATOR_DESC = Collections.reverseOrder(DASHBOARD_INSTANCE_VERSION_STRING_COMPARATOR_ASC);
    public static final Comparator<DashboardInstance> DASHBOARD_INSTANCE_DATABASE_COUNT_STRING_COMPARATOR_DESC = Collections.reverseOrder(DASHBOARD_INSTANCE_DATABASE_COUNT_STRING_COMPARATOR_ASC);
    public static final Comparator<DashboardInstance> DASHBOARD_INSTANCE_DATABASE_SIZE_STRING_COMPARATOR_DESC = Collections.reverseOrder(DASHBOARD_INSTANCE_DATABASE_SIZE_STRING_COMPARATOR_ASC);

    /**
     * StringUtils.lowerCase returns null for a null name, and CompareToBuilder puts null before
     * any non-null value, so an unnamed instance sorts first in ascending order.
     */
    private static int compareNames(DashboardInstance i1, DashboardInstance i2) {
        return new CompareToBuilder().append(StringUtils.lowerCase(i1.getName()), StringUtils.lowerCase(i2.getName())).toComparison();
    }

    /**
     * Builds a new client for each call and returns the list as the client delivers it; nothing is
     * cached.
     */
    public static List<DashboardInstance> getDashboardInstances() throws RestException {
        return new SQLelementsRestClient().getDashboardInstances();
    }

    /**
     * @return whether any instance is registered; true when the service cannot tell, so that the
     *         welcome wizard is only offered to an empty installation
     */
    public static boolean areInstancesRegistered() {
        try {
            // Only the registered count is asked for, and only a count of zero gives false.
            return new SQLelementsRestClient().getSqlInstanceCounts().getRegistered() > 0;
        } catch (RestException e) {
            // Logged before the fallback to true, so the failure is still recorded even though the
            // caller sees no error.
            logger.error(e, "Messages.exception-occurred-getting-sql-instance-counts");
            return true;
        }
    }
}
