package com.ixleria.common.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * What a service answers about whether it can run, and if not, why.
 */
public class ServiceStatusResponse {

    /**
     * False when the answer leaves out CanRun.
     */
    @JsonProperty("CanRun")
    private boolean canRun;

    /**
     * Null when the answer leaves out ServiceStatuses.
     */
    @JsonProperty("ServiceStatuses")
    private List<ServiceStatus> serviceStatuses;

    public boolean canRun() {
        return canRun;
    }

    public List<ServiceStatus> getServiceStatuses() {
        return serviceStatuses;
    }
}
