/*
 * A mutable discovery configuration that is read from the service, edited through its setters and
 * written back whole by DiscoveryConfigurationFacade. Jackson maps the annotated fields in both
 * directions. The browser and network scans each have their own DiscoveryJobSchedule.
 * FrequencyType links the frequency combo boxes to label keys. DomainSettings describes one domain
 * entry together with its account. ipRanges has only a getter, because ranges are added, changed
 * and deleted through the facade's own IP range calls.
 */
package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.List;

/**
 * How the service discovers instances: the schedules of the browser and network scans, the
 * probes it runs, the TCP ports it tries and the IP ranges it scans.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscoveryConfiguration {

    /**
     * How often a scan runs; the ordinal is the index in the frequency combo boxes.
     */
    public enum FrequencyType {
        /**
         * Declaration order matters here; reordering these constants changes which combo box entry
         * each one stands for.
         */
        OFF("Labels.off"),
        DAILY("Labels.daily"),
        WEEKLY("Labels.weekly");

        /**
         * A message key for the label shown for this frequency, not the label text itself.
         */
        private final String i18nKey;

        FrequencyType(String i18nKey) {
            this.i18nKey = i18nKey;
        }

        public String getI18nKey() {
            return i18nKey;
        }

        /**
         * values() returns a new array each time, so every call returns a new fixed-size list; add
         * or remove on it throws UnsupportedOperationException.
         */
        public static List<FrequencyType> getFrequencyTypes() {
            return Arrays.asList(values());
        }
    }

    /**
     * A Windows domain the Active Directory scan searches, with the account it uses.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DomainSettings {

        /**
         * The id is assigned by the service and has no setter, so a DomainSettings built in this
         * code keeps 0 until addDomain returns the stored copy.
         */
        @JsonProperty("Id")
        private int id;
        @JsonProperty("Name")
        private String name;
        @JsonProperty("DnsName")
        private String dnsName;
        @JsonProperty("UserName")
        private String userName;
        /**
         * Holds whatever text is set or received; no encryption or decryption happens in this
         * class.
         */
        @JsonProperty("EncryptedPassword")
        private String encryptedPassword;
        @JsonProperty("Enabled")
        private boolean enabled;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDnsName() {
            return dnsName;
        }

        public void setDnsName(String dnsName) {
            this.dnsName = dnsName;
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

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Browser and network scans are scheduled separately; each schedule stays null when the JSON
     * lacks it.
     */
    @JsonProperty("BrowserJobSchedule")
    private DiscoveryJobSchedule browserJobSchedule;
    @JsonProperty("NetworkJobSchedule")
    private DiscoveryJobSchedule networkJobSchedule;
    @JsonProperty("UdpProbeEnabled")
    private boolean udpProbeEnabled;
    @JsonProperty("TcpProbeEnabled")
    private boolean tcpProbeEnabled;
    @JsonProperty("ScmProbeEnabled")
    private boolean scmProbeEnabled;
    @JsonProperty("RegistryProbeEnabled")
    private boolean registryProbeEnabled;
    @JsonProperty("WmiProbeEnabled")
    private boolean wmiProbeEnabled;
    /**
     * The TCP ports that discovery tries; setPorts stores the given list itself, so later changes
     * to that list show up here too.
     */
    @JsonProperty("Ports")
    private List<Integer> ports;
    /**
     * Has no setter, so this object cannot replace the list.
     */
    @JsonProperty("IpRanges")
    private List<DiscoveryIPRange> ipRanges;

    public DiscoveryJobSchedule getBrowserJobSchedule() {
        return browserJobSchedule;
    }

    public void setBrowserJobSchedule(DiscoveryJobSchedule browserJobSchedule) {
        this.browserJobSchedule = browserJobSchedule;
    }

    public DiscoveryJobSchedule getNetworkJobSchedule() {
        return networkJobSchedule;
    }

    public void setNetworkJobSchedule(DiscoveryJobSchedule networkJobSchedule) {
        this.networkJobSchedule = networkJobSchedule;
    }

    public boolean isUdpProbeEnabled() {
        return udpProbeEnabled;
    }

    public void setUdpProbeEnabled(boolean udpProbeEnabled) {
        this.udpProbeEnabled = udpProbeEnabled;
    }

    public boolean isTcpProbeEnabled() {
        return tcpProbeEnabled;
    }

    public void setTcpProbeEnabled(boolean tcpProbeEnabled) {
        this.tcpProbeEnabled = tcpProbeEnabled;
    }

    public boolean isScmProbeEnabled() {
        return scmProbeEnabled;
    }

    public void setScmProbeEnabled(boolean scmProbeEnabled) {
        this.scmProbeEnabled = scmProbeEnabled;
    }

    public boolean isRegistryProbeEnabled() {
        return registryProbeEnabled;
    }

    public void setRegistryProbeEnabled(boolean registryProbeEnabled) {
        this.registryProbeEnabled = registryProbeEnabled;
    }

    public boolean isWmiProbeEnabled() {
        return wmiProbeEnabled;
    }

    public void setWmiProbeEnabled(boolean wmiProbeEnabled) {
        this.wmiProbeEnabled = wmiProbeEnabled;
    }

    public List<Integer> getPorts() {
        return ports;
    }

    public void setPorts(List<Integer> ports) {
        this.ports = ports;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<DiscoveryIPRange> getIpRanges() {
        return ipRanges;
    }
}
