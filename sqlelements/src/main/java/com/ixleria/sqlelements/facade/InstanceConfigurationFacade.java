/*
 * Loads the configuration options of one instance with a new REST client per call and supplies a
 * case-insensitive ordering by name.
 */
package com.ixleria.sqlelements.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;

public class InstanceConfigurationFacade {

    /**
     * Orders configuration options by name, ignoring case.
     */
    public static final Comparator<InstanceConfiguration> CONFIGURATION_NAME_COMPARATOR = new Comparator<InstanceConfiguration>() {
        @Override
        public int compare(InstanceConfiguration c1, InstanceConfiguration c2) {
            // Lowercasing both names makes "Max Memory" and "max memory" compare equal.
            // StringUtils.lowerCase keeps a null name null, and CompareToBuilder ranks null before
            // any string, so options without a name sort first.
            return new CompareToBuilder().append(StringUtils.lowerCase(c1.getName()), StringUtils.lowerCase(c2.getName())).toComparison();
        }
    };

    public static List<InstanceConfiguration> getInstanceConfiguration(int instanceId) throws RestException {
        return new SQLelementsRestClient().getInstanceConfiguration(instanceId);
    }
}
