package com.ixleria.sqlelements.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of a key/value list the service answers with, e.g. the owners of the instances;
 * only the value is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestGenericKeyValue {

    /**
     * Other keys of the entry are ignored. The value may be null, and getRestGenericKeyValue drops
     * such entries.
     */
    @JsonProperty("Value")
    private String value;

    public String getValue() {
        return value;
    }
}
