/*
 * Passes each discovery call to a new SQLelementsRestClient. Nothing is cached: every read goes to
 * the service and every failure surfaces as RestException. The configuration is fetched, edited
 * and written back whole. IP ranges and domains have their own add, update and delete calls. Each
 * add returns the stored copy, which carries the id that later updates and deletes refer to.
 */
package com.ixleria.sqlelements.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.sqlelements.facade.DiscoveryConfiguration.DomainSettings;
import com.ixleria.sqlelements.rest.SQLelementsRestClient;

import java.util.List;

/**
 * The discovery options: schedules and probes, IP ranges and domains.
 */
public class DiscoveryConfigurationFacade {

    public static DiscoveryConfiguration getDiscoveryConfiguration() throws RestException {
        return new SQLelementsRestClient().getDiscoveryConfiguration();
    }

    public static void updateDiscoveryConfiguration(DiscoveryConfiguration configuration) throws RestException {
        // The whole object is sent, so every field goes as it stands on the caller's copy.
        new SQLelementsRestClient().setDiscoveryConfiguration(configuration);
    }

    /**
     * @return the range as the service stored it, with its id
     */
    public static DiscoveryIPRange addIPRange(DiscoveryIPRange ipRange) throws RestException {
        // DiscoveryIPRange has no id setter, so the argument itself keeps id 0; use the returned
        // object afterwards.
        return new SQLelementsRestClient().insertDiscoveryIpRange(ipRange);
    }

    public static void updateIPRange(DiscoveryIPRange ipRange) throws RestException {
        new SQLelementsRestClient().updateDiscoveryIpRange(ipRange);
    }

    public static void deleteIPRanges(List<Integer> ipRangeIds) throws RestException {
        // Removes several ranges at once, by the ids the service assigned.
        new SQLelementsRestClient().deleteDiscoveryIpRanges(ipRangeIds);
    }

    public static List<DomainSettings> getDomainSettings() throws RestException {
        return new SQLelementsRestClient().getDomains();
    }

    /**
     * @return the domain as the service stored it, with its id
     */
    public static DomainSettings addDomain(DomainSettings domain) throws RestException {
        // As with IP ranges, the argument keeps id 0 and only the returned copy carries the stored
        // id.
        return new SQLelementsRestClient().insertDomain(domain);
    }

    public static void updateDomain(DomainSettings domain) throws RestException {
        new SQLelementsRestClient().updateDomain(domain);
    }

    public static void deleteDomains(List<Integer> domainIds) throws RestException {
        // Removes several domains at once, by the ids the service assigned.
        new SQLelementsRestClient().deleteDomains(domainIds);
    }
}
