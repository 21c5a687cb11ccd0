/*
 * Carries the instance details side bar as the service sends it, with Jackson binding
 * @JsonProperty keys, skipping unknown ones and no setters. The state is not stored: getStatus
 * derives it from the enabled flag and state code, always treating the instance as registered. The
 * last update time is parsed by DataContractDateDeserializer.
 */
package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ixleria.common.InstanceStatus;
import com.ixleria.common.rest.DataContractDateDeserializer;

import java.util.Date;

/**
 * What the side bar of the instance details page shows of an instance; sizes in MB, memory in
 * MB, -1 for an uptime or response time not known.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstanceOverview {

    /**
     * A full SQLelementsInstance is nested here, so owner, location and comments can be read both
     * from it and from the fields at this level.
     */
    @JsonProperty("Instance")
    private SQLelementsInstance instance;
    @JsonProperty("SqlServerName")
    private String sqlServerName;
    /**
     * A boxed Boolean, unlike the primitive in SQLelementsInstance, so a missing flag reaches
     * InstanceStatus as null rather than false.
     */
    @JsonProperty("IsEnabled")
    private Boolean enabled;
    /**
     * Boxed so an unsent state stays null and is passed to InstanceStatus that way.
     */
    @JsonProperty("InstanceState")
    private Integer instanceState;
    /**
     * Check uptimePercent and responseTime for -1 before display, or an unknown value shows as a
     * negative figure.
     */
    @JsonProperty("UptimePercent")
    private int uptimePercent;
    @JsonProperty("ResponseTime")
    private int responseTime;
    @JsonProperty("HealthRecommendationCount")
    private int healthRecommendationCount;
    @JsonProperty("DatabaseRecommendationCount")
    private int databaseRecommendationCount;
    @JsonProperty("DisplaySqlVersion")
    private String displaySqlVersion;
    @JsonProperty("SqlEdition")
    private String sqlEdition;
    /**
     * Held as long so large memory settings fit.
     */
    @JsonProperty("MaxServerMemory")
    private long maxServerMemory;
    @JsonProperty("MinServerMemory")
    private long minServerMemory;
    /**
     * Read this flag together with the active and passive server fields. If the service omits
     * those fields, the ids stay 0 and the names stay null.
     */
    @JsonProperty("IsClustered")
    private boolean clustered;
    @JsonProperty("ActiveServerID")
    private int activeServerId;
    @JsonProperty("ActiveServer")
    private String activeServer;
    @JsonProperty("PassiveServerID")
    private int passiveServerId;
    @JsonProperty("PassiveServer")
    private String passiveServer;
    @JsonProperty("DatabaseCount")
    private int databaseCount;
    @JsonProperty("TotalDataSizeMB")
    private double totalDataSizeMB;
    @JsonProperty("TotalLogSizeMB")
    private double totalLogSizeMB;
    @JsonProperty("Owner")
    private String owner;
    @JsonProperty("Location")
    private String location;
    @JsonProperty("Comments")
    private String comments;
    /**
     * Parsed with DataContractDateDeserializer instead of Jackson's default date handling.
     */
    @JsonProperty("LastUpdate")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    private Date lastUpdate;

    public SQLelementsInstance getInstance() {
        return instance;
    }

    public String getSqlServerName() {
        return sqlServerName;
    }

    /**
     * @return the state of the instance, DISABLED when it is not monitored
     */
    public InstanceStatus getStatus() {
        // Passes true as the registered flag, so only the enabled flag and state code decide the
        // result. SQLelementsInstance.getStatus passes its own registered field instead.
        return InstanceStatus.getInstanceStatus(true, enabled, instanceState);
    }

    public int getUptimePercent() {
        return uptimePercent;
    }

    public int getResponseTime() {
        return responseTime;
    }

    public int getHealthRecommendationCount() {
        return healthRecommendationCount;
    }

    public int getDatabaseRecommendationCount() {
        return databaseRecommendationCount;
    }

    public String getDisplaySqlVersion() {
        return displaySqlVersion;
    }

    public String getSqlEdition() {
        return sqlEdition;
    }

    public long getMaxServerMemory() {
        return maxServerMemory;
    }

    public long getMinServerMemory() {
        return minServerMemory;
    }

    public boolean isClustered() {
        return clustered;
    }

    public int getActiveServerID() {
        return activeServerId;
    }

    public String getActiveServer() {
        return activeServer;
    }

    public int getPassiveServerID() {
        return passiveServerId;
    }

    public String getPassiveServer() {
        return passiveServer;
    }

    public int getDatabaseCount() {
        return databaseCount;
    }

    public double getTotalDataSizeMB() {
        return totalDataSizeMB;
    }

    public double getTotalLogSizeMB() {
        return totalLogSizeMB;
    }

    public String getOwner() {
        return owner;
    }

    public String getLocation() {
        return location;
    }

    public String getComments() {
        return comments;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }
}
