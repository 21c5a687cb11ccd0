/*
 * Fetches the side bar data of one instance by id, using a new REST client on each call and
 * passing RestException through.
 */
package com.ixleria.sqlelements.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

public class InstanceOverviewFacade {

    public static InstanceOverview getInstanceOverview(int instanceId) throws RestException {
        return new SQLelementsRestClient().getInstanceOverview(instanceId);
    }
}
