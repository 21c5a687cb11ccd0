package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One configuration option of an instance (as sp_configure lists it): configured and running value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstanceConfiguration {

    @JsonProperty("Name")
    private String name;
    /**
     * Both values are text. A pair that differs means the configured value is not in effect yet.
     */
    @JsonProperty("ConfigValue")
    private String configValue;
    @JsonProperty("RunValue")
    private String runValue;

    public String getName() {
        return name;
    }

    public String getConfigValue() {
        return configValue;
    }

    public String getRunValue() {
        return runValue;
    }
}
