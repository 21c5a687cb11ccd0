/*
 * Fetches one computer's details through a new REST client on each call; a RestException passes
 * straight to the caller.
 */
package com.ixleria.sqlelements.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

public class ComputerDetailsFacade {

    public static ComputerDetails getComputerDetails(int computerId) throws RestException {
        return new SQLelementsRestClient().getComputerDetails(computerId);
    }
}
