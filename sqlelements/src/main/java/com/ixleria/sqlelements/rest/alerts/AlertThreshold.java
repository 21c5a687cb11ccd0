package com.ixleria.sqlelements.rest.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A threshold of a health check: the value from which it raises a recommendation of a severity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertThreshold {

    /**
     * Read as the ordinal of Severity, 0 to 3.
     */
    @JsonProperty("Severity")
    private SQLRecommendation.Severity severity;
    /**
     * A Double, so an absent or null Value stays null instead of 0.
     */
    @JsonProperty("Value")
    private Double value;

    public SQLRecommendation.Severity getSeverity() {
        return severity;
    }

    public Double getValue() {
        return value;
    }
}
