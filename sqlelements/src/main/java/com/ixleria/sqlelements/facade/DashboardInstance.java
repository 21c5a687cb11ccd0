package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ixleria.common.InstanceStatus;
import com.ixleria.common.rest.DataContractDateDeserializer;
import com.ixleria.sqlelements.helpers.InstanceHelper;

import java.util.Date;

/**
 * Keys in the JSON with no matching field are skipped instead of failing deserialization, so extra
 * properties in a response do not stop it being read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DashboardInstance {

	/**
	 * The quoted names must match the JSON keys exactly, including case; this class reads "ID"
	 * where InstanceViewInstance reads "Id". Primitive fields keep 0 or false when their key is
	 * missing.
	 */
	@JsonProperty(value = "ID")
	private int id;
	@JsonProperty(value = "Name")
	private String name;
	@JsonProperty(value = "Enabled")
	private boolean enabled;
	@JsonProperty(value = "ResponseTime")
	private long responseTime;
	@JsonProperty(value = "Availability")
	private int availability;
	/**
	 * Parsed by DataContractDateDeserializer rather than Jackson's default date handling.
	 */
	@JsonProperty(value = "AvailabilityDate")
	@JsonDeserialize(using = DataContractDateDeserializer.class)
	private Date availabilityDate;
	@JsonProperty(value = "TotalDatabaseCount")
	private int totalDatabaseCount;
	@JsonProperty(value = "TotalDatabasePageCount")
	private long totalDatabasePageCount;
	/**
	 * Boxed, unlike the other numbers here, so an absent or null key leaves it null rather than 0;
	 * the size string and sort value receive that null as is.
	 */
	@JsonProperty(value = "TotalDatabaseSizeMB")
	private Float totalDatabaseSizeMb;
	@JsonProperty(value = "SqlVersion")
	private String sqlVersion;
	@JsonProperty(value = "SqlEdition")
	private String sqlEdition;
	@JsonProperty(value = "DisplaySqlVersion")
	private String dispSqlVersion;
	@JsonProperty(value = "Owner")
	private String owner;
	@JsonProperty(value = "Location")
	private String location;
	@JsonProperty(value = "Clustered")
	private boolean clustered;
	@JsonProperty(value = "InstanceState")
	private int instanceState;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public long getResponseTime() {
		return responseTime;
	}

	public int getAvailability() {
		return availability;
	}

	public Date getAvailabilityDate() {
		return availabilityDate;
	}

	public int getTotalDatabaseCount() {
		return totalDatabaseCount;
	}

	public long getTotalDatabasePageCount() {
		return totalDatabasePageCount;
	}

	public Float getTotalDatabaseSizeMb() {
		return totalDatabaseSizeMb;
	}

	public String getSqlVersion() {
		return sqlVersion;
	}

	public String getSqlEdition() {
		return sqlEdition;
	}

	public String getDispSqlVersion() {
		return dispSqlVersion;
	}

	public String getOwner() {
		return owner;
	}

	public String getLocation() {
		return location;
	}

	public boolean isClustered() {
		return clustered;
	}

	public int getInstanceState() {
		return instanceState;
	}

	/**
	 * @return the status of the instance
	 */
	public InstanceStatus getStatus() {
		// The first argument is always true here, so the result varies only with enabled and
		// instanceState. Status is recomputed on every call, and each string and sort getter below
		// derives it afresh.
		return InstanceStatus.getInstanceStatus(true, isEnabled(), getInstanceState());
	}

	/**
	 * @return the response time
	 */
	public String getResponseTimeString() {
		return InstanceHelper.getResponseTimeString(getStatus(), getResponseTime());
	}

	/**
	 * @return the total number of DBs on the instance
	 */
	public String getTotalDatabaseCountString() {
		return InstanceHelper.getDatabaseCountOrSizeString(getStatus(), getTotalDatabaseCount());
	}

	/**
	 * @return the total size in MB of all the DBs on the instance
	 */
	public String getTotalDatabaseSizeMbString() {
		return InstanceHelper.getDatabaseSizeString(getStatus(), getTotalDatabaseSizeMb());
	}

	/**
	 * @return the version of SQL Server on the instance
	 */
	public String getDisplayVersionString() {
		// Version and edition formatting take no status, unlike the response time, count, size and
		// clustered strings.
		return InstanceHelper.getFormattedInstancePropertyString(getDispSqlVersion());
	}

	/**
	 * @return the description of the SQL Server edition running on the instance.
	 */
	public String getEditionString() {
		return InstanceHelper.getFormattedInstancePropertyString(getSqlEdition());
	}

	/**
	 * @return the clustered status of the instance
	 */
	public String getClusteredString() {
		return InstanceHelper.getClusteredString(getStatus(), isClustered());
	}

	/**
	 * @return the response time
	 */
	public Long getResponseTimeSortValue() {
		return InstanceHelper.getSortValue(getResponseTime(), getStatus());
	}

	/**
	 * @return the total number of DBs on the instance
	 */
	public Integer getTotalDatabaseCountSortValue() {
		return InstanceHelper.getSortValue(getTotalDatabaseCount(), getStatus());
	}

	/**
	 * @return the total size in MB for all the DBs on the instance
	 */
	public Float getTotalDatabaseSizeMbSortValue() {
		return InstanceHelper.getSortValue(getTotalDatabaseSizeMb(), getStatus());
	}

	/**
	 * @return the version of SQL Server on the instance
	 */
	public String getDisplayVersionSortValue() {
		return InstanceHelper.getSortValue(getDispSqlVersion());
	}

	/**
	 * @return the description of the SQL Server edition running on the instance.
	 */
	public String getEditionSortValue() {
		return InstanceHelper.getSortValue(getSqlEdition());
	}

	/**
	 * @return the clustered status of the instance
	 */
	public String getClusteredSortValue() {
		return InstanceHelper.getSortValue(isClustered(), getStatus());
	}
}
