/*
 * Holds three instance counts bound from the JSON keys Registered, Discovered and Removed; any key
 * not sent reads as 0.
 */
package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How many instances are registered (managed), discovered and removed (ignored).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SQLInstanceCounts {

    @JsonProperty("Registered")
    private int registered;
    @JsonProperty("Discovered")
    private int discovered;
    @JsonProperty("Removed")
    private int removed;

    public int getRegistered() {
        return registered;
    }

    public int getDiscovered() {
        return discovered;
    }

    public int getRemoved() {
        return removed;
    }
}
