/*
 * Holds one database's details, read only from the service's JSON. Both dates are parsed by
 * DataContractDateDeserializer instead of Jackson's default date handling. The recovery model
 * arrives as a numeric code and is kept in that raw form. It is turned into a RecoveryModel each
 * time it is read. Other fields pass through unchanged, and missing ones keep Java defaults (null
 * or 0).
 */
package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ixleria.common.RecoveryModel;
import com.ixleria.common.rest.DataContractDateDeserializer;

import java.util.Date;

/**
 * The details of one database, as the database details dialog shows them; sizes in MB.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DatabaseDetails {

    @JsonProperty("Id")
    private int id;
    @JsonProperty("Name")
    private String name;
    @JsonProperty("InstanceName")
    private String instanceName;
    @JsonProperty("Owner")
    private String owner;
    /**
     * The service's date text is turned into a Date by the custom deserializer; the value stays
     * null when the JSON has no CreateDate.
     */
    @JsonProperty("CreateDate")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    private Date createDate;
    /**
     * The raw code is stored rather than the enum, so the JSON can carry a plain number.
     */
    @JsonProperty("RecoveryModel")
    private byte recoveryModel;
    @JsonProperty("CompatibilityLevel")
    private int compatibilityLevel;
    @JsonProperty("Collation")
    private String collation;
    @JsonProperty("DataSizeMB")
    private double dataSizeMB;
    @JsonProperty("LogSizeMB")
    private double logSizeMB;
    /**
     * Null when the JSON has no LastBackupDate, for example when the service reports no backup
     * date for the database.
     */
    @JsonProperty("LastBackupDate")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    private Date lastBackupDate;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getOwner() {
        return owner;
    }

    public Date getCreateDate() {
        return createDate;
    }

    /**
     * The code is mapped on every call and the result is not stored; what an unknown code yields
     * depends on RecoveryModel.getRecoveryModel.
     */
    public RecoveryModel getRecoveryModel() {
        return RecoveryModel.getRecoveryModel(recoveryModel);
    }

    public int getCompatibilityLevel() {
        return compatibilityLevel;
    }

    public String getCollation() {
        return collation;
    }

    public double getDataSizeMB() {
        return dataSizeMB;
    }

    public double getLogSizeMB() {
        return logSizeMB;
    }

    public Date getLastBackupDate() {
        return lastBackupDate;
    }
}
