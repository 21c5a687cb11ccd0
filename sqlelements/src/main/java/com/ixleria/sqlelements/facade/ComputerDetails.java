/*
 * Holds one computer's record as the service's JSON returns it. Jackson fills the private fields
 * by their PascalCase property names and skips any property it does not know. The nested Computer
 * holds name, domain and operating system, and ComputerConfiguration holds the hardware. The two
 * lists carry the volumes and the hosted instances. There are no setters, so every value here
 * comes from the JSON.
 */
package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A computer that hosts instances: its name, hardware, volumes and instances.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComputerDetails {

    /**
     * The computer itself.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Computer {

        @JsonProperty("Name")
        private String name;
        @JsonProperty("Domain")
        private String domain;
        @JsonProperty("OperatingSystem")
        private String operatingSystem;

        public String getName() {
            return name;
        }

        public String getDomain() {
            return domain;
        }

        public String getOperatingSystem() {
            return operatingSystem;
        }
    }

    @JsonProperty("Computer")
    private Computer computer;
    @JsonProperty("ComputerConfiguration")
    private ComputerConfiguration computerConfiguration;
    /**
     * Only the count of network adapters is kept; the adapters themselves are not part of this
     * record.
     */
    @JsonProperty("NetworkAdapterCount")
    private int networkAdapterCount;
    /**
     * Null, not an empty list, when the JSON has no ComputerVolumes property; the same holds for
     * computerInstances.
     */
    @JsonProperty("ComputerVolumes")
    private List<ComputerVolume> computerVolumes;
    @JsonProperty("ComputerInstances")
    private List<ComputerInstance> computerInstances;

    public Computer getComputer() {
        return computer;
    }

    public ComputerConfiguration getComputerConfiguration() {
        return computerConfiguration;
    }

    public int getNetworkAdapterCount() {
        return networkAdapterCount;
    }

    public List<ComputerVolume> getComputerVolumes() {
        return computerVolumes;
    }

    public List<ComputerInstance> getComputerInstances() {
        return computerInstances;
    }
}
