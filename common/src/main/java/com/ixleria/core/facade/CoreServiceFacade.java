/*
 * Static wrappers over CoreRestClient; the base URL is cached in a static field of that client, so
 * refreshServiceBaseUrl makes every later call, from any client, read the setting again.
 */
package com.ixleria.core.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.common.rest.ServiceStatusResponse;
import com.ixleria.core.rest.CoreRestClient;

/**
 * Where the core services are and whether they can run.
 */
public class CoreServiceFacade {

    public static void refreshServiceBaseUrl() throws RestException {
        new CoreRestClient().refreshServiceBaseUrl();
    }

    public static String getServiceUrl() throws RestException {
        return new CoreRestClient().getServiceBaseUrl();
    }

    public static ServiceStatusResponse getServiceStatus() throws RestException {
        return new CoreRestClient().getServiceStatus();
    }
}
