package com.ixleria.core.instance;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A SQL Server instance as the core services know it.
 */
public class Instance {

    /**
     * Jackson fills the fields from the capitalised properties; there are no setters.
     */
    @JsonProperty("Id")
    private int id;

    @JsonProperty("Name")
    private String name;

    @JsonProperty("Comments")
    private String comments;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getComments() {
        return comments;
    }
}
