package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The hardware of a computer that hosts instances.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComputerConfiguration {

    /**
     * JSON properties without a field here are skipped instead of failing the read.
     */
    @JsonProperty("IsVirtual")
    private boolean isVirtual;
    @JsonProperty("CpuName")
    private String cpuName;
    @JsonProperty("CpuSpeedsMhz")
    private String cpuSpeedsMhz;
    @JsonProperty("PhysicalCores")
    private int physicalCores;
    @JsonProperty("LogicalCores")
    private int logicalCores;
    /**
     * This is a long because byte counts pass the int range above 2 GB.
     */
    @JsonProperty("TotalPhysicalMemory")
    private long totalPhysicalMemory;

    /**
     * The getter is named getIsVirtual, not isVirtual.
     */
    public boolean getIsVirtual() {
        return isVirtual;
    }

    public String getCpuName() {
        return cpuName;
    }

    /**
     * @return the speeds of the CPUs in MHz, as the service lists them
     */
    public String getCpuSpeedsMhz() {
        return cpuSpeedsMhz;
    }

    public int getPhysicalCores() {
        return physicalCores;
    }

    public int getLogicalCores() {
        return logicalCores;
    }

    /**
     * @return the physical memory in bytes
     */
    public long getTotalPhysicalMemory() {
        return totalPhysicalMemory;
    }
}
