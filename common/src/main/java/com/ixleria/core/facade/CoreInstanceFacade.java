/*
 * Finds the SQL Elements application among the applications registered with the core services and
 * lists the core instances it does or does not monitor. Each listing makes two requests, one for
 * the applications and one for the instances, each through a new CoreRestClient that shares its
 * cached base URL.
 */
package com.ixleria.core.facade;

import com.ixleria.Products;
import com.ixleria.common.Comparators;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.rest.CoreApplication;
import com.ixleria.core.rest.CoreRestClient;

import java.util.Comparator;
import java.util.List;

/**
 * The core instances, seen from SQL Elements.
 */
public class CoreInstanceFacade {

    public static final Comparator<CoreInstance> INSTANCE_NAME_COMPARATOR = new Comparator<CoreInstance>() {
        @Override
        public int compare(CoreInstance instance1, CoreInstance instance2) {
            return Comparators.compareLogic(instance1.getName(), instance2.getName());
        }
    };

    /**
     * @return the id under which the SQL Elements service is registered with the core services
     */
    public static int getSqlElementsApplicationId() throws RestException {
        // The first application whose abbreviation equals the product name exactly, case included,
        // wins; when none matches, the not-found RestException is thrown.
        for (CoreApplication application : new CoreRestClient().getApplications()) {
            if (Products.SQL_ELEMENTS.getProductName().equals(application.Abbreviation)) {
                return application.Id;
            }
        }
        throw new RestException("Messages.unable-to-communicate-with-sqlelements-service-not-found-as-registered-application");
    }

    public static List<CoreInstance> getInstancesMonitoredBySqlElements() throws RestException {
        return new CoreRestClient().getInstances(String.valueOf(getSqlElementsApplicationId()), true);
    }

    public static List<CoreInstance> getInstancesNotMonitoredBySqlElements() throws RestException {
        return new CoreRestClient().getInstances(String.valueOf(getSqlElementsApplicationId()), false);
    }
}
