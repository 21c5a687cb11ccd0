/*
 * Holds one row of a database top list, read from the service's JSON: name, owning instance, size
 * in MB and transactions per second. Values are read-only, unknown properties are ignored, and
 * numbers missing from the JSON stay 0.
 */
package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A database of a top list (largest, most active, fastest growing).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Database {

    @JsonProperty("Name")
    private String name;
    @JsonProperty("InstanceName")
    private String instanceName;
    @JsonProperty("SizeMB")
    private double sizeMB;
    @JsonProperty("TransactionsPerSec")
    private long transactionsPerSec;

    public String getName() {
        return name;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public double getSizeMB() {
        return sizeMB;
    }

    public long getTransactionsPerSec() {
        return transactionsPerSec;
    }
}
