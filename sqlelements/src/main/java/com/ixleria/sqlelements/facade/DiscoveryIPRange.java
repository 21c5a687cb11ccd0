/*
 * One IPv4 range for the network scan, read from the service or built in this code and then sent
 * back through DiscoveryConfigurationFacade. Jackson maps every annotated field in both
 * directions. The five scan flags have setters but no getters, so Java code sets them before
 * sending and never reads them back. The id has no setter and comes only from the service.
 */
package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A range of IPv4 addresses the network scan probes for instances, with the Windows account it
 * uses (none: the service's own) and the probes it runs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscoveryIPRange {

    /**
     * Stays 0 on a range built in this code until the service stores it and returns a copy.
     */
    @JsonProperty("Id")
    private int id;
    /**
     * The start address and the end address are plain strings; this class does no parsing, format
     * check or start-before-end check.
     */
    @JsonProperty("StartAddress")
    private String startAddress;
    @JsonProperty("EndAddress")
    private String endAddress;
    @JsonProperty("Enabled")
    private boolean enabled;
    @JsonProperty("UserName")
    private String userName;
    /**
     * Holds whatever text is set or received; no encryption happens here.
     */
    @JsonProperty("EncryptedPassword")
    private String encryptedPassword;
    /**
     * This flag and the four after it have setters only; their annotations still carry them into
     * and out of the JSON.
     */
    @JsonProperty("ScanBrowser")
    private boolean scanBrowser;
    @JsonProperty("ScanRegistry")
    private boolean scanRegistry;
    @JsonProperty("ScanScm")
    private boolean scanScm;
    @JsonProperty("ScanTcp")
    private boolean scanTcp;
    @JsonProperty("ScanWmi")
    private boolean scanWmi;

    public int getId() {
        return id;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public void setScanBrowser(boolean scanBrowser) {
        this.scanBrowser = scanBrowser;
    }

    public void setScanRegistry(boolean scanRegistry) {
        this.scanRegistry = scanRegistry;
    }

    public void setScanScm(boolean scanScm) {
        this.scanScm = scanScm;
    }

    public void setScanTcp(boolean scanTcp) {
        this.scanTcp = scanTcp;
    }

    public void setScanWmi(boolean scanWmi) {
        this.scanWmi = scanWmi;
    }
}
