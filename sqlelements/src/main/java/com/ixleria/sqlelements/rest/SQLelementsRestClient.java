/*
 * Wraps a remote REST service for SQL Server instances, databases, discovery, alerts, email,
 * licensing and jobs in typed Java methods. Each public method builds a relative path from the
 * private RestMethods enum plus query parameters, calls the inherited get, post, put or delete
 * helper, and casts the deserialized result object to the expected type. The service root URL is
 * resolved lazily by asking the core client for its registered applications, and it is cached in a
 * static field shared by every instance; refreshServiceBaseUrl clears and re-resolves it. Most
 * methods catch RestException and rethrow through getRestException with a message key, while the
 * alert and recommendation calls let exceptions through unchanged. A few methods also check the
 * HTTP return code and turn 404 or any non-200 reply into an exception.
 */
package com.ixleria.sqlelements.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.Products;
import com.ixleria.common.rest.RestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.common.rest.RestResponse;
import com.ixleria.common.rest.ServiceStatusResponse;
import com.ixleria.core.rest.CoreApplication;
import com.ixleria.core.rest.CoreRestClient;
import com.ixleria.sqlelements.facade.ComputerDetails;
import com.ixleria.sqlelements.facade.DashboardInstance;
import com.ixleria.sqlelements.facade.Database;
import com.ixleria.sqlelements.facade.DatabaseDetails;
import com.ixleria.sqlelements.facade.DiscoveryConfiguration;
import com.ixleria.sqlelements.facade.DiscoveryConfiguration.DomainSettings;
import com.ixleria.sqlelements.facade.DiscoveryIPRange;
import com.ixleria.sqlelements.facade.EmailConfiguration;
import com.ixleria.sqlelements.facade.EnvironmentOverview;
import com.ixleria.sqlelements.facade.InstanceConfiguration;
import com.ixleria.sqlelements.facade.InstanceDetailsDatabase;
import com.ixleria.sqlelements.facade.InstanceException;
import com.ixleria.sqlelements.facade.InstanceOverview;
import com.ixleria.sqlelements.facade.InstanceViewInstance;
import com.ixleria.sqlelements.facade.LicenseDetails;
import com.ixleria.sqlelements.facade.ProductConfiguration;
import com.ixleria.sqlelements.facade.SQLInstanceCounts;
import com.ixleria.sqlelements.facade.SQLelementsBulkInstance;
import com.ixleria.sqlelements.facade.SQLelementsInstance;
import com.ixleria.sqlelements.facade.SQLelementsWeightedTag;
import com.ixleria.sqlelements.facade.UserAlertSubscription;
import com.ixleria.sqlelements.rest.alerts.AlertMetaData;
import com.ixleria.sqlelements.rest.alerts.AlertMetrics;
import com.ixleria.sqlelements.rest.alerts.AlertThreshold;
import com.ixleria.sqlelements.rest.alerts.SQLActionItemType;
import com.ixleria.sqlelements.rest.alerts.SQLInstanceRecommendation;
import com.ixleria.sqlelements.rest.alerts.SQLRecommendation;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.log4j.Logger;

public class SQLelementsRestClient extends RestClient {

    /**
     * Cached service root, static so it is shared by all instances of this class and its
     * subclasses. Null or empty means it has not been resolved yet, and getServiceBaseUrl fills it
     * on first use.
     */
    protected static String serviceBaseUrl;

    protected static final Logger log = Logger.getLogger(SQLelementsRestClient.class);

    /**
     * Appended to the registered application's base URL, so a registered base "X" is cached as
     * "X/v1".
     */
    private static final String SERVICE_VERSION_URL_ELEMENT = "/v1";

    /**
     * Returns the cached root when one is present; otherwise it queries the core service once and
     * caches the first match. Every failure, including a core call failure, reaches the caller as
     * a RestException built with the servicebaseurl message key.
     */
    public String getServiceBaseUrl() throws RestException {
        try {
            if (serviceBaseUrl == null || serviceBaseUrl.isEmpty()) {
                // A fresh core client is created only on a cache miss, so the application registry
                // is queried once per resolution rather than once per request.
                CoreRestClient coreClient = new CoreRestClient();
                List<CoreApplication> registeredApplications = coreClient.getApplications();
                for (CoreApplication application : registeredApplications) {
                    // Applications are matched by their Abbreviation against the product name, and
                    // the break keeps only the first match if several share it.
                    if (application.Abbreviation.equals(Products.SQL_ELEMENTS.getProductName())) {
                        serviceBaseUrl = application.ServiceBaseUrl + SERVICE_VERSION_URL_ELEMENT;
                        break;
                    }
                }

                // Still unset here means no registered application matched, so resolution fails
                // rather than caching an empty value.
                if(serviceBaseUrl == null || serviceBaseUrl.isEmpty()){
                    throw getRestException("Messages.unable-to-communicate-with-sqlelements-service-not-found-as-registered-application");
                }
            }
            return serviceBaseUrl;
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-sqlelements-servicebaseurl", ex);
        }
    }

    /**
     * Clears the shared cache and resolves again immediately, so a missing registration or core
     * failure surfaces here instead of on a later call. Because the field is static, every
     * instance sees the new value.
     */
    public void refreshServiceBaseUrl() throws RestException {
        serviceBaseUrl = null;
        getServiceBaseUrl();
    }

    /**
     * Posts the aggregated filter as the request body and names the view in the query string.
     */
    public List<InstanceViewInstance> getFilteredInstanceViewInstances(String viewName, AggregatedFilter aggregatedFilter) throws RestException {
        try {
            // Only viewName is URL-encoded with UTF-8 in this class; for example "My View" is sent
            // as "My+View". The TypeReference tells the response parser to build a list of
            // InstanceViewInstance.
            RestResponse response = post(RestMethods.GET_FILTERED_INSTANCE_VIEW.getMethodName() + "?viewName=" + URLEncoder.encode(viewName, StandardCharsets.UTF_8), aggregatedFilter, new TypeReference<List<InstanceViewInstance>>() {
            });
            // The cast is unchecked; it holds only as long as the TypeReference passed above
            // matches the declared return type.
            return (List<InstanceViewInstance>) response.getResultObject();
        }catch(RestException ex){
                throw getRestException("Messages.exception-occurred-getting-instance-view-instances", ex);
        }
    }

    /**
     * Fetches the product configuration with a GET and no parameters.
     */
    public ProductConfiguration getProductConfiguration() throws RestException {
        try {
            RestResponse response = get(RestMethods.GET_PRODUCT_CONFIGURATION.getMethodName(), new TypeReference<ProductConfiguration>() {
            });
            return (ProductConfiguration) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-product-configuration", ex);
        }
    }

    /**
     * The PUT response is ignored, so any reply that does not raise a RestException counts as
     * success.
     */
    public void setProductConfiguration(ProductConfiguration configuration) throws RestException {
        try {
            put(RestMethods.SET_PRODUCT_CONFIGURATION.getMethodName(), configuration);
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-setting-product-configuration", ex);
        }
    }

    /**
     * The fully qualified name refers to the same DiscoveryConfiguration type that is imported at
     * the top of the file.
     */
    public com.ixleria.sqlelements.facade.DiscoveryConfiguration getDiscoveryConfiguration() throws RestException {
        try {
            RestResponse response = get(RestMethods.DISCOVERY_GET_CONFIGURATION.getMethodName(), new TypeReference<DiscoveryConfiguration>() {
            });
            return (com.ixleria.sqlelements.facade.DiscoveryConfiguration) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-discovery-configuration", ex);
        }
    }

    /**
     * Sends the whole discovery configuration object as the PUT body; nothing from the reply is
     * read.
     */
    public void setDiscoveryConfiguration(com.ixleria.sqlelements.facade.DiscoveryConfiguration configuration) throws RestException {
        try {
            put(RestMethods.DISCOVERY_SET_CONFIGURATION.getMethodName(), configuration);
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-setting-discovery-configuration", ex);
        }
    }


    /**
     * Returns every configured discovery IP range; the call takes no filter parameters.
     */
    public List<DiscoveryIPRange> getDiscoveryIPRanges() throws RestException{
        try{
            RestResponse response = get(RestMethods.DISCOVERY_GET_IP_RANGES.getMethodName(), new TypeReference<List<DiscoveryIPRange>>(){});
            return (List<com.ixleria.sqlelements.facade.DiscoveryIPRange>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occured-getting-discovery-ip-ranges", ex);
        }
    }

    /**
     * Deletion is done with a PUT whose body is the list of range ids, not with an HTTP DELETE. An
     * empty list is still sent.
     */
    public void deleteDiscoveryIpRanges(List<Integer> ipIds) throws RestException {
        try{
            put(RestMethods.DISCOVERY_DELETE_IP_RANGES.getMethodName(), ipIds);
        } catch (RestException ex){
            throw getRestException("Messages.exception-occured-deleting-discovery-ip-ranges", ex);
        }
    }

    /**
     * Sends the whole range object as the PUT body, so the range to change is identified only by
     * what the object itself carries.
     */
    public void updateDiscoveryIpRange(DiscoveryIPRange ipRange) throws RestException{
        try{
            put(RestMethods.DISCOVERY_UPDATE_IP_RANGE.getMethodName(), ipRange);
        } catch(RestException ex){
            throw getRestException("Messages.exception-occured-updating-discovery-ip-range", ex);
        }
    }

    /**
     * Returns the range object parsed from the POST reply, not the argument, so callers should
     * keep the returned copy.
     */
    public DiscoveryIPRange insertDiscoveryIpRange(DiscoveryIPRange ipRange) throws RestException {
        try{
            RestResponse response = post(RestMethods.DISCOVERY_INSERT_IP_RANGE.getMethodName(), ipRange, new TypeReference<DiscoveryIPRange>(){});
            return (DiscoveryIPRange) response.getResultObject();
        }catch (RestException ex) {
            throw getRestException("Messages.exception-occured-adding-discovery-ip-range", ex);
        }
    }

    /**
     * Domain settings use the nested DomainSettings type of DiscoveryConfiguration.
     */
    public List<DomainSettings> getDomains() throws RestException {
        try{
            RestResponse response = get(RestMethods.DISCOVERY_GET_DOMAINS.getMethodName(), new TypeReference<List<DomainSettings>>(){});
            return (List<DomainSettings>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occured-getting-discovery-domains", ex);
        }
    }

    /**
     * As with IP ranges, domains are deleted by a PUT carrying the list of ids in the body.
     */
    public void deleteDomains(List<Integer> domainIds) throws RestException {
        try{
            put(RestMethods.DISCOVERY_DELETE_DOMAIN.getMethodName(), domainIds);
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occured-deleting-discovery-domains", ex);
        }
    }

    /**
     * Sends the whole domain object as the PUT body; the reply is ignored.
     */
    public void updateDomain(DomainSettings domain) throws RestException {
        try{
            put(RestMethods.DISCOVERY_UPDATE_DOMAIN.getMethodName(), domain);
        } catch(RestException ex) {
            throw getRestException("Messages.exception-occured-updating-discovery-domain", ex);
        }
    }

    /**
     * Returns the domain parsed from the POST reply, not the argument passed in.
     */
    public DomainSettings insertDomain(DomainSettings domain) throws RestException {
        try{
            RestResponse response = post(RestMethods.DISCOVERY_INSERT_DOMAIN.getMethodName(), domain, new TypeReference<DomainSettings>(){});
            return (DomainSettings) response.getResultObject();
        }catch (RestException ex) {
            throw getRestException("Messages.exception-occured-adding-discovery-domain", ex);
        }
    }

    /**
     * Passing null as the type reference means no result type is given for the reply, and the
     * response is discarded; only a RestException signals failure.
     */
    public void enableOrDisableInstances(SQLelementsBulkInstance bulkInstance) throws RestException{
        try{
            post(RestMethods.BULK_ENABLE_DISABLE_SQL_INSTANCES.getMethodName(),bulkInstance,null);
        }catch (RestException ex){
            throw getRestException("Messages.exception-occurred-enable-disable-multiple-instances",ex);
        }
    }

    /**
     * Bulk removal posts the same bulk-instance body shape as the enable, update and restore
     * calls, differing only in the path.
     */
    public void removeSqlInstances(SQLelementsBulkInstance bulkInstance) throws RestException{
        try{
            post(RestMethods.BULK_REMOVE_SQL_INSTANCES.getMethodName(), bulkInstance, null);
        }catch (RestException ex){
            throw getRestException("Messages.exception-occurred-removing-multiple-instances", ex);
        }
    }

    /**
     * Bulk update; the response is not inspected, so partial success cannot be seen from here.
     */
    public void updateSqlInstances(SQLelementsBulkInstance bulkInstance) throws RestException {
        try{
            post(RestMethods.BULK_UPDATE_SQL_INSTANCES.getMethodName(),bulkInstance,null);
        }catch (RestException ex){
            throw getRestException("Messages.exception-occurred-updating-multiple-instances",ex);
        }
    }

    /**
     * Each instance-list GET (registered, removed, unregistered, all) differs only in path and
     * error key.
     */
    public List<SQLelementsInstance> getRegisteredInstances() throws RestException {
        try {
            RestResponse response = get(RestMethods.GET_REGISTERED_SQL_INSTANCES.getMethodName(), new TypeReference<List<SQLelementsInstance>>(){});
            return (List<SQLelementsInstance>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-registered-instances", ex);
        }
    }

    public List<SQLelementsInstance> getRemovedInstances() throws RestException {
        try {
            RestResponse response = get(RestMethods.GET_REMOVED_SQL_INSTANCES.getMethodName(), new TypeReference<List<SQLelementsInstance>>() {
            });
            return (List<SQLelementsInstance>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-removed-instances", ex);
        }
    }

    public List<SQLelementsInstance> getUnregisteredInstances() throws RestException {
        try {
            RestResponse response = get(RestMethods.GET_UNREGISTERED_SQL_INSTANCES.getMethodName(), new TypeReference<List<SQLelementsInstance>>() {
            });
            return (List<SQLelementsInstance>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-unregistered-instances", ex);
        }
    }

    /**
     * The version is parsed as a plain String.
     */
    public String getVersion() throws RestException {
        try {
            RestResponse response = get(RestMethods.GET_VERSION.getMethodName(), new TypeReference<String>() {
            });
            return (String) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-sqlelements-version", ex);
        }
    }


    /**********************************************************************************************
     * Enables or disables a registered SQL instance
     * @param instance The registered SQL instance object for which to update the enabled flag
     * ********************************************************************************************/
    public void enableOrDisableInstance(SQLelementsInstance instance) throws RestException, InstanceException {
        // Reads the id and the desired enabled state from the object, so the caller sets isEnabled
        // to the target state before calling.
        enableOrDisableInstance(instance.getId(), instance.isEnabled());
    }


    /**
     * Sends the change as a bodiless PUT; for instance 7 and enable false the query is
     * "?instance_id=7&isenabled=false".
     */
    public void enableOrDisableInstance(int instanceId, boolean enable) throws RestException, InstanceException{
        try{
            RestResponse response = put(RestMethods.ENABLE_SQL_INSTANCE.getMethodName() + "?instance_id=" + instanceId + "&isenabled=" + enable);
            // A 404 reply is turned into an InstanceException with the not-registered key; other
            // non-error codes are accepted without checks.
            if(response.getHttpReturnCode() == HttpURLConnection.HTTP_NOT_FOUND){
                throw new InstanceException("Messages.instance-is-not-registered");
            }
        }catch (RestException ex){
            throw getRestException("Messages.exception-occurred-enabling-disabling-sqlelements-instance", ex);
        }
    }


    /**********************************************************************************************
     * Remove a registered SQL instance
     * @param instance Id of the registered SQL instance to remove
     * ********************************************************************************************/
    public void removeInstance(int instance) throws RestException, InstanceException {
        try {
            // Uses an HTTP DELETE with the id in the query string, unlike the bulk removal which
            // posts a body.
            RestResponse response = delete(RestMethods.REMOVE_SQL_INSTANCE.getMethodName() + "?instance_id=" + instance);
            // Only a 404 is treated as a missing instance; other codes pass through without
            // further checks.
            if(response.getHttpReturnCode() == HttpURLConnection.HTTP_NOT_FOUND){
                throw new InstanceException("Messages.instance-is-not-registered");
            }
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-removing-sql-server-instance", ex);
        }
    }


    /**********************************************************************************************
     * Gets a single SQL server instance
     * @param instanceName - instance identifier sent as instance_id
     * @exception com.ixleria.common.rest.RestException
     * @return An instance sent by the remote service
     * ********************************************************************************************/
    public SQLelementsInstance getInstance(String instanceName) throws RestException {
        try {
            // The name is concatenated into the same instance_id parameter the int overload uses,
            // without URL encoding.
            RestResponse response = get(RestMethods.GET_SQL_INSTANCE.getMethodName() + "?instance_id=" + instanceName, new TypeReference<SQLelementsInstance>() {
            });
            return (SQLelementsInstance) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-a-sqlelements-instance", ex);
        }
    }


    /**********************************************************************************************
     * Gets a single SQL server instance
     * @param instanceId - Id of the instance to fetch
     * @exception com.ixleria.common.rest.RestException
     * @return An instance sent by the remote service
     * ********************************************************************************************/
    public SQLelementsInstance getInstance(int instanceId) throws RestException {
        try {
            // Same endpoint and parameter as the String overload, but with a numeric id.
            RestResponse response = get(RestMethods.GET_SQL_INSTANCE.getMethodName() + "?instance_id=" + instanceId, new TypeReference<SQLelementsInstance>() {
            });
            return (SQLelementsInstance) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-a-sqlelements-instance", ex);
        }
    }


    /**********************************************************************************************
     * Gets a list of all instances
     * @exception com.ixleria.common.rest.RestException
     * @return A list of instances sent by the remote service
     * ********************************************************************************************/
    public List<SQLelementsInstance> getInstances() throws RestException {
        try {
            // The TypeReference asks for an ArrayList, which is then returned through the List
            // interface.
            RestResponse response = get(RestMethods.GET_ALL_SQL_INSTANCES.getMethodName(), new TypeReference<ArrayList<SQLelementsInstance>>() {
            });
            return (List<SQLelementsInstance>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-all-sqlelements-instances", ex);
        }
    }

    /**
     * Fetches the instance summaries shown on the dashboard; failures reuse the all-instances
     * error key.
     */
    public List<DashboardInstance> getDashboardInstances() throws RestException {
        try {
            RestResponse response = get(RestMethods.GET_DASHBOARD_INSTANCES.getMethodName(), new TypeReference<ArrayList<DashboardInstance>>() {
            });
            return (List<DashboardInstance>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-all-sqlelements-instances", ex);
        }
    }

    /**
     * Posts the bulk instance set and returns one connection status entry per item, as parsed from
     * the reply.
     */
    public List<SQLInstanceConnectionStatus> validateBulkSQLInstanceConnection(SQLelementsBulkInstance bulkInstance) throws RestException {
        try {
            RestResponse response = post(RestMethods.VALIDATE_BULK_SQL_INSTANCE_CONNECTION.getMethodName(), bulkInstance, new TypeReference<ArrayList<SQLInstanceConnectionStatus>>() {
            });
            return (List<SQLInstanceConnectionStatus>) response.getResultObject();

        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-validating-sqlelements-instance-connections", ex);
        }
    }

    /**
     * Adding posts the same bulk body as validation and also returns connection statuses, so
     * callers can see which instances connected.
     */
    public List<SQLInstanceConnectionStatus> addInstances(SQLelementsBulkInstance bulkInstance) throws RestException, InstanceException {
        try {
            RestResponse response = post(RestMethods.ADD_SQL_INSTANCES.getMethodName(), bulkInstance, new TypeReference<ArrayList<SQLInstanceConnectionStatus>>() {
            });
            return (List<SQLInstanceConnectionStatus>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-adding-sqlelements-instance", ex);
        }
    }


    /**********************************************************************************************
     * Updates the values for a SQL server instance
     * @param updatedInstance - Instance object to update
     * @exception com.ixleria.common.rest.RestException
     * *******************************************************************************************/
    public SQLelementsInstance updateInstance(RestInstanceUpdate updatedInstance) throws RestException {
        // Sends the update as a PUT body and returns the result object from the reply.
        try {
            RestResponse response = put(RestMethods.UPDATE_SQL_INSTANCE.getMethodName(), updatedInstance);
            // Any code other than 200, including other 2xx codes such as 204, is treated as a
            // failed update.
            if (response.getHttpReturnCode() != 200) {
                throw getRestException("Messages.exception-occurred-updating-sqlelements-instance");
            }
            return (SQLelementsInstance) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-updating-sqlelements-instance", ex);
        }
    }


    /**********************************************************************************************
     * Gets a list of all tags
     * @param addEmpty - Optionally add an empty tag entry
     * @exception com.ixleria.common.rest.RestException
     * @return A list of tags sent by the remote service
     * ********************************************************************************************/
    public List<SQLelementsWeightedTag> getTags(boolean addEmpty) throws RestException {
        try {
            // Empty unless addEmpty is set, giving "/GetTags" or "/GetTags?addempty=true".
            String parameters = "";
            if (addEmpty) {
                parameters += "?addempty=true";
            }
            RestResponse response = get(RestMethods.GET_TAGS.getMethodName() + parameters, new TypeReference<ArrayList<SQLelementsWeightedTag>>() {
            });
            return (List<SQLelementsWeightedTag>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-sqlelements-tags", ex);
        }
    }


    /**********************************************************************************************
     * Gets a list of all tags for a specific instance
     * @param instanceId - Id of the instance whose tags to fetch
     * @exception com.ixleria.common.rest.RestException
     * @return A list of instance tags sent by the remote service
     * ********************************************************************************************/
    public List<SQLelementsWeightedTag> getInstanceTags(int instanceId) throws RestException {
        try {
            // Tags for one instance are selected by the instance_id query parameter.
            RestResponse response = get(RestMethods.GET_INSTANCE_TAGS.getMethodName() + "?instance_id=" + instanceId, new TypeReference<ArrayList<SQLelementsWeightedTag>>() {
            });
            return (List<SQLelementsWeightedTag>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-sqlelements-instance-tags", ex);
        }
    }


    /**
     * Returns the overview object for the given instance id, parsed from the GET reply.
     */
    public InstanceOverview getInstanceOverview(int instanceId) throws RestException {
        try {
            RestResponse response = get(RestMethods.GET_INSTANCE_OVERVIEW.getMethodName() + "?instance_id=" + instanceId, new TypeReference<InstanceOverview>() {
            });
            return (InstanceOverview) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-instance-overview", ex);
        }
    }

    /**
     * Environment-wide overview; takes no parameters.
     */
    public EnvironmentOverview getEnvironmentOverview() throws RestException {
        try {
            RestResponse response = get(RestMethods.GET_ENVIRONMENT_OVERVIEW.getMethodName(), new TypeReference<EnvironmentOverview>() {
            });
            return (EnvironmentOverview) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-environment-overview", ex);
        }
    }

    /**
     * Returns a list of configuration entries for one instance, despite the singular method name.
     */
    public List<InstanceConfiguration> getInstanceConfiguration(int instanceId) throws RestException {
        try {
            RestResponse response = get(RestMethods.GET_INSTANCE_CONFIGURATIONS.getMethodName() + "?instance_id=" + instanceId, new TypeReference<ArrayList<InstanceConfiguration>>() {
            });
            return (List<InstanceConfiguration>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-instance-configuration", ex);
        }
    }

    /**
     * Loads the databases shown on the single-instance view for the given id.
     */
    public List<InstanceDetailsDatabase> getInstanceDetailsDatabases(int instanceId) throws RestException {
        try {
            RestResponse response = get(RestMethods.GET_DATABASES_FOR_SINGLE_INSTANCE_VIEW.getMethodName() + "?instance_id=" + instanceId, new TypeReference<ArrayList<InstanceDetailsDatabase>>() {
            });
            return (List<InstanceDetailsDatabase>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-instance-databases", ex);
        }
    }

    /**
     * Reads the stored email settings as one object.
     */
    public EmailConfiguration getEmailConfiguration() throws RestException {
        try {
            RestResponse response = get(RestMethods.GET_EMAIL_CONFIGURATION.getMethodName(), new TypeReference<EmailConfiguration>() {
            });
            return (EmailConfiguration) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-email-configuration", ex);
        }
    }

    /**
     * Unlike most setters here, this one requires exactly HTTP 200 and fails on any other code.
     */
    public void setEmailConfiguration(EmailConfiguration configuration) throws RestException {
        try {
            RestResponse response = put(RestMethods.SET_EMAIL_CONFIGURATION.getMethodName(), configuration);
            if (response.getHttpReturnCode() != 200) {
                throw getRestException("Messages.trying-to-set-email-configuration-returned-with-unexpected-return-code");
            }
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-setting-email-configuration", ex);
        }
    }


    /**********************************************************************************************
     * sendTestEmail
     * @param testConfiguration
     * @throws RestException - if the request fails or does not return 200
     * ********************************************************************************************/
    public void sendTestEmail(EmailConfiguration testConfiguration) throws RestException {
        try {
            // The test email is requested with a PUT carrying the configuration to test, so
            // unsaved settings can be tried.
            RestResponse response = put(RestMethods.SEND_TEST_EMAIL.getMethodName(), testConfiguration);
            if (response.getHttpReturnCode() != 200) {
                throw getRestException("Messages.trying-to-send-test-email-returned-with-unexpected-return-code");
            }
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-sending-test-email", ex);
        }
    }


    /**********************************************************************************************
     * Get the list of top databases by growth
     * @param instanceId Optional instance ID to limit results to only one instance's
     *                   databases
     * @param numberOfResults The maximum number of results to be returned
     * @return The list of databases with the largest growth
     * @throws RestException
     *********************************************************************************************/
    public List<Database> getTopDatabasesByGrowth(Integer instanceId, int numberOfResults) throws RestException {
        try {
            // The trailing "&" lets "count" follow directly; instance 5 with 10 results gives
            // "?instance_id=5&count=10", and a null instance gives "?count=10".
            String instanceFilter = "";
            if(instanceId != null){
                instanceFilter = "instance_id=" + instanceId + "&";
            }

            RestResponse response = get(RestMethods.GET_TOP_DATABASES_BY_GROWTH.getMethodName() + "?" + instanceFilter +"count=" + numberOfResults, new TypeReference<List<Database>>() {
            });
            return (List<Database>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-top-databases-by-growth", ex);
        }
    }


    /**********************************************************************************************
     * Get the list of top databases by size
     * @param instanceId Optional instance ID to limit results to only one instance's
     *                   databases
     * @param numberOfResults The maximum number of results to be returned
     * @return The list of largest databases
     * @throws RestException
     *********************************************************************************************/
    public List<Database> getTopDatabasesBySize(Integer instanceId, int numberOfResults) throws RestException {
        try {
            // Same query-building scheme as the growth query: the optional instance filter ends in
            // "&" so count always follows.
            String instanceFilter = "";
            if(instanceId != null){
                instanceFilter = "instance_id=" + instanceId + "&";
            }
            RestResponse response = get(RestMethods.GET_TOP_DATABASES_BY_SIZE.getMethodName() + "?" + instanceFilter + "count=" + numberOfResults, new TypeReference<List<Database>>() {
            });
            return (List<Database>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-top-databases-by-size", ex);
        }
    }


    /**********************************************************************************************
     * Get the list of top databases by activity
     * @param instanceId Optional instance ID to limit results to only one instance's
     *                   databases
     * @param numberOfResults The maximum number of results to be returned
     * @return The list of most active databases
     * @throws RestException
     *********************************************************************************************/
    public List<Database> getTopDatabasesByActivity(Integer instanceId, int numberOfResults) throws RestException {
        try {
            // Same optional instance filter as the growth and size queries; only the path and
            // error key differ.
            String instanceFilter = "";
            if(instanceId != null){
                instanceFilter = "instance_id=" + instanceId + "&";
            }
            RestResponse response = get(RestMethods.GET_TOP_DATABASES_BY_ACTIVITY.getMethodName() + "?" + instanceFilter + "count=" + numberOfResults, new TypeReference<List<Database>>() {
            });
            return (List<Database>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-top-databases-by-activity", ex);
        }
    }

    /**
     * Returns the alert subscriptions for one user, or for the request without a user_id when
     * userId is null. The result is never null and never empty.
     */
    public List<UserAlertSubscription> getUserAlertSubscription(Integer userId) throws RestException {
        try {
            String requestURL = RestMethods.GET_SUBSCRIPTIONS.getMethodName();

            // Check if we specified a specific user id to retrieve alerts for
            if(userId != null){
                requestURL += "?user_id=" + userId;
            }

            RestResponse response = get(requestURL, new TypeReference<List<UserAlertSubscription>>() {
            });

            //response might be null, so handle it properly
            List<UserAlertSubscription> subscription = null;

            // Only a 200 reply's body is used; any other code falls through to the default below.
            if(response.getHttpReturnCode() == 200){
                subscription = (List<UserAlertSubscription>) response.getResultObject();
            }

            // A non-200 reply or a null body yields one default entry built as
            // UserAlertSubscription(userId, false), and userId here may be null.
            if(subscription == null) {
                subscription = new ArrayList<UserAlertSubscription>();
                subscription.add(new UserAlertSubscription(userId, false));
            }
            return subscription;
        } catch (RestException ex) {
            // The message passed here is literal English text rather than a message key like the
            // other calls use.
            throw getRestException("Error getting alert subscription for user", ex);
        }
    }

    /**
     * Saves a subscription with a PUT; the reply is ignored.
     */
    public void setUserAlertSubscription(UserAlertSubscription subscription) throws RestException {
        try {
            put(RestMethods.SET_SUBSCRIPTIONS.getMethodName(), subscription);
        } catch (RestException ex) {
            throw getRestException("Error setting alert subscription for user", ex);
        }
    }

    public List<String> getSQLInstanceOwners(boolean includeDisabled) throws RestException {
        // For includeDisabled true the path ends with "?include_disabled=true"; the reply is
        // flattened to sorted distinct strings by getRestGenericKeyValue.
        return getRestGenericKeyValue(RestMethods.SQL_INSTANCE_OWNERS.getMethodName()+"?include_disabled="+ includeDisabled, "Messages.exception-occurred-getting-sqlelements-instance-owners" );
    }

    public List<String> getSQLInstanceLocations(boolean includeDisabled) throws RestException {
        // Same flattening as owners, applied to the location endpoint.
        return getRestGenericKeyValue(RestMethods.SQL_INSTANCE_LOCATION.getMethodName()+"?include_disabled="+ includeDisabled, "Messages.exception-occurred-getting-sqlelements-instance-locations" );
    }

    public List<String> getSQLInstanceVersions(boolean includeDisabled, boolean managed, boolean discovered, boolean ignored) throws RestException {
        // All four flags are always sent, e.g.
        // "?include_disabled=false&managed=true&discovered=false&ignored=false".
        return getRestGenericKeyValue(RestMethods.SQL_INSTANCE_VERSION.getMethodName()+"?include_disabled="+ includeDisabled + "&managed=" + managed + "&discovered=" + discovered + "&ignored=" + ignored, "Messages.exception-occurred-getting-sqlnovice-instance-versions" );
    }

    /**
     * Fetches key-value pairs and keeps only their values: nulls are skipped, repeats are dropped,
     * and the result is sorted ignoring case. For values ["b", null, "A", "b"] the list becomes
     * ["b", "A"] and then ["A", "b"].
     */
    protected List<String> getRestGenericKeyValue(String methodUrl, String errorMessageCode) throws RestException {

        List<String> resultList = new ArrayList<String>();

        try {
            RestResponse response = get(methodUrl, new TypeReference<ArrayList<RestGenericKeyValue>>(){});
            List <RestGenericKeyValue> keyValues = (List<RestGenericKeyValue>) response.getResultObject();
            for(RestGenericKeyValue generickeyValue: keyValues){
                // The duplicate check uses exact equals, so "Sales" and "sales" are both kept;
                // they then sort next to each other.
                if(generickeyValue.getValue() != null && !resultList.contains(generickeyValue.getValue())) {
                    resultList.add(generickeyValue.getValue());
                }
            }


        } catch (RestException ex) {
            // The caller's error key is used, so each wrapping method reports its own message.
            throw getRestException(errorMessageCode, ex);
        }

        // Sort the results in a case insensitive manner
        Collections.sort(resultList, STRING_ASC_COMPARATOR);

        return resultList;
    }

    /**
     * Posts the aggregated filter and parses the reply as a container object; the same error key
     * is shared by the three filter queries.
     */
    public AggregateFilteredInstancesContainer getAggregateFilteredInstances(AggregatedFilter filter) throws RestException {
        try {
            RestResponse response = post(RestMethods.GET_AGGREGATED_FILTER_INSTANCE.getMethodName(), filter, new TypeReference<AggregateFilteredInstancesContainer>() {});
            return (AggregateFilteredInstancesContainer) response.getResultObject();
        } catch (RestException e) {
            throw getRestException("Errors.failed-to-query-data", e);
        }
    }

    /**
     * Same filter body as the aggregate query, posted to the instance-database selection path.
     */
    public FilteredInstanceDatabasesContainer getFilteredInstanceDatabases(AggregatedFilter filter) throws RestException {
        try {
            RestResponse response = post(RestMethods.GET_FILTERED_INSTANCE_DATABASE.getMethodName(), filter, new TypeReference<FilteredInstanceDatabasesContainer>() {
            });
            return (FilteredInstanceDatabasesContainer) response.getResultObject();
        } catch (RestException e) {
            throw getRestException("Errors.failed-to-query-data", e);
        }
    }

    /**
     * The enum constant's name mentions databases, but its path selects filtered instances.
     */
    public FilteredInstancesContainer getFilteredInstances(AggregatedFilter filter) throws RestException {
        try {
            RestResponse response = post(RestMethods.GET_SELECTED_FILTERED_DATABASE.getMethodName(), filter, new TypeReference<FilteredInstancesContainer>() {
            });
            return (FilteredInstancesContainer) response.getResultObject();
        } catch (RestException e) {
            throw getRestException("Errors.failed-to-query-data", e);
        }
    }

    /**
     * The metric is sent as its enum ordinal, so reordering AlertMetrics constants changes the ids
     * sent. Exceptions are not wrapped here.
     */
    public List<AlertMetaData> getAlertMetaData(AlertMetrics metric, boolean viewTemplates) throws RestException {
        // Get the list of meta data for the designated alert
        StringBuffer urlbuffer = new StringBuffer(RestMethods.GET_ALERT_META_DATA.getMethodName());
        urlbuffer.append("?metric_id=").append(metric.ordinal());
        // The template flag is always sent, as "true" or "false".
        urlbuffer.append("&template=").append(Boolean.toString(viewTemplates));

        RestResponse response = get(urlbuffer.toString(), new TypeReference<List<AlertMetaData>>() {
        });
        return (List<AlertMetaData>) response.getResultObject();
    }

    public void setAlertEnabled(AlertMetrics metric) throws RestException {
        // Change the status of the alert to be enabled
        StringBuffer urlbuffer = new StringBuffer(RestMethods.SET_ALERT_ENABLED.getMethodName());
        urlbuffer.append("?metric_id=").append(metric.ordinal());
        // Bodiless PUT; the reply is ignored and a RestException propagates without a message key.
        put(urlbuffer.toString());
    }

    public void setAlertDisabled(AlertMetrics metric) throws RestException {
        // Change the status of the alert to be disabled
        StringBuffer urlbuffer = new StringBuffer(RestMethods.SET_ALERT_DISABLED.getMethodName());
        urlbuffer.append("?metric_id=").append(metric.ordinal());
        // Mirrors setAlertEnabled, with only the path differing.
        put(urlbuffer.toString());
    }

    /**
     * Builds all five parameters in a fixed order. A null SQLInstance or resourceType is appended
     * by StringBuffer as the text "null", and neither is URL-encoded.
     */
    public List<AlertThreshold> getAlertThresholds(AlertMetrics metric, String SQLInstance, int DatabaseId, int resourceId, String resourceType) throws RestException {
        StringBuffer urlbuffer = new StringBuffer(RestMethods.GET_ALERT_THRESHOLD.getMethodName());
        urlbuffer.append("?metric_id=").append(metric.ordinal());
        urlbuffer.append("&instance_id=").append(SQLInstance);
        urlbuffer.append("&database_id=").append(DatabaseId);
        urlbuffer.append("&resource_id=").append(resourceId);
        urlbuffer.append("&resource_type=").append(resourceType);

        // RestException propagates unwrapped, as with the other alert calls.
        RestResponse response = get(urlbuffer.toString(), new TypeReference<List<AlertThreshold>>() {
        });
        return (List<AlertThreshold>) response.getResultObject();
    }

    public void clearAlerts(List<SQLRecommendation> alerts) throws RestException {
        // Put the list of recommendations to be cleared
        List<Integer> idList = new ArrayList<Integer>();
        // Only the ids are sent, in list order; an empty input still issues the PUT with an empty
        // id list.
        for(SQLRecommendation alert:alerts){
            idList.add(alert.getId());
        }
        // The reply is ignored, so success means only that no RestException was thrown.
        put(RestMethods.CLEAR_ALERTS.getMethodName(), idList);
    }

    public void refreshAlerts(List<SQLRecommendation> alerts) throws RestException {
        // Put the list of recommendations to be refreshed
        List<Integer> idList = new ArrayList<Integer>();
        // Same id collection as clearAlerts, sent to the refresh path instead.
        for(SQLRecommendation alert:alerts){
            idList.add(alert.getId());
        }
        put(RestMethods.REFRESH_ALERTS.getMethodName(), idList);
    }

    public void refreshInstanceInformation(List<Integer> instances) throws RestException {
        try{
            // One RUN_JOB POST per instance id, made in order. If one fails, the later ids are not
            // posted and the earlier jobs stay requested.
            for(Integer i: instances){
                post(RestMethods.RUN_JOB.getMethodName() + "?instance_id=" + i);
            }
        }catch(RestException ex){
            throw getRestException("Messages.exception-occurred-refreshing-instance-information",ex);
        }
    }

    public void startInstanceDiscoveryJob() throws RestException {
        try{
            // Two discovery jobs are requested in this fixed order; if the first POST fails the
            // second is never sent.
            post(RestMethods.RUN_JOB.getMethodName() + "?job=DiscoverInstancesBrowserService");
            post(RestMethods.RUN_JOB.getMethodName() + "?job=DiscoverInstancesOdbc");
        }catch (RestException ex){
            throw getRestException("Messages.exception-occurred-refreshing-instance-information",ex);
        }
    }

    public void startInstanceDiscoveryJob(List<String> jobs) throws RestException {
        try{
            for(String s: jobs){
                // Job names are appended as given, without URL encoding, and posted one by one in
                // list order.
                post(RestMethods.RUN_JOB.getMethodName() + "?job=" + s);
            }
        }catch (RestException ex){
            throw getRestException("Messages.exception-occurred-discovering-instances",ex);
        }
    }

    public void startIPScanJob(List<Integer> ipRangeIds) throws RestException{
        try{
            // The job name goes in the query string and the selected range ids go in the body;
            // null means no reply type is given and the reply is discarded.
            post(RestMethods.RUN_JOB.getMethodName() + "?job=DiscoverInstancesNetworkScan",ipRangeIds,null);
        }catch (RestException ex){
            throw getRestException("Messages.exception-occurred-scanning-ip-ranges",ex);
        }
    }

    public void startDomainScanJob(List<Integer> domainIds) throws RestException{
        try{
            // Same RUN_JOB pattern as the IP scan, with domain ids as the body.
            post(RestMethods.RUN_JOB.getMethodName() + "?job=DiscoverInstancesActiveDirectory",domainIds,null);
        }catch (RestException ex){
            throw getRestException("Messages.exception-occurred-scanning-domains",ex);
        }
    }

    public List<SQLInstanceRecommendation> getInstanceRecommendations(Integer instanceId, boolean includeCleared) throws RestException {
        StringBuffer recString = new StringBuffer(RestMethods.GET_INSTANCE_RECOMMENDATIONS.getMethodName());
        // include_cleared is always the first parameter, so the optional instance id is joined
        // with "&"; a null id with true gives "?include_cleared=true".
        recString.append("?include_cleared=").append(Boolean.toString(includeCleared));
        if(instanceId != null) {
            recString.append("&instance_id=").append(instanceId.toString());
        }
        RestResponse response = get(recString.toString(), new TypeReference<List<SQLInstanceRecommendation>>() {
        });

        // No try/catch here, so a RestException reaches the caller without a message key.
        return (List<SQLInstanceRecommendation>) response.getResultObject();

    }

    public List<SQLRecommendation> getRecommendations(SQLActionItemType type, Integer instanceId, AlertMetrics alertMetric) throws RestException {
        // Generate the URL string to call the REST service method
        StringBuffer actionItemString = new StringBuffer(RestMethods.GET_RECOMMENDATIONS.getMethodName());
        // The type argument must be non-null, because its toString text becomes the type
        // parameter.
        actionItemString.append("?type=").append(type.toString());

        if(instanceId != null){
            actionItemString.append("&instance_id=").append(instanceId.toString());
        }

        if(alertMetric != null){
            // For type T, instance 3 and no metric the query is "?type=T&instance_id=3"; a metric
            // adds "&metric_id=" with its ordinal.
            actionItemString.append("&metric_id=").append(alertMetric.ordinal());
        }


        // Actually execute the REST service method
        RestResponse response = get(actionItemString.toString(), new TypeReference<List<SQLRecommendation>>() {
        });
        return (List<SQLRecommendation>) response.getResultObject();
    }

    public ComputerDetails getComputerDetails(Integer serverId) throws RestException
    {
        try {
            StringBuffer serverIdString = new StringBuffer(RestMethods.GET_COMPUTER_DETAILS.getMethodName());
            // serverId must be non-null; a null would fail on toString, and that error is not a
            // RestException so it would not be wrapped.
            serverIdString.append("?server_id=").append(serverId.toString());

            // Actually execute the REST service method
            RestResponse response = get(serverIdString.toString(), new TypeReference<ComputerDetails>() {});
            return (ComputerDetails) response.getResultObject();
        } catch (RestException e) {
            throw getRestException("Messages.exception-occurred-getting-computer-details", e);
        }
    }

    public DatabaseDetails getDatabaseDetails(Integer databaseId) throws RestException
    {
        try {
            StringBuffer databaseIdString = new StringBuffer(RestMethods.GET_DATABASE_DETAILS.getMethodName());
            // Same rule as serverId: databaseId must be non-null before toString is called.
            databaseIdString.append("?database_id=").append(databaseId.toString());

            // Actually execute the REST service method
            RestResponse response = get(databaseIdString.toString(), new TypeReference<DatabaseDetails>() {});
            return (DatabaseDetails) response.getResultObject();
        } catch (RestException e) {
            throw getRestException("Messages.exception-occurred-getting-database-details", e);
        }
    }

    /**
     * Reads the current license details with a plain GET.
     */
    public LicenseDetails getLicenseDetails() throws RestException{
        try{
            RestResponse response = get(RestMethods.GET_LICENSE_DETAILS.getMethodName(), new TypeReference<LicenseDetails>() {});
            return (LicenseDetails) response.getResultObject();
        }catch (RestException e){
            throw getRestException("Messages.exception-occurred-getting-license-details",e);
        }
    }

    public LicenseDetails setLicense(String licenseKey) throws RestException{
        try{
            StringBuffer value = new StringBuffer(RestMethods.SET_LICENSE.getMethodName());
            // The license key is appended raw as a query parameter, without URL encoding.
            value.append("?license_key=").append(licenseKey);
            // A PUT that also parses its reply, returning the license details the service sends
            // back after applying the key.
            RestResponse response = put(value.toString(), new TypeReference<LicenseDetails>(){});
            return (LicenseDetails) response.getResultObject();
        }catch (RestException ex){
            throw getRestException("Messages.exception-occurred-setting-license",ex);
        }
    }

    public void enableDatabase(int databaseId, boolean enable) throws RestException, InstanceException{
        try{
            // Same bodiless PUT pattern as enableOrDisableInstance, keyed by database_id.
            RestResponse response = put(RestMethods.ENABLE_DATABASE.getMethodName() + "?database_id=" + databaseId + "&isenabled=" + enable);
            // A 404 becomes an InstanceException with a Labels key rather than a Messages key.
            if(response.getHttpReturnCode() == HttpURLConnection.HTTP_NOT_FOUND){
                throw new InstanceException("Labels.database-does-not-exist");
            }
        }catch(RestException ex){
            throw getRestException("Messages.exception-occurred-enabling-disabling-database",ex);
        }
    }

    public ServiceStatusResponse getServiceStatus() throws RestException {
        try {
            // Parses the reply into the shared ServiceStatusResponse type from the common rest
            // package.
            RestResponse response = get(RestMethods.GET_SERVICE_STATUS.getMethodName(), new TypeReference<ServiceStatusResponse>(){});
            return (ServiceStatusResponse) response.getResultObject();
        }catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-sql-elements-service-status", ex);
        }
    }

    public SQLInstanceCounts getSqlInstanceCounts() throws RestException {
        try {
            // Returns the instance counts object parsed from the GET reply.
            RestResponse response = get(RestMethods.GET_SQL_INSTANCE_COUNTS.getMethodName(), new TypeReference<SQLInstanceCounts>(){});
            return (SQLInstanceCounts) response.getResultObject();
        }catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-sql-instance-counts", ex);
        }
    }

    public void restoreSqlInstances(SQLelementsBulkInstance bulkInstance) throws RestException{
        try{
            // Restore posts the bulk body and, like the other bulk calls, discards the reply.
            post(RestMethods.BULK_RESTORE_SQL_INSTANCES.getMethodName(),bulkInstance,null);
        }catch (RestException ex){
            throw getRestException("Messages.exception-occurred-rediscovering-multiple-instances",ex);
        }
    }

    /**
     * Orders strings by their lower-case forms; StringUtils.lowerCase passes null through and
     * CompareToBuilder sorts null before any string.
     */
    public static final Comparator<String> STRING_ASC_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String s1, String s2) {
            // "abc" and "ABC" compare as 0, so Collections.sort, being stable, keeps them in their
            // input order.
            return new CompareToBuilder().append(StringUtils.lowerCase(s1), StringUtils.lowerCase(s2)).toComparison();
        }
    };


    /**
     * Maps each endpoint constant to its path relative to the service root. Some names differ from
     * their paths, for example GET_RECOMMENDATIONS maps to /Alerts/GetActionItemData, so go by the
     * path.
     */
    private enum RestMethods {
        GET_COMPUTER_DETAILS("/Servers/GetServerDetails"),
        GET_DATABASE_DETAILS("/Databases/GetDatabaseDetails"),
        SQL_INSTANCE_LOCATION("/Instances/GetSQLInstanceLocations"),
        SQL_INSTANCE_OWNERS("/Instances/GetSQLInstanceOwners"),
        ENABLE_SQL_INSTANCE("/Instances/EnableSQLInstance"),
        REMOVE_SQL_INSTANCE("/Instances/RemoveSQLInstance"),
        GET_SQL_INSTANCE("/Instances/GetSQLInstance"),
        GET_ALL_SQL_INSTANCES("/Instances/GetAllSQLInstances"),
        GET_DASHBOARD_INSTANCES("/Instances/GetDashboardInstances"),
        ADD_SQL_INSTANCE("/Instances/AddSQLInstance"),
        UPDATE_SQL_INSTANCE("/Instances/UpdateSQLInstance"),
        GET_TAGS("/GetTags"),
        GET_INSTANCE_TAGS("/Instances/GetInstanceTags"),
        GET_INSTANCE_OVERVIEW("/Instances/GetInstanceOverview"),
        GET_ENVIRONMENT_OVERVIEW("/GetEnvironmentOverview"),
        GET_INSTANCE_CONFIGURATIONS("/Instances/GetInstanceConfigurations"),
        GET_DATABASES_FOR_SINGLE_INSTANCE_VIEW("/Databases/GetDatabasesForSingleInstanceView"),
        GET_EMAIL_CONFIGURATION("/GetEmailConfiguration"),
        SET_EMAIL_CONFIGURATION("/SetEmailConfiguration"),
        SEND_TEST_EMAIL("/SendTestEmail"),
        GET_TOP_DATABASES_BY_GROWTH("/Databases/GetTopDatabasesByGrowth"),
        GET_TOP_DATABASES_BY_SIZE("/Databases/GetTopDatabasesBySize"),
        GET_TOP_DATABASES_BY_ACTIVITY("/Databases/GetTopDatabasesByActivity"),
        GET_SUBSCRIPTIONS("/Alerts/GetSubscriptions"),
        SET_SUBSCRIPTIONS("/Alerts/SetSubscriptions"),
        GET_AGGREGATED_FILTER_INSTANCE("/DataViews/AggregateFilteredInstances"),
        GET_FILTERED_INSTANCE_DATABASE("/DataViews/SelectFilteredInstanceDatabases"),
        GET_SELECTED_FILTERED_DATABASE("/DataViews/SelectFilteredInstances"),
        GET_ALERT_META_DATA("/Alerts/GetAlertMetaData"),
        SET_ALERT_DISABLED("/Alerts/SetAlertDisabled"),
        SET_ALERT_ENABLED("/Alerts/SetAlertEnabled"),
        GET_ALERT_THRESHOLD("/Alerts/GetAlertThreshold"),
        CLEAR_ALERTS("/Alerts/ClearAlerts"),
        REFRESH_ALERTS("/Alerts/RefreshAlerts"),
        RUN_JOB("/Scheduler/RunJob"),
        GET_INSTANCE_RECOMMENDATIONS("/Instances/GetInstanceRecommendations"),
        SQL_INSTANCE_VERSION("/Instances/GetSQLInstanceVersions"),
        GET_VERSION("/GetVersion"),
        ADD_SQL_INSTANCES("/Instances/BulkAddSQLInstances"),
        GET_UNREGISTERED_SQL_INSTANCES("/Instances/GetUnregisteredSQLInstances"),
        GET_REMOVED_SQL_INSTANCES("/Instances/GetRemovedSQLInstances"),
        VALIDATE_BULK_SQL_INSTANCE_CONNECTION("/Instances/BulkValidateSQLInstanceConnections"),
        BULK_UPDATE_SQL_INSTANCES("/Instances/BulkUpdateSQLInstances"),
        BULK_REMOVE_SQL_INSTANCES("/Instances/BulkRemoveSQLInstances"),
        GET_PRODUCT_CONFIGURATION("/GetProductConfiguration"),
        SET_PRODUCT_CONFIGURATION("/SetProductConfiguration"),
        GET_LICENSE_DETAILS("/License/GetLicense"),
        SET_LICENSE("/License/SetLicense"),
        BULK_ENABLE_DISABLE_SQL_INSTANCES("/Instances/BulkEnableSQLInstances"),
        GET_RECOMMENDATIONS("/Alerts/GetActionItemData"),
        ENABLE_DATABASE("/Databases/EnableDatabase"),
        GET_SERVICE_STATUS("/GetServiceStatus"),
        GET_SQL_INSTANCE_COUNTS("/Instances/GetSQLInstanceCounts"),
        BULK_RESTORE_SQL_INSTANCES("/Instances/BulkRestoreSQLInstances"),
        GET_REGISTERED_SQL_INSTANCES("/Instances/GetRegisteredSQLInstances"),
        GET_FILTERED_INSTANCE_VIEW("/InstanceViews/FilteredSQLInstanceView"),
        DISCOVERY_GET_CONFIGURATION("/Config/Discovery/GetConfiguration"),
        DISCOVERY_SET_CONFIGURATION("/Config/Discovery/SetConfiguration"),
        DISCOVERY_GET_IP_RANGES("/Config/Discovery/GetIpRanges"),
        DISCOVERY_INSERT_IP_RANGE("/Config/Discovery/InsertIpRange"),
        DISCOVERY_DELETE_IP_RANGES("/Config/Discovery/DeleteIpRanges"),
        DISCOVERY_UPDATE_IP_RANGE("/Config/Discovery/UpdateIpRange"),
        DISCOVERY_GET_DOMAINS("/Config/Discovery/GetDomains"),
        DISCOVERY_DELETE_DOMAIN("/Config/Discovery/DeleteDomain"),
        DISCOVERY_INSERT_DOMAIN("/Config/Discovery/InsertDomain"),
        DISCOVERY_UPDATE_DOMAIN("/Config/Discovery/UpdateDomain");


        /**
         * Set once by the constructor and read through getMethodName.
         */
        String methodName;

        RestMethods(String methodName) {
            this.methodName = methodName;
        }

        public String getMethodName() {
            return methodName;
        }
    }

}
