package com.ixleria.common.rest;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixleria.common.ServiceState;

/**
 * One state a service reports about itself, with the fault that caused it if any.
 */
public class ServiceStatus {

    /**
     * The raw number as sent; getState converts it through ServiceState on every call.
     */
    @JsonProperty("State")
    private int state;

    /**
     * Null when the answer has no RestFault.
     */
    @JsonProperty("RestFault")
    private RestFault restFault;

    @JsonIgnore
    public ServiceState getState() {
        return ServiceState.getServiceState(state);
    }

    public RestFault getRestFault() {
        return restFault;
    }

    public static class RestFault {

        @JsonProperty("Message")
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
