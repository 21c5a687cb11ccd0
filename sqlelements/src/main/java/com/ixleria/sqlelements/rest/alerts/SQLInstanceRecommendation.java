/*
 * Maps the JSON that pairs an instance id with its list of recommendations; Jackson reads each
 * entry as a SQLRecommendation.
 */
package com.ixleria.sqlelements.rest.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The recommendations of one instance.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SQLInstanceRecommendation {

    /**
     * Primitive, so a missing InstanceId reads as 0, while a missing list stays null.
     */
    @JsonProperty("InstanceId")
    private int instanceId;
    @JsonProperty("Recommendations")
    private List<SQLRecommendation> recommendations;

    public int getInstanceId() {
        return instanceId;
    }

    public List<SQLRecommendation> getRecommendations() {
        return recommendations;
    }
}
