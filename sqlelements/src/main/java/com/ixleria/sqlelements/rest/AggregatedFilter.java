package com.ixleria.sqlelements.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection of an instance or explorer query: an instance passes when it matches one of the
 * values of each list that is not empty. GroupBy names what an aggregate query groups by
 * (a SQLelementsQueryFacade.GroupBy name).
 */
public class AggregatedFilter {

    /**
     * The lists start empty, so an unused filter is sent as an empty list rather than null. The
     * getters return these same lists, and callers build the filter by adding to them.
     */
    @JsonProperty("FilterTags")
    private List<String> filterTags = new ArrayList<String>();
    @JsonProperty("FilterOwners")
    private List<String> filterOwners = new ArrayList<String>();
    @JsonProperty("FilterLocations")
    private List<String> filterLocations = new ArrayList<String>();
    @JsonProperty("FilterInstanceNames")
    private List<String> filterInstanceNames = new ArrayList<String>();
    @JsonProperty("FilterVersions")
    private List<String> filterVersions = new ArrayList<String>();
    /**
     * Written to JSON from the field through its annotation; only a setter is offered.
     */
    @JsonProperty("GroupBy")
    private String groupBy;

    public List<String> getFilterTags() {
        return filterTags;
    }

    public List<String> getFilterOwners() {
        return filterOwners;
    }

    public List<String> getFilterLocations() {
        return filterLocations;
    }

    public List<String> getFilterInstanceNames() {
        return filterInstanceNames;
    }

    public List<String> getFilterVersions() {
        return filterVersions;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }
}
