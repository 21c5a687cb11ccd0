/*
 * Maps one link of a health check from JSON, read by its Title and Url properties; unknown
 * properties are ignored.
 */
package com.ixleria.sqlelements.rest.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A link to further reading about a health check.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Link {

    @JsonProperty("Title")
    private String title;
    @JsonProperty("Url")
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
