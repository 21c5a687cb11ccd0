/*
 * Holds one SQL Server instance row read from JSON, with host details next to the instance's own
 * properties. Jackson fills the private fields through their @JsonProperty keys, and the getters
 * hand those values back unchanged. The only derived value is getStatus, which combines the
 * enabled flag and the numeric instance state through InstanceStatus. Every field is a wrapper
 * type, so a key missing from the JSON leaves its field null rather than at a primitive default
 * such as 0 or false.
 */
package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ixleria.common.InstanceStatus;
import com.ixleria.common.rest.DataContractDateDeserializer;

import java.util.Date;

/**
 * JSON keys with no matching property here are skipped instead of failing deserialization, so only
 * the listed keys are read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstanceViewInstance {

   @JsonProperty(value = "Id")
   private Integer id;
   /**
    * The JSON key SQLServerName feeds this field, which getName returns. Several keys differ from
    * DashboardInstance's, such as Id versus ID and IsEnabled versus Enabled.
    */
   @JsonProperty(value = "SQLServerName")
   private String name;
   @JsonProperty(value = "ResponseTime")
   private Long responseTime;
   @JsonProperty(value = "SqlVersion")
   private String sqlVersion;
   @JsonProperty(value = "DisplaySqlVersion")
   private String dispSqlVersion;
   @JsonProperty(value = "SqlEdition")
   private String sqlEdition;
   @JsonProperty(value = "DatabaseCount")
   private Integer databaseCount;
   @JsonProperty(value = "DatabaseSizeMB")
   private Float databaseSizeMB;
   @JsonProperty(value = "Owner")
   private String owner;
   @JsonProperty(value = "Location")
   private String location;
   /**
    * The three Date fields are read through DataContractDateDeserializer, not Jackson's default
    * date handling, so their JSON values must be in the form that deserializer accepts.
    */
   @JsonProperty(value = "FirstDiscovered")
   @JsonDeserialize(using = DataContractDateDeserializer.class)
   private Date firstDiscovered;
   @JsonProperty(value = "LastDiscovered")
   @JsonDeserialize(using = DataContractDateDeserializer.class)
   private Date lastDiscovered;
   @JsonProperty(value = "InstanceState")
   private Integer instanceState;
   @JsonProperty(value = "RegisteredDate")
   @JsonDeserialize(using = DataContractDateDeserializer.class)
   private Date registeredDate;
   @JsonProperty(value = "IsEnabled")
   private Boolean enabled;
   @JsonProperty(value = "IsMonitored")
   private Boolean monitored;
   @JsonProperty(value = "IsClustered")
   private Boolean clustered;
   @JsonProperty(value = "HostID")
   private Integer hostId;
   @JsonProperty(value = "HostName")
   private String hostName;
   @JsonProperty(value = "HostDomain")
   private String hostDomain;
   @JsonProperty(value = "HostCpuName")
   private String hostCpuName;
   @JsonProperty(value = "HostPhysicalCores")
   private Integer hostPhysicalCores;
   @JsonProperty(value = "HostLogicalCores")
   private Integer hostLogicalCores;
   @JsonProperty(value = "HostIsVirtual")
   private Boolean hostIsVirtual;

   public Integer getId() {
      return id;
   }

   public String getName() {
      return name;
   }

   public Long getResponseTime() {
      return responseTime;
   }

   public String getSqlVersion() {
      return sqlVersion;
   }

   public String getDispSqlVersion() {
      return dispSqlVersion;
   }

   public String getSqlEdition() {
      return sqlEdition;
   }

   public Integer getDatabaseCount() {
      return databaseCount;
   }

   public Float getDatabaseSizeMb() {
      return databaseSizeMB;
   }

   public String getOwner() {
      return owner;
   }

   public String getLocation() {
      return location;
   }

   public Date getFirstDiscovered() {
      return firstDiscovered;
   }

   public Date getLastDiscovered() {
      return lastDiscovered;
   }

   public Integer getInstanceState() {
      return instanceState;
   }

   public Date getRegisteredDate() {
      return registeredDate;
   }

   /**
    * Returns the stored wrapper, which is null when IsEnabled was absent, so callers that unbox it
    * must allow for null.
    */
   public Boolean isEnabled() {
      return enabled;
   }

   public Boolean isMonitored() {
      return monitored;
   }

   public Boolean isClustered() {
      return clustered;
   }

   public Integer getHostId() {
      return hostId;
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

   public Integer getHostPhysicalCores() {
      return hostPhysicalCores;
   }

   public Integer getHostLogicalCores() {
      return hostLogicalCores;
   }

   public Boolean isHostVirtual() {
      return hostIsVirtual;
   }

   /**
    * Always passes true as the first argument, as DashboardInstance.getStatus does, and hands the
    * boxed enabled flag and instance state to InstanceStatus.getInstanceStatus. The status is
    * worked out again on each call, not stored.
    */
   public InstanceStatus getStatus() {
      return InstanceStatus.getInstanceStatus(true, isEnabled(), getInstanceState());
   }

}
