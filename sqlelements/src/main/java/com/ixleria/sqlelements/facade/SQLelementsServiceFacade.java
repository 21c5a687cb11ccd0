package com.ixleria.sqlelements.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.common.rest.ServiceStatusResponse;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

/**
 * Where the SQL Elements service is and whether it can run.
 */
public class SQLelementsServiceFacade {

    /**
     * Looks the service's address up again with the core services.
     */
    public static void refreshServiceBaseUrl() throws RestException {
        // Each call here builds a new rest client; this facade keeps no address or status of its
        // own.
        new SQLelementsRestClient().refreshServiceBaseUrl();
    }

    public static String getServiceUrl() throws RestException {
        return new SQLelementsRestClient().getServiceBaseUrl();
    }

    public static ServiceStatusResponse getServiceStatus() throws RestException {
        return new SQLelementsRestClient().getServiceStatus();
    }
}
