/*
 * Reads and writes the product settings, each with a new REST client. Any RestException is wrapped
 * in an InstanceException that keeps the cause and carries a key naming the call that failed.
 */
package com.ixleria.sqlelements.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

public class ProductConfigurationFacade {

    public static ProductConfiguration getProductConfiguration() throws InstanceException {
        try {
            return new SQLelementsRestClient().getProductConfiguration();
        } catch (RestException e) {
            // The get and set calls use different message keys, so the error shown tells which
            // direction failed.
            throw new InstanceException(e, "Messages.exception-occurred-getting-product-configuration");
        }
    }

    public static void setProductConfiguration(ProductConfiguration configuration) throws InstanceException {
        try {
            new SQLelementsRestClient().setProductConfiguration(configuration);
        } catch (RestException e) {
            throw new InstanceException(e, "Messages.exception-occurred-setting-product-configuration");
        }
    }
}
