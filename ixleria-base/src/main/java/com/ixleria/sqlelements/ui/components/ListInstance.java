/*
 * Turns one InstanceViewInstance returned by the service into a row model for an instance list,
 * holding display text beside typed sort keys for sortable columns. The constructor validates the
 * input, derives a status, and then computes every status-dependent string and sort key from that
 * status, so the status must be settled before those calls. The two-argument constructor reruns
 * them after replacing the status. The nested comparators each read one column's getter and hand
 * it, with both instance names, to Comparators.compareLogic, and the static constants wrap each
 * comparator in ascending and descending forms for reuse.
 */
package com.ixleria.sqlelements.ui.components;

import com.ixleria.common.Comparators;
import com.ixleria.common.InstanceStatus;
import com.ixleria.common.SQLVersion;
import com.ixleria.server.web.ELFunctions;
import com.ixleria.server.web.session.SessionUtil;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.helpers.InstanceHelper;

import java.util.Comparator;

/**
 * Rows are filled only by the constructors; apart from the action icon there are no setters, so a
 * row's values stay as computed at construction.
 */
public class ListInstance {

    /**
     * Copied from the service's non-null id; getInstanceDetailsUrl reads 0 as meaning there is no
     * details page.
     */
    private int id;
    private String name = "";
    private InstanceStatus status;
    private String responseTime = "";
    /**
     * Sort key for responseTime, computed from the raw response time and the status; the display
     * string beside it also depends on the status, so ResponseTimeComparator orders by this Long
     * instead of the text.
     */
    private Long responseTimeSortValue;
    private String sqlVersion = "";
    /**
     * Parsed from the raw SQL version (getSqlVersion), while sqlVersion shows getDispSqlVersion,
     * so the display and the sort key come from different service fields.
     */
    private SQLVersion sqlVersionSortValue;
    private String sqlEdition = "";
    private String sqlEditionSortValue = "";
    private String databaseCount = "";
    /**
     * Count and size keep the same split: the display text comes from getDatabaseCountOrSizeString
     * and the typed key from getSortValue, and both are fed the status.
     */
    private Integer databaseCountSortValue;
    private String databaseSizeMb = "";
    private Float databaseSizeMbSortValue;
    private String owner = "";
    private String location = "";
    private String clustered = "";
    private String clusteredSortValue = "";
    private String firstDiscovered = "";
    /**
     * Evaluated once per row at construction, giving every row the small gray-gear image until
     * setActionIconUrl replaces it.
     */
    private String actionIconUrl = ELFunctions.getImageURL("gray-gear", "small");
    private String hostName = "";
    private String hostDomain = "";
    /**
     * Unlike most fields, these four host fields have no empty-string default, but both
     * constructors assign them through getFormattedInstancePropertyString, so their value is
     * whatever that helper returns.
     */
    private String hostCpuName;
    private String hostPhysicalCores;
    private String hostLogicalCores;
    private String hostIsVirtual;

    /**
     * Each comparator class backs two constants. The first argument to getComparator is true for
     * the _ASC constant and false for the _DESC one. All are built once when the class loads and
     * can be shared between sorts.
     */
    public static final Comparator<ListInstance> NAME_COMPARATOR_ASC = Comparators.getComparator(true, new NameComparator());
    public static final Comparator<ListInstance> NAME_COMPARATOR_DESC = Comparators.getComparator(false, new NameComparator());
    public static final Comparator<ListInstance> STATUS_COMPARATOR_ASC = Comparators.getComparator(true, new StatusComparator());
    public static final Comparator<ListInstance> STATUS_COMPARATOR_DESC = Comparators.getComparator(false, new StatusComparator());
    public static final Comparator<ListInstance> RESPONSE_TIME_COMPARATOR_ASC = Comparators.getComparator(true, new ResponseTimeComparator());
    public static final Comparator<ListInstance> RESPONSE_TIME_COMPARATOR_DESC = Comparators.getComparator(false, new ResponseTimeComparator());
    public static final Comparator<ListInstance> VERSION_COMPARATOR_ASC = Comparators.getComparator(true, new VersionComparator());
    public static final Comparator<ListInstance> VERSION_COMPARATOR_DESC = Comparators.getComparator(false, new VersionComparator());
    public static final Comparator<ListInstance> EDITION_COMPARATOR_ASC = Comparators.getComparator(true, new EditionComparator());
    public static final Comparator<ListInstance> EDITION_COMPARATOR_DESC = Comparators.getComparator(false, new EditionComparator());
    public static final Comparator<ListInstance> NUMBER_OF_DBS_COMPARATOR_ASC = Comparators.getComparator(true, new NumberOfDBsComparator());
    public static final Comparator<ListInstance> NUMBER_OF_DBS_COMPARATOR_DESC = Comparators.getComparator(false, new NumberOfDBsComparator());
    public static final Comparator<ListInstance> SIZE_OF_DBS_COMPARATOR_ASC = Comparators.getComparator(true, new SizeOfDBsComparator());
    public static final Comparator<ListInstance> SIZE_OF_DBS_COMPARATOR_DESC = Comparators.getComparator(false, new SizeOfDBsComparator());
    public static final Comparator<ListInstance> OWNER_COMPARATOR_ASC = Comparators.getComparator(true, new OwnerComparator());
    public static final Comparator<ListInstance> OWNER_COMPARATOR_DESC = Comparators.getComparator(false, new OwnerComparator());
    public static final Comparator<ListInstance> LOCATION_COMPARATOR_ASC = Comparators.getComparator(true, new LocationComparator());
    public static final Comparator<ListInstance> LOCATION_COMPARATOR_DESC = Comparators.getComparator(false, new LocationComparator());
    public static final Comparator<ListInstance> CLUSTERED_COMPARATOR_ASC = Comparators.getComparator(true, new ClusteredComparator());
    public static final Comparator<ListInstance> CLUSTERED_COMPARATOR_DESC = Comparators.getComparator(false, new ClusteredComparator());
    public static final Comparator<ListInstance> DISCOVERED_COMPARATOR_ASC = Comparators.getComparator(true, new DiscoveredComparator());
    public static final Comparator<ListInstance> DISCOVERED_COMPARATOR_DESC = Comparators.getComparator(false, new DiscoveredComparator());
    public static final Comparator<ListInstance> HOST_NAME_COMPARATOR_ASC = Comparators.getComparator(true, new HostNameComparator());
    public static final Comparator<ListInstance> HOST_NAME_COMPARATOR_DESC = Comparators.getComparator(false, new HostNameComparator());
    public static final Comparator<ListInstance> HOST_CPU_NAME_COMPARATOR_ASC = Comparators.getComparator(true, new HostCpuNameComparator());
    public static final Comparator<ListInstance> HOST_CPU_NAME_COMPARATOR_DESC = Comparators.getComparator(false, new HostCpuNameComparator());
    public static final Comparator<ListInstance> HOST_LOGICAL_CORES_COMPARATOR_ASC = Comparators.getComparator(true, new HostLogicalCoresComparator());
    public static final Comparator<ListInstance> HOST_LOGICAL_CORES_COMPARATOR_DESC = Comparators.getComparator(false, new HostLogicalCoresComparator());
    public static final Comparator<ListInstance> HOST_PHYSICAL_CORES_COMPARATOR_ASC = Comparators.getComparator(true, new HostPhysicalCoresComparator());
    public static final Comparator<ListInstance> HOST_PHYSICAL_CORES_COMPARATOR_DESC = Comparators.getComparator(false, new HostPhysicalCoresComparator());
    public static final Comparator<ListInstance> HOST_IS_VIRTUAL_COMPARATOR_ASC = Comparators.getComparator(true, new HostIsVirtualComparator());
    public static final Comparator<ListInstance> HOST_IS_VIRTUAL_COMPARATOR_DESC = Comparators.getComparator(false, new HostIsVirtualComparator());

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a relative link only for a non-zero id, e.g. id 42 gives
     * "instanceDetails.zul?id=42", while id 0 gives an empty string instead of a link ending in
     * id=0.
     */
    public String getInstanceDetailsUrl() {
        if (id != 0) {
            return "instanceDetails.zul?id=" + id;
        } else {
            return "";
        }
    }

    /**
     * The icon path here and the label below both read the status field at call time, so they
     * follow a status set by either constructor; with no status each returns an empty string.
     */
    public String getStatusIconUrl() {
        if (status != null) {
            return ELFunctions.getImageURL(status.getIconURL(), "small");
        } else {
            return "";
        }
    }

    public String getStatusDescription() {
        if (status != null) {
            return ELFunctions.getLabel(status.getState());
        } else {
            return "";
        }
    }

    public InstanceStatus getStatus() {
        return status;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public Long getResponseTimeSortValue() {
        return responseTimeSortValue;
    }

    public String getSqlVersion() {
        return sqlVersion;
    }

    public SQLVersion getSqlVersionSortValue() {
        return sqlVersionSortValue;
    }

    public String getSqlEdition() {
        return sqlEdition;
    }

    public String getSqlEditionSortValue() {
        return sqlEditionSortValue;
    }

    public String getDatabaseCount() {
        return databaseCount;
    }

    public Integer getDatabaseCountSortValue() {
        return databaseCountSortValue;
    }

    public String getDatabaseSizeMb() {
        return databaseSizeMb;
    }

    public Float getDatabaseSizeMbSortValue() {
        return databaseSizeMbSortValue;
    }

    public String getOwner() {
        return owner;
    }

    public String getLocation() {
        return location;
    }

    public String getClustered() {
        return clustered;
    }

    public String getClusteredSortValue() {
        return clusteredSortValue;
    }

    public String getFirstDiscovered() {
        return firstDiscovered;
    }

    public String getActionIconUrl() {
        return actionIconUrl;
    }

    /**
     * The only setter, letting a caller swap the per-row action icon after construction.
     */
    public void setActionIconUrl(String actionIconUrl) {
        this.actionIconUrl = actionIconUrl;
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostDomain() {
        return hostDomain;
    }

    public String getHostCpuName() {
        return hostCpuName;
    }

    public String getHostPhysicalCores() {
        return hostPhysicalCores;
    }

    public String getHostLogicalCores() {
        return hostLogicalCores;
    }

    public String getHostIsVirtual() {
        return hostIsVirtual;
    }

    /**
     * Rejects a null instance, id or name with an InstanceException carrying a label key, so every
     * constructed row has a non-null name for NameComparator and for the name arguments the other
     * comparators pass.
     */
    public ListInstance(InstanceViewInstance instance) throws InstanceException {
        if (instance == null || instance.getId() == null || instance.getName() == null) {
            throw new InstanceException("Labels.sqlelements-service-returned-invalid-instance");
        }

        this.id = instance.getId();
        this.name = instance.getName();
        // Status is derived first, from the monitored and enabled flags plus the reported state;
        // each later status-dependent call reads this.status, so moving this line down would feed
        // them null.
        this.status = InstanceStatus.getInstanceStatus(instance.isMonitored(), instance.isEnabled(), instance.getInstanceState());
        this.responseTime = InstanceHelper.getResponseTimeString(this.status, instance.getResponseTime());
        this.responseTimeSortValue = InstanceHelper.getSortValue(instance.getResponseTime(), this.status);
        this.sqlVersion = InstanceHelper.getFormattedInstancePropertyString(instance.getDispSqlVersion());
        this.sqlVersionSortValue = InstanceHelper.getVersionSortValue(instance.getSqlVersion());
        this.sqlEdition = InstanceHelper.getFormattedInstancePropertyString(instance.getSqlEdition());
        this.sqlEditionSortValue = InstanceHelper.getSortValue(instance.getSqlEdition());
        this.databaseCount = InstanceHelper.getDatabaseCountOrSizeString(this.status, instance.getDatabaseCount());
        this.databaseCountSortValue = InstanceHelper.getSortValue(instance.getDatabaseCount(), this.getStatus());
        this.databaseSizeMb = InstanceHelper.getDatabaseCountOrSizeString(this.status, instance.getDatabaseSizeMb());
        this.databaseSizeMbSortValue = InstanceHelper.getSortValue(instance.getDatabaseSizeMb(), this.status);
        // Owner and location are copied only when non-null, so a missing value leaves the
        // empty-string default rather than null, both for display and for OwnerComparator and
        // LocationComparator.
        if (instance.getOwner() != null) {
            this.owner = instance.getOwner();
        }
        if (instance.getLocation() != null) {
            this.location = instance.getLocation();
        }
        this.clustered = InstanceHelper.getClusteredString(this.status, instance.isClustered());
        this.clusteredSortValue = InstanceHelper.getSortValue(instance.isClustered(), this.status);
        // The first-discovered date becomes text in the session's selected locale;
        // DiscoveredComparator compares this text, so that column's order follows the formatted
        // string.
        this.firstDiscovered = InstanceHelper.getFirstDiscoveredString(instance.getFirstDiscovered(), SessionUtil.getSelectedLocale());
        this.hostName = InstanceHelper.getFormattedInstancePropertyString(instance.getHostName());
        this.hostDomain = InstanceHelper.getFormattedInstancePropertyString(instance.getHostDomain());
        this.hostCpuName = InstanceHelper.getFormattedInstancePropertyString(instance.getHostCpuName());
        this.hostLogicalCores = InstanceHelper.getFormattedInstancePropertyString(instance.getHostLogicalCores());
        this.hostPhysicalCores = InstanceHelper.getFormattedInstancePropertyString(instance.getHostPhysicalCores());
        this.hostIsVirtual = InstanceHelper.getFormattedInstancePropertyString(instance.isHostVirtual());
    }

    /**
     * Builds the row as the one-argument constructor does, then replaces the derived status with
     * the caller's.
     */
    public ListInstance(InstanceViewInstance instance, InstanceStatus status) throws InstanceException {
        // Java requires this(instance) to come first; it validates the input and computes
        // everything with the derived status, and the lines below then overwrite part of that.
        this(instance);
        this.status = status;
        // Only the status-dependent pairs (response time, database count and size, clustered) are
        // recomputed; the other values do not take the status and keep what the first constructor
        // set. A status-dependent field added there must also be recomputed here, or it would
        // reflect the derived status instead of the given one.
        this.responseTime = InstanceHelper.getResponseTimeString(this.status, instance.getResponseTime());
        this.responseTimeSortValue = InstanceHelper.getSortValue(instance.getResponseTime(), this.status);
        this.databaseCount = InstanceHelper.getDatabaseCountOrSizeString(this.status, instance.getDatabaseCount());
        this.databaseCountSortValue = InstanceHelper.getSortValue(instance.getDatabaseCount(), this.status);
        this.databaseSizeMb = InstanceHelper.getDatabaseCountOrSizeString(this.status, instance.getDatabaseSizeMb());
        this.databaseSizeMbSortValue = InstanceHelper.getSortValue(instance.getDatabaseSizeMb(), this.status);
        this.clustered = InstanceHelper.getClusteredString(this.status, instance.isClustered());
        this.clusteredSortValue = InstanceHelper.getSortValue(instance.isClustered(), this.status);
    }

    /**
     * Hands the formatted host-virtual strings to compareLogic, since the host fields have no
     * separate sort key; the two instance names are passed as well.
     */
    public static class HostIsVirtualComparator implements Comparator<ListInstance> {

        @Override
        public int compare(ListInstance o1, ListInstance o2) {
            // Returns 0 when either row is null, so a null row compares as equal to any other; the
            // same guard appears in every comparator below.
            if (o1 != null && o2 != null) {
                return Comparators.compareLogic(o1.getHostIsVirtual(), o2.getHostIsVirtual(), o1.getName(), o2.getName());

            }
            return 0;
        }

    }

    /**
     * Core counts are held as formatted strings, so this passes text to compareLogic, not numeric
     * values; HostLogicalCoresComparator below does the same.
     */
    public static class HostPhysicalCoresComparator implements Comparator<ListInstance> {

        @Override
        public int compare(ListInstance o1, ListInstance o2) {
            if (o1 != null && o2 != null) {
                return Comparators.compareLogic(o1.getHostPhysicalCores(), o2.getHostPhysicalCores(), o1.getName(), o2.getName());

            }
            return 0;
        }

    }

    public static class HostLogicalCoresComparator implements Comparator<ListInstance> {

        @Override
        public int compare(ListInstance o1, ListInstance o2) {
            if (o1 != null && o2 != null) {
                return Comparators.compareLogic(o1.getHostLogicalCores(), o2.getHostLogicalCores(), o1.getName(), o2.getName());

            }
            return 0;
        }

    }

    public static class HostCpuNameComparator implements Comparator<ListInstance> {

        @Override
        public int compare(ListInstance o1, ListInstance o2) {
            if (o1 != null && o2 != null) {
                return Comparators.compareLogic(o1.getHostCpuName(), o2.getHostCpuName(), o1.getName(), o2.getName());

            }
            return 0;
        }

    }

    public static class HostNameComparator implements Comparator<ListInstance> {

        @Override
        public int compare(ListInstance o1, ListInstance o2) {
            if (o1 != null && o2 != null) {
                return Comparators.compareLogic(o1.getHostName(), o2.getHostName(), o1.getName(), o2.getName());

            }
            return 0;
        }

    }

    /**
     * Compares the locale-formatted discovery text, not a date value.
     */
    public static class DiscoveredComparator implements Comparator<ListInstance> {

        @Override
        public int compare(ListInstance o1, ListInstance o2) {
            if (o1 != null && o2 != null) {
                return Comparators.compareLogic(o1.getFirstDiscovered(), o2.getFirstDiscovered(), o1.getName(), o2.getName());

            }
            return 0;
        }

    }

    /**
     * Uses clusteredSortValue rather than the display text from getClusteredString.
     */
    public static class ClusteredComparator implements Comparator<ListInstance> {

        @Override
        public int compare(ListInstance o1, ListInstance o2) {
            if (o1 != null && o2 != null) {
                return Comparators.compareLogic(o1.getClusteredSortValue(), o2.getClusteredSortValue(), o1.getName(), o2.getName());

            }
            return 0;
        }

    }

    public static class LocationComparator implements Comparator<ListInstance> {

        @Override
        public int compare(ListInstance o1, ListInstance o2) {
            if (o1 != null && o2 != null) {
                return Comparators.compareLogic(o1.getLocation(), o2.getLocation(), o1.getName(), o2.getName());

            }
            return 0;
        }

    }

    public static class OwnerComparator implements Comparator<ListInstance> {

        @Override
        public int compare(ListInstance o1, ListInstance o2) {
            if (o1 != null && o2 != null) {
                return Comparators.compareLogic(o1.getOwner(), o2.getOwner(), o1.getName(), o2.getName());

            }
            return 0;
        }

    }

    /**
     * Orders by the Float size key rather than the display string.
     */
    public static class SizeOfDBsComparator implements Comparator<ListInstance> {

        @Override
        public int compare(ListInstance o1, ListInstance o2) {
            if (o1 != null && o2 != null) {
                return Comparators.compareLogic(o1.getDatabaseSizeMbSortValue(), o2.getDatabaseSizeMbSortValue(), o1.getName(), o2.getName());

            }
            return 0;
        }

    }

    /**
     * Orders by the Integer count key rather than the display string.
     */
    public static class NumberOfDBsComparator implements Comparator<ListInstance> {

        @Override
        public int compare(ListInstance o1, ListInstance o2) {
            if (o1 != null && o2 != null) {
                return Comparators.compareLogic(o1.getDatabaseCountSortValue(), o2.getDatabaseCountSortValue(), o1.getName(), o2.getName());

            }
            return 0;
        }

    }

    /**
     * Uses the edition sort value that getSortValue derives from the raw edition, not the
     * formatted display text.
     */
    public static class EditionComparator implements Comparator<ListInstance> {

        @Override
        public int compare(ListInstance o1, ListInstance o2) {
            if (o1 != null && o2 != null) {
                return Comparators.compareLogic(o1.getSqlEditionSortValue(), o2.getSqlEditionSortValue(), o1.getName(), o2.getName());

            }
            return 0;
        }

    }

    /**
     * Orders by the SQLVersion object parsed from the raw version, not by the displayed version
     * string.
     */
    public static class VersionComparator implements Comparator<ListInstance> {

        @Override
        public int compare(ListInstance o1, ListInstance o2) {
            if (o1 != null && o2 != null) {
                return Comparators.compareLogic(o1.getSqlVersionSortValue(), o2.getSqlVersionSortValue(), o1.getName(), o2.getName());

            }
            return 0;
        }

    }

    public static class ResponseTimeComparator implements Comparator<ListInstance> {

        @Override
        public int compare(ListInstance o1, ListInstance o2) {
            if (o1 != null && o2 != null) {
                return Comparators.compareLogic(o1.getResponseTimeSortValue(), o2.getResponseTimeSortValue(), o1.getName(), o2.getName());
            }
            return 0;
        }

    }

    /**
     * Rows built with the two-argument constructor are ordered here by the caller's status, not
     * the derived one.
     */
    public static class StatusComparator implements Comparator<ListInstance> {

        @Override
        public int compare(ListInstance o1, ListInstance o2) {
            if (o1 != null && o2 != null) {
                // Unlike the other comparators, this one dereferences the status object itself to
                // get its sort value.
                return Comparators.compareLogic(o1.getStatus().getSortValue(), o2.getStatus().getSortValue(), o1.getName(), o2.getName());
            }
            return 0;
        }

    }

    public static class NameComparator implements Comparator<ListInstance> {

        @Override
        public int compare(ListInstance o1, ListInstance o2) {
            if (o1 != null && o2 != null) {
                // Compares names alone with the two-argument compareLogic, as the names are what
                // the other comparators pass as their extra arguments.
                return Comparators.compareLogic(o1.getName(), o2.getName());
            }
            return 0;
        }

    }

}
