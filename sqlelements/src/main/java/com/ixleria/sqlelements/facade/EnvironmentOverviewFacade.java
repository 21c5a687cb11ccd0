/*
 * Fetches the dashboard side bar figures with a new REST client on each call and passes any
 * RestException through.
 */
package com.ixleria.sqlelements.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

public class EnvironmentOverviewFacade {

    public static EnvironmentOverview getEnvironmentOverview() throws RestException {
        return new SQLelementsRestClient().getEnvironmentOverview();
    }
}
