/*
 * A read-only licence record filled by Jackson from the service's JSON, with the expiration date
 * parsed by DataContractDateDeserializer.
 */
package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ixleria.common.rest.DataContractDateDeserializer;

import java.util.Date;

/**
 * The licence of the product. Status 0 is a valid licence, 1 expired, 2 more servers than
 * licensed, anything else an invalid key; -1 licensed servers means unlimited.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LicenseDetails {

    /**
     * Test for each listed code rather than treating any nonzero value as expired; for example, 2
     * means more servers than licensed, not expiry.
     */
    @JsonProperty("Status")
    private int status;
    @JsonProperty("KeyString")
    private String keyString;
    /**
     * Trial and permanent are separate flags, and nothing here keeps them from both being true.
     */
    @JsonProperty("IsTrial")
    private boolean trial;
    @JsonProperty("IsPermanent")
    private boolean permanent;
    @JsonProperty("Expiration")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    private Date expiration;
    /**
     * Taken as sent; it is not computed from expiration here.
     */
    @JsonProperty("DaysToExpire")
    private int daysToExpire;
    /**
     * Check for -1 before comparing with a server count, or an unlimited licence looks exceeded by
     * a single server.
     */
    @JsonProperty("LicensedServers")
    private int licensedServers;

    public int getStatus() {
        return status;
    }

    public String getKeyString() {
        return keyString;
    }

    public boolean isTrial() {
        return trial;
    }

    public boolean isPermanent() {
        return permanent;
    }

    public Date getExpiration() {
        return expiration;
    }

    public int getDaysToExpire() {
        return daysToExpire;
    }

    public int getLicensedServers() {
        return licensedServers;
    }
}
