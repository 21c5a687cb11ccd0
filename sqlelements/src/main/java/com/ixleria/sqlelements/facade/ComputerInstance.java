package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An instance hosted by a computer; a clustered one names its active and passive nodes
 * (ids 0 when not clustered).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComputerInstance {

    /**
     * The JSON name keeps the upper-case SQLServer, and so does the getter.
     */
    @JsonProperty("SQLServerName")
    private String sqlServerName;
    @JsonProperty("ActiveServerID")
    private int activeServerId;
    @JsonProperty("ActiveServerName")
    private String activeServerName;
    /**
     * Only the passive node's id is mapped. Any name property for it is dropped by ignoreUnknown.
     */
    @JsonProperty("PassiveServerID")
    private int passiveServerId;

    public String getSQLServerName() {
        return sqlServerName;
    }

    public int getActiveServerID() {
        return activeServerId;
    }

    public String getActiveServerName() {
        return activeServerName;
    }

    public int getPassiveServerID() {
        return passiveServerId;
    }
}
