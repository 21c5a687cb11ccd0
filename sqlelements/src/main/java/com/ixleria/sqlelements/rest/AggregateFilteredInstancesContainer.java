/*
 * Maps the JSON answer of an aggregate explorer query. Jackson fills the Groups list and each
 * group's fields by their JSON names, skipping unknown ones.
 */
package com.ixleria.sqlelements.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The answer of an explorer query grouped by tag, owner, location or version: one total per
 * group of the instances that pass the filter (sizes in MB).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AggregateFilteredInstancesContainer {

    /**
     * Every figure is boxed, so a field missing from the JSON stays null, and
     * SQLelementsQueryFacade copies it through as null rather than zero.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AggregateFilteredInstances {

        /**
         * The value the instances were grouped by, such as one tag or one owner.
         */
        @JsonProperty("Name")
        private String name;
        @JsonProperty("InstanceCount")
        private Long instanceCount;
        @JsonProperty("DatabaseCount")
        private Long databaseCount;
        @JsonProperty("TotalDataSize")
        private Float totalDataSize;
        @JsonProperty("TotalLogSize")
        private Float totalLogSize;
        @JsonProperty("TotalDatabaseSize")
        private Float totalDatabaseSize;
        @JsonProperty("TotalTransactions")
        private Long totalTransactions;

        public String getName() {
            return name;
        }

        public Long getInstanceCount() {
            return instanceCount;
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

        public Long getTotalTransactions() {
            return totalTransactions;
        }
    }

    /**
     * Null when the answer has no Groups member; the facade checks for that before iterating.
     */
    @JsonProperty("Groups")
    private List<AggregateFilteredInstances> groups;

    public List<AggregateFilteredInstances> getGroups() {
        return groups;
    }
}
