/*
 * Maps the JSON answer of an instance explorer query. Jackson fills the Instances list with one
 * object per instance, matched by JSON name and skipping unknown properties, and
 * SQLelementsQueryFacade copies each object into a query result.
 */
package com.ixleria.sqlelements.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The answer of an explorer query by instance: the instances that pass the filter with their
 * figures (sizes in MB).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilteredInstancesContainer {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FilteredInstance {

        /**
         * The facade uses this both as the result's id and as its instance id.
         */
        @JsonProperty("Id")
        private Integer id;
        @JsonProperty("Name")
        private String name;
        @JsonProperty("SqlVersion")
        private String sqlVersion;
        /**
         * Primitive, so a missing IsEnabled reads as false, while every other figure is boxed and
         * stays null.
         */
        @JsonProperty("IsEnabled")
        private boolean enabled;
        /**
         * InstanceState, Availability and ResponseTime are passed through unchanged; nothing here
         * interprets their values.
         */
        @JsonProperty("InstanceState")
        private Integer instanceState;
        @JsonProperty("Availability")
        private Integer availability;
        @JsonProperty("ResponseTime")
        private Integer responseTime;
        /**
         * DatabaseCount and the Total sizes are taken as sent; no sum is formed on this side.
         */
        @JsonProperty("DatabaseCount")
        private Long databaseCount;
        @JsonProperty("TotalDataSize")
        private Float totalDataSize;
        @JsonProperty("TotalLogSize")
        private Float totalLogSize;
        @JsonProperty("TotalDatabaseSize")
        private Float totalDatabaseSize;
        @JsonProperty("TransactionsPerSec")
        private Long transactionsPerSec;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSqlVersion() {
            return sqlVersion;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Integer getInstanceState() {
            return instanceState;
        }

        public Integer getAvailability() {
            return availability;
        }

        public Integer getResponseTime() {
            return responseTime;
        }

        public Long getDatabaseCount() {
            return databaseCount;
        }

        public Float getTotalDataSize() {
            return totalDataSize;
        }

        public Float getTotalLogSize() {
            return totalLogSize;
        }

        public Float getTotalDatabaseSize() {
            return totalDatabaseSize;
        }

        public Long getTransactionsPerSec() {
            return transactionsPerSec;
        }
    }

    /**
     * Null when the answer has no Instances member; the facade checks for that before iterating.
     */
    @JsonProperty("Instances")
    private List<FilteredInstance> instances;

    public List<FilteredInstance> getInstances() {
        return instances;
    }
}
