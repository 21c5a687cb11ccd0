package com.ixleria.sqlelements.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.rest.AggregatedFilter;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

import java.util.List;

/**
 * The instances of a view of the instances page (managed, discovered, ignored, licenseinfo).
 */
public class InstanceViewFacade {

    /**
     * @param viewName the key of the view
     * @param filter the selection, null for all instances of the view
     */
    public static List<InstanceViewInstance> getInstanceViewInstances(String viewName, AggregatedFilter filter) throws InstanceException {
        try {
            // The filter is passed as given, null included.
            return new SQLelementsRestClient().getFilteredInstanceViewInstances(viewName, filter);
        } catch (RestException e) {
            // Callers get an InstanceException with an i18n key, and the RestException stays as
            // its cause.
            throw new InstanceException(e, "Messages.exception-occurred-getting-instance-view-instances");
        }
    }
}
