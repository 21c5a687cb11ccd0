/*
 * Holds the one product setting, bound to the JSON key AutoRegisterDiscoveredInstances, and read
 * and written through ProductConfigurationFacade.
 */
package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The product settings: whether discovered instances are registered automatically.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductConfiguration {

    /**
     * A missing key reads as false, so auto-registration is off unless the service sends true.
     */
    @JsonProperty("AutoRegisterDiscoveredInstances")
    private boolean autoRegisterDiscoveredInstances;

    public boolean getAutoRegisterDiscoveredInstances() {
        return autoRegisterDiscoveredInstances;
    }

    public void setAutoRegisterDiscoveredInstances(boolean autoRegisterDiscoveredInstances) {
        this.autoRegisterDiscoveredInstances = autoRegisterDiscoveredInstances;
    }
}
