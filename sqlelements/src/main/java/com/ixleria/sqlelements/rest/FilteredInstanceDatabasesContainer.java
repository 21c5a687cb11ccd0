/*
 * Maps the JSON answer of a database explorer query. Jackson reads each database into the nested
 * class and ignores properties it does not know.
 */
package com.ixleria.sqlelements.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The answer of an explorer query by database: the databases of the instances that pass the
 * filter with their figures (sizes in MB).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilteredInstanceDatabasesContainer {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FilteredInstanceDatabase {

        /**
         * The database's own id; InstanceId below ties it to its instance.
         */
        @JsonProperty("Id")
        private Integer id;
        @JsonProperty("Name")
        private String name;
        @JsonProperty("InstanceId")
        private Integer instanceId;
        @JsonProperty("InstanceName")
        private String instanceName;
        /**
         * Primitive, so an answer without IsEnabled reads as false; the other figures are boxed
         * and stay null when missing.
         */
        @JsonProperty("IsEnabled")
        private boolean enabled;
        @JsonProperty("Availability")
        private Integer availability;
        /**
         * Per-database sizes. DatabaseSize is taken as the service sends it and is not computed
         * here from the data and log sizes.
         */
        @JsonProperty("DataSize")
        private Float dataSize;
        @JsonProperty("LogSize")
        private Float logSize;
        @JsonProperty("DatabaseSize")
        private Float databaseSize;
        @JsonProperty("TransactionsPerSec")
        private Long transactionsPerSec;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Integer getInstanceId() {
            return instanceId;
        }

        public String getInstanceName() {
            return instanceName;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Integer getAvailability() {
            return availability;
        }

        public Float getDataSize() {
            return dataSize;
        }

        public Float getLogSize() {
            return logSize;
        }

        public Float getDatabaseSize() {
            return databaseSize;
        }

        public Long getTransactionsPerSec() {
            return transactionsPerSec;
        }
    }

    /**
     * Null when the answer has no Databases member, which SQLelementsQueryFacade turns into an
     * empty result.
     */
    @JsonProperty("Databases")
    private List<FilteredInstanceDatabase> databases;

    public List<FilteredInstanceDatabase> getDatabases() {
        return databases;
    }
}
