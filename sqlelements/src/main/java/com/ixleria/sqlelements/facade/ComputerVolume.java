package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A volume of a computer; sizes in bytes, the drive type as Windows numbers it (3 = fixed).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComputerVolume {

    @JsonProperty("DriveLetter")
    private String driveLetter;
    /**
     * The drive type is the raw Windows number; a fixed drive reads 3.
     */
    @JsonProperty("DriveType")
    private int driveType;
    /**
     * Capacity and free space are longs in bytes, since volumes pass the int range.
     */
    @JsonProperty("Capacity")
    private long capacity;
    @JsonProperty("FreeSpace")
    private long freeSpace;

    public String getDriveLetter() {
        return driveLetter;
    }

    public int getDriveType() {
        return driveType;
    }

    public long getCapacity() {
        return capacity;
    }

    public long getFreeSpace() {
        return freeSpace;
    }
}
