/*
 * Maps one database row of the service's JSON to read-only fields. Its display state is derived in
 * getStatus by passing the database's enabled flag and availability code to DatabaseStatus.
 */
package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixleria.common.DatabaseStatus;

/**
 * A database in the database list of the instance details page; sizes in MB.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstanceDetailsDatabase {

    @JsonProperty("Id")
    private int id;
    @JsonProperty("Name")
    private String name;
    @JsonProperty("DatabaseType")
    private String databaseType;
    @JsonProperty("Enabled")
    private boolean enabled;
    /**
     * Exposed on its own; getStatus ignores it and looks only at the database's own enabled flag.
     */
    @JsonProperty("InstanceEnabled")
    private boolean instanceEnabled;
    /**
     * Boxed so a missing availability stays null instead of becoming 0, and is passed to
     * DatabaseStatus that way.
     */
    @JsonProperty("Availability")
    private Integer availability;
    @JsonProperty("AlertCount")
    private int alertCount;
    /**
     * A float so fractional megabytes such as 12.5 are kept.
     */
    @JsonProperty("DataSizeMB")
    private float dataSizeMB;
    @JsonProperty("LogSizeMB")
    private float logSizeMB;
    @JsonProperty("TransactionsPerSec")
    private long transactionsPerSec;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDatabaseType() {
        return databaseType;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getInstanceEnabled() {
        return instanceEnabled;
    }

    public int getAlertCount() {
        return alertCount;
    }

    public float getDataSizeMB() {
        return dataSizeMB;
    }

    public float getLogSizeMB() {
        return logSizeMB;
    }

    public long getTransactionsPerSec() {
        return transactionsPerSec;
    }

    /**
     * @return the state of the database, DISABLED when it is not monitored
     */
    public DatabaseStatus getStatus() {
        return DatabaseStatus.getDatabaseStatus(enabled, availability);
    }
}
