package com.ixleria.core.tags;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A tag with its weight: the number of instances it is assigned to.
 */
public class WeightedTag extends Tag {

    /**
     * Filled from the "Weight" JSON property only; the class has no setter.
     */
    @JsonProperty("Weight")
    private int weight;

    public int getWeight() {
        return weight;
    }
}
