/*
 * Holds the figures for the dashboard side bar as the service sends them. Jackson binds each
 * capitalized JSON key to a private field through @JsonProperty and drops any key it does not
 * know. With no setters, the getters are the only way to read the values, and Jackson is the only
 * thing that fills them.
 */
package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The figures of the dashboard side bar: the managed instances by state, the disabled and the newly
 * discovered ones, their servers, databases and sizes (bytes), the licences left (-1 = unlimited)
 * and the auto-registration setting.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnvironmentOverview {

    /**
     * A key missing from the JSON leaves its primitive field at 0 or false, so a zero here can
     * mean either none or not sent.
     */
    @JsonProperty("InstanceCount")
    private int instanceCount;
    @JsonProperty("InstanceUpCount")
    private int instanceUpCount;
    @JsonProperty("InstanceDownCount")
    private int instanceDownCount;
    @JsonProperty("CriticalInstanceCount")
    private int criticalInstanceCount;
    @JsonProperty("WarningInstanceCount")
    private int warningInstanceCount;
    @JsonProperty("DatabaseCount")
    private int databaseCount;
    /**
     * The byte totals are long because the sizes of many databases can pass the int limit of
     * 2,147,483,647 bytes (about 2 GB).
     */
    @JsonProperty("TotalDataSize")
    private long totalDataSize;
    @JsonProperty("TotalLogSize")
    private long totalLogSize;
    /**
     * Check for -1 before using this as a count; otherwise a test such as availableLicenses > 0
     * reads an unlimited licence as none left.
     */
    @JsonProperty("AvailableLicenses")
    private int availableLicenses;
    /**
     * Bound to the same JSON key that ProductConfiguration uses, but here it is only read.
     */
    @JsonProperty("AutoRegisterDiscoveredInstances")
    private boolean autoRegisterDiscoveredInstances;
    @JsonProperty("ServerCount")
    private int serverCount;
    @JsonProperty("DisabledInstanceCount")
    private int disabledInstanceCount;
    @JsonProperty("DiscoveredInstanceCount")
    private int discoveredInstanceCount;

    public int getInstanceCount() {
        return instanceCount;
    }

    public int getInstanceUpCount() {
        return instanceUpCount;
    }

    public int getInstanceDownCount() {
        return instanceDownCount;
    }

    public int getCriticalInstanceCount() {
        return criticalInstanceCount;
    }

    public int getWarningInstanceCount() {
        return warningInstanceCount;
    }

    public int getDatabaseCount() {
        return databaseCount;
    }

    public long getTotalDataSize() {
        return totalDataSize;
    }

    public long getTotalLogSize() {
        return totalLogSize;
    }

    public int getAvailableLicenses() {
        return availableLicenses;
    }

    public boolean getAutoRegisterDiscoveredInstances() {
        return autoRegisterDiscoveredInstances;
    }

    public int getServerCount() {
        return serverCount;
    }

    public int getDisabledInstanceCount() {
        return disabledInstanceCount;
    }

    public int getDiscoveredInstanceCount() {
        return discoveredInstanceCount;
    }
}
