package com.ixleria.sqlelements.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixleria.sqlelements.facade.SQLelementsInstance;

/**
 * The body of an instance update: the instance with its new values; a null value is left as it is.
 */
public class RestInstanceUpdate {

    @JsonProperty("Instance")
    private SQLelementsInstance instance;

    /**
     * Jackson needs this no-argument constructor to build the object when reading JSON.
     */
    public RestInstanceUpdate() {
    }

    public RestInstanceUpdate(SQLelementsInstance instance) {
        this.instance = instance;
    }

    public SQLelementsInstance getInstance() {
        return instance;
    }
}
