/*
 * Builds one row of the instance list view from an InstanceViewInstance, plus the comparators that
 * sort such rows by column. The constructor checks the source record and derives an
 * InstanceStatus. It then fills paired fields through InstanceHelper: a formatted string for
 * display and a separate typed sort value, so that ordering never rests on the display text. The
 * second constructor first runs the base one, then replaces the status and recomputes only the
 * columns that take status as input. Each nested comparator compares one column and passes a
 * second pair (name or status) to Comparators.compareLogic. The static _ASC/_DESC constants wrap
 * each comparator with a direction flag.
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
import java.util.Date;

/**
 * List view instance object
 */
public class ListInstance {

    /**
     * Set from the source's non-null id in the constructor; a value of 0 makes
     * getInstanceDetailsUrl return an empty link.
     */
    private int id;
    /**
     * String columns start as "" so their getters return empty text rather than null when the
     * constructor leaves them untouched, as with owner and location when the source gives null.
     */
    private String name = "";
    /**
     * Drives the icon, the description and every status-dependent display string and sort value;
     * the second constructor may replace it after the base constructor has used it.
     */
    private InstanceStatus status;
    private String responseTime = "";
    /**
     * Typed sort key kept beside the display text in responseTime; the response-time comparator
     * reads this, not the string.
     */
    private Long responseTimeSortValue;
    private String sqlVersion = "";
    /**
     * Version object used for ordering; it comes from getSqlVersion, while the displayed
     * sqlVersion comes from getDispSqlVersion.
     */
    private SQLVersion sqlVersionSortValue;
    private String sqlEdition = "";
    private String sqlEditionSortValue = "";
    private String databaseCount = "";
    private Integer databaseCountSortValue;
    private String databaseSizeMb = "";
    private Float databaseSizeMbSortValue;
    private String owner = "";
    private String location = "";
    private String clustered = "";
    private String clusteredSortValue = "";
    private String firstDiscovered = "";
    private Date firstDiscoveredSortValue;
    /**
     * Evaluated once per row at construction through ELFunctions; setActionIconUrl is the only way
     * to change it afterwards.
     */
    private String actionIconUrl = ELFunctions.getImageURL("gray-gear", "small");
    private String hostName = "";
    private String hostDomain = "";
    /**
     * Unlike the fields above these have no "" default; they always hold whatever
     * getFormattedInstancePropertyString returns.
     */
    private String hostCpuName;
    private String hostPhysicalCores;
    private String hostLogicalCores;
    private String hostIsVirtual;
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInstanceDetailsUrl() {
        // Builds a relative link only for a non-zero id, e.g. id 42 gives
        // "instanceDetails.zul?id=42" and id 0 gives "".
        return id != 0 ? "instanceDetails.zul?id=" + id : "";
    }

    public String getStatusIconUrl() {
        // A null status yields "" instead of an image URL; otherwise the status's icon name is
        // resolved at the "small" size.
        return status != null? ELFunctions.getImageURL(status.getIconURL(), "small") : "";
    }

    public String getStatusDescription() {
        // Looks up a localized label using the status state as the key; a null status gives "".
        return status != null? ELFunctions.getLabel(status.getState()) : "";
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

    public Date getFirstDiscoveredSortValue() {
        return firstDiscoveredSortValue;
    }

    public String getActionIconUrl() {
        return actionIconUrl;
    }

    /**
     * The only setter, so callers can swap the action icon per row after construction; every other
     * field is fixed once the constructors finish.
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
	 * Maps one service record to display-ready fields; throws InstanceException carrying a label
	 * key when the record is unusable.
	 */
	public ListInstance(InstanceViewInstance instance) throws InstanceException {
        // Rejecting a null id here comes before the unboxing assignment below; without this check
        // that assignment would fail with a NullPointerException instead of the descriptive
        // exception.
        if (instance == null || instance.getId() == null || instance.getName() == null) {
            throw new InstanceException("Labels.sqlelements-service-returned-invalid-instance");
        }

        this.id = instance.getId();
        this.name = instance.getName();

        // Status must be derived before the steps that follow, because most helper calls below
        // take it as input.
        this.status = InstanceStatus.getInstanceStatus(instance.isMonitored(), instance.isEnabled(), instance.getInstanceState());

        // Response time
        this.responseTime = InstanceHelper.getResponseTimeString(status, instance.getResponseTime());
        // The sort value also receives the status, so two rows with the same raw response time can
        // get different keys depending on status.
        this.responseTimeSortValue = InstanceHelper.getSortValue(instance.getResponseTime(), status);

        // Display text and sort value come from different source fields: the display version
        // string versus the version used for ordering.
        this.sqlVersion = InstanceHelper.getFormattedInstancePropertyString(instance.getDispSqlVersion());
        this.sqlVersionSortValue = InstanceHelper.getVersionSortValue(instance.getSqlVersion());

        this.sqlEdition = InstanceHelper.getFormattedInstancePropertyString(instance.getSqlEdition());
        this.sqlEditionSortValue = InstanceHelper.getSortValue(instance.getSqlEdition());

        this.databaseCount = InstanceHelper.getDatabaseCountOrSizeString(status, instance.getDatabaseCount());
        // getStatus() returns the same field as status, assigned above.
        this.databaseCountSortValue = InstanceHelper.getSortValue(instance.getDatabaseCount(), getStatus());

        this.databaseSizeMb = InstanceHelper.getDatabaseSizeString(status, instance.getDatabaseSizeMb());
        this.databaseSizeMbSortValue = InstanceHelper.getSortValue(instance.getDatabaseSizeMb(), status);

        // Null owner keeps the "" default so the column and OwnerComparator never see null.
        if (instance.getOwner() != null) {
            this.owner = instance.getOwner();
        }

        if (instance.getLocation() != null) {
            this.location = instance.getLocation();
        }

        this.clustered = InstanceHelper.getClusteredString(status, instance.isClustered());
        this.clusteredSortValue = InstanceHelper.getSortValue(instance.isClustered(), status);

        // The date text is formatted with the session's selected locale as of construction; rows
        // built earlier keep their old formatting if the locale later changes.
        this.firstDiscovered = InstanceHelper.getFirstDiscoveredString(instance.getFirstDiscovered(), SessionUtil.getSelectedLocale());
        // The raw Date is kept unformatted for sorting and is null whenever the source date is
        // null.
        this.firstDiscoveredSortValue = instance.getFirstDiscovered();

        this.hostName = InstanceHelper.getFormattedInstancePropertyString(instance.getHostName());
        this.hostDomain = InstanceHelper.getFormattedInstancePropertyString(instance.getHostDomain());

        this.hostCpuName = InstanceHelper.getFormattedInstancePropertyString(instance.getHostCpuName());
        // Core counts are stored as formatted strings, so they are both displayed and sorted as
        // text.
        this.hostLogicalCores = InstanceHelper.getFormattedInstancePropertyString(instance.getHostLogicalCores());
        this.hostPhysicalCores = InstanceHelper.getFormattedInstancePropertyString(instance.getHostPhysicalCores());
        this.hostIsVirtual = InstanceHelper.getFormattedInstancePropertyString(instance.isHostVirtual());
    }

    /**
     * Uses a caller-supplied status in place of the derived one; status may be any value the
     * caller passes, including null.
     */
    public ListInstance(InstanceViewInstance instance, InstanceStatus status) throws InstanceException {
        // The base constructor must run first: it validates the source and fills every non-status
        // column, which this constructor does not recompute.
        this(instance);
        this.status = status;

        // Recomputes each field whose helper took the derived status. Left alone they would still
        // reflect the status computed in the base constructor, not the one passed in. Version,
        // edition, owner, location, dates and host fields do not depend on status, so they are not
        // repeated.
        this.responseTime = InstanceHelper.getResponseTimeString(status, instance.getResponseTime());
        this.responseTimeSortValue = InstanceHelper.getSortValue(instance.getResponseTime(), status);
        this.databaseCount = InstanceHelper.getDatabaseCountOrSizeString(status, instance.getDatabaseCount());
        this.databaseCountSortValue = InstanceHelper.getSortValue(instance.getDatabaseCount(), status);
        this.databaseSizeMb = InstanceHelper.getDatabaseSizeString(status, instance.getDatabaseSizeMb());
        this.databaseSizeMbSortValue = InstanceHelper.getSortValue(instance.getDatabaseSizeMb(), status);
        this.clustered = InstanceHelper.getClusteredString(status, instance.isClustered());
        this.clusteredSortValue = InstanceHelper.getSortValue(instance.isClustered(), status);
    }

    //Comparators
    public static final Comparator<ListInstance> NAME_COMPARATOR_ASC = Comparators.getComparator(true, new NameComparator());
    /**
     * The constants come in pairs per column, each pair built from a fresh comparator instance;
     * true is passed for the _ASC constant and false for _DESC.
     */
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
    public static final Comparator<ListInstance> OWNER_COMPARATOR_ASC= Comparators.getComparator(true, new OwnerComparator());
    public static final Comparator<ListInstance> OWNER_COMPARATOR_DESC = Comparators.getComparator(false, new OwnerComparator());
    public static final Comparator<ListInstance> LOCATION_COMPARATOR_ASC = Comparators.getComparator(true, new LocationComparator());
    public static final Comparator<ListInstance> LOCATION_COMPARATOR_DESC = Comparators.getComparator(false, new LocationComparator());
    public static final Comparator<ListInstance> CLUSTERED_COMPARATOR_ASC = Comparators.getComparator(true, new ClusteredComparator());
    public static final Comparator<ListInstance> CLUSTERED_COMPARATOR_DESC = Comparators.getComparator(false, new ClusteredComparator());
    public static final Comparator<ListInstance> DISCOVERED_COMPARATOR_ASC = Comparators.getComparator(true, new DiscoveredComparator());
    public static final Comparator<ListInstance> DISCOVERED_COMPARATOR_DESC = Comparators.getComparator(false, new DiscoveredComparator());
    public static final Comparator<ListInstance> HOST_NAME_COMPARATOR_ASC = Comparators.getComparator(true, new HostNameComparator());
    public static final Comparator<ListInstance> HOST_NAME_COMPARATOR_DESC = Comparators.getComparator(false, new HostNameComparator());

	/**
	 * Host hardware columns follow the same ascending/descending pairing as the columns above.
	 */
	public static final Comparator<ListInstance> HOST_CPU_NAME_COMPARATOR_ASC = Comparators.getComparator(true, new HostCpuNameComparator());
	public static final Comparator<ListInstance> HOST_CPU_NAME_COMPARATOR_DESC = Comparators.getComparator(false, new HostCpuNameComparator());
	public static final Comparator<ListInstance> HOST_LOGICAL_CORES_COMPARATOR_ASC = Comparators.getComparator(true, new HostLogicalCoresComparator());
	public static final Comparator<ListInstance> HOST_LOGICAL_CORES_COMPARATOR_DESC = Comparators.getComparator(false, new HostLogicalCoresComparator());
	public static final Comparator<ListInstance> HOST_PHYSICAL_CORES_COMPARATOR_ASC = Comparators.getComparator(true, new HostPhysicalCoresComparator());
	public static final Comparator<ListInstance> HOST_PHYSICAL_CORES_COMPARATOR_DESC = Comparators.getComparator(false, new HostPhysicalCoresComparator());
	public static final Comparator<ListInstance> HOST_IS_VIRTUAL_COMPARATOR_ASC = Comparators.getComparator(true, new HostIsVirtualComparator());
	public static final Comparator<ListInstance> HOST_IS_VIRTUAL_COMPARATOR_DESC = Comparators.getComparator(false, new HostIsVirtualComparator());

    /**
     * Orders rows by instance name only. A null row on either side returns 0 and counts as equal
     * to anything.
     */
    public static class NameComparator implements Comparator<ListInstance> {
        @Override
        public int compare(ListInstance instance1, ListInstance instance2) {
            // The same null check opens every comparator below, so none of them dereferences a
            // null row.
            if (instance1 == null || instance2 == null) {
                return 0;
            }
            return Comparators.compareLogic(instance1.getName(), instance2.getName());
        }
    }

    /**
     * Orders by the status sort value with the instance name as the second pair; it reads
     * getStatus() on both rows directly.
     */
    public static class StatusComparator implements Comparator<ListInstance> {
        @Override
        public int compare(ListInstance instance1, ListInstance instance2) {
            if (instance1 == null || instance2 == null) {
                return 0;
            }
            // Note - this will _always_ prioritize the instance statuses over everything else.
            return Comparators.compareLogic(instance1.getStatus().getSortValue(), instance2.getStatus().getSortValue(),
                                            instance1.getName(), instance2.getName());
        }
    }

    /**
     * Compares the Long response-time sort keys, with the status objects as the second pair.
     */
    public static class ResponseTimeComparator implements Comparator<ListInstance> {
        @Override
        public int compare(ListInstance instance1, ListInstance instance2) {
            if (instance1 == null || instance2 == null) {
                return 0;
            }
            // Null sort values reach compareLogic unchanged; no defaulting happens here.
            return Comparators.compareLogic(instance1.getResponseTimeSortValue(), instance2.getResponseTimeSortValue(),
                                            instance1.getStatus(), instance2.getStatus());
        }
    }

    /**
     * Uses the SQLVersion sort object rather than the display string, so order follows that object
     * instead of the text shown.
     */
    public static class VersionComparator implements Comparator<ListInstance> {
        @Override
        public int compare(ListInstance instance1, ListInstance instance2) {
            if (instance1 == null || instance2 == null) {
                return 0;
            }
            return Comparators.compareLogic(instance1.getSqlVersionSortValue(), instance2.getSqlVersionSortValue(),
                                            instance1.getName(), instance2.getName());
        }
    }

    /**
     * Compares the edition sort value computed by InstanceHelper, with names as the second pair.
     */
    public static class EditionComparator implements Comparator<ListInstance> {
        @Override
        public int compare(ListInstance instance1, ListInstance instance2) {
            if (instance1 == null || instance2 == null) {
                return 0;
            }
            return Comparators.compareLogic(instance1.getSqlEditionSortValue(), instance2.getSqlEditionSortValue(),
                                            instance1.getName(), instance2.getName());
        }
    }

    /**
     * Compares the Integer database-count keys, with statuses as the second pair.
     */
    public static class NumberOfDBsComparator implements Comparator<ListInstance> {
        @Override
        public int compare(ListInstance instance1, ListInstance instance2) {
            if (instance1 == null || instance2 == null) {
                return 0;
            }
            return Comparators.compareLogic(instance1.getDatabaseCountSortValue(), instance2.getDatabaseCountSortValue(),
                                            instance1.getStatus(), instance2.getStatus());
        }
    }

    /**
     * Compares the Float size keys, with statuses as the second pair.
     */
    public static class SizeOfDBsComparator implements Comparator<ListInstance> {
        @Override
        public int compare(ListInstance instance1, ListInstance instance2) {
            if (instance1 == null || instance2 == null) {
                return 0;
            }
            return Comparators.compareLogic(instance1.getDatabaseSizeMbSortValue(), instance2.getDatabaseSizeMbSortValue(),
                                            instance1.getStatus(), instance2.getStatus());
        }
    }

    /**
     * No separate sort value exists for owner, so the display string (never null, "" by default)
     * is compared directly, with statuses as the second pair.
     */
    public static class OwnerComparator implements Comparator<ListInstance> {
        @Override
        public int compare(ListInstance instance1, ListInstance instance2) {
            if (instance1 == null || instance2 == null) {
                return 0;
            }
            return Comparators.compareLogic(instance1.getOwner(), instance2.getOwner(), instance1.getStatus(), instance2.getStatus());
        }
    }

    /**
     * Compares the location display strings, which default to "", with statuses as the second
     * pair.
     */
    public static class LocationComparator implements Comparator<ListInstance> {
        @Override
        public int compare(ListInstance instance1, ListInstance instance2) {
            if (instance1 == null || instance2 == null) {
                return 0;
            }
            return Comparators.compareLogic(instance1.getLocation(), instance2.getLocation(), instance1.getStatus(), instance2.getStatus());
        }
    }

    /**
     * Uses the clustered sort value rather than the display text, with names as the second pair.
     */
    public static class ClusteredComparator implements Comparator<ListInstance> {
        @Override
        public int compare(ListInstance instance1, ListInstance instance2) {
            if (instance1 == null || instance2 == null) {
                return 0;
            }
            return Comparators.compareLogic(instance1.getClusteredSortValue(), instance2.getClusteredSortValue(),
                                            instance1.getName(), instance2.getName());
        }
    }

    /**
     * Compares the raw first-discovered Date, which may be null, with names as the second pair.
     */
    public static class DiscoveredComparator implements Comparator<ListInstance> {
        @Override
        public int compare(ListInstance instance1, ListInstance instance2) {
            if (instance1 == null || instance2 == null) {
                return 0;
            }
            return Comparators.compareLogic(instance1.getFirstDiscoveredSortValue(), instance2.getFirstDiscoveredSortValue(),
                                            instance1.getName(), instance2.getName());
        }
    }

    /**
     * Compares the formatted host names, with instance names as the second pair.
     */
    public static class HostNameComparator implements Comparator<ListInstance> {
        @Override
        public int compare(ListInstance instance1, ListInstance instance2) {
            if (instance1 == null || instance2 == null) {
                return 0;
            }
            return Comparators.compareLogic(instance1.getHostName(), instance2.getHostName(),
                                            instance1.getName(), instance2.getName());
        }
    }

	/**
	 * Compares the formatted CPU name strings, with instance names as the second pair.
	 */
	public static class HostCpuNameComparator implements Comparator<ListInstance> {
		@Override
		public int compare(ListInstance instance1, ListInstance instance2) {
			if (instance1 == null || instance2 == null) {
				return 0;
			}
			return Comparators.compareLogic(instance1.getHostCpuName(), instance2.getHostCpuName(),
				instance1.getName(), instance2.getName());
		}
	}

	/**
	 * Logical core counts are compared as their formatted strings, since no numeric key is kept
	 * for them.
	 */
	public static class HostLogicalCoresComparator implements Comparator<ListInstance> {
		@Override
		public int compare(ListInstance instance1, ListInstance instance2) {
			if (instance1 == null || instance2 == null) {
				return 0;
			}
			return Comparators.compareLogic(instance1.getHostLogicalCores(), instance2.getHostLogicalCores(),
				instance1.getName(), instance2.getName());
		}
	}

	/**
	 * Physical core counts are likewise compared as formatted strings, with instance names as the
	 * second pair.
	 */
	public static class HostPhysicalCoresComparator implements Comparator<ListInstance> {
		@Override
		public int compare(ListInstance instance1, ListInstance instance2) {
			if (instance1 == null || instance2 == null) {
				return 0;
			}
			return Comparators.compareLogic(instance1.getHostPhysicalCores(), instance2.getHostPhysicalCores(),
				instance1.getName(), instance2.getName());
		}
	}

	/**
	 * Compares the formatted text of the virtual-host flag, with instance names as the second
	 * pair.
	 */
	public static class HostIsVirtualComparator implements Comparator<ListInstance> {
		@Override
		public int compare(ListInstance instance1, ListInstance instance2) {
			if (instance1 == null || instance2 == null) {
				return 0;
			}
			return Comparators.compareLogic(instance1.getHostIsVirtual(), instance2.getHostIsVirtual(),
				instance1.getName(), instance2.getName());
		}
	}

}
