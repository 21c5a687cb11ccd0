/*
 * Fetches the database list of one instance by id, with a new REST client on each call; a failed
 * request surfaces as RestException.
 */
package com.ixleria.sqlelements.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

import java.util.List;

public class InstanceDetailsDatabaseFacade {

    public static List<InstanceDetailsDatabase> getInstanceDetailsDatabases(int instanceId) throws RestException {
        return new SQLelementsRestClient().getInstanceDetailsDatabases(instanceId);
    }
}
