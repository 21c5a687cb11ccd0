/*
 * Talks to the core services over REST: it finds their address once, keeps it in a static field
 * shared by all instances, and maps each operation on applications, users, preferences, instances
 * and tags to a path from RestMethods plus query parameters. Each public method calls one
 * inherited verb helper and casts the result to the type its TypeReference asked for. A
 * RestException from the helper is wrapped in a new one with the operation's i18n key and the
 * original as cause, so RestException.getRootRestAPIMessage can still reach the inner message; a
 * 404 gives a null result, which the read methods return as is.
 */
package com.ixleria.core.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ixleria.common.rest.RestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.common.rest.RestResponse;
import com.ixleria.common.rest.ServiceStatusResponse;
import com.ixleria.core.facade.CoreInstance;
import com.ixleria.core.instance.SelectedInstance;
import com.ixleria.core.tags.WeightedTag;
import com.ixleria.core.user.ApplicationUser;
import com.ixleria.core.user.User;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Client of the core services. Their address is the setting core.services.url, read from
 * core-services.properties on the class path; a system property of the same name overrides it.
 */
public class CoreRestClient extends RestClient {

    /**
     * The name of the system property and also the key in the settings file.
     */
    public static final String SERVICES_URL_SETTING = "core.services.url";

    private static final String SETTINGS_FILE = "core-services.properties";

    /**
     * Appended to the configured address, so a setting "svc" yields "svc/v1", and GET_TAGS then
     * goes to "svc/v1/Tags/GetTags".
     */
    private static final String SERVICE_VERSION_URL_ELEMENT = "/v1";

    /**
     * Static and shared by every client, filled on first use; an empty string counts as unset.
     */
    protected static String serviceBaseUrl;

    public String getServiceBaseUrl() throws RestException {
        if (serviceBaseUrl == null || serviceBaseUrl.isEmpty()) {
            // The system property is read only while nothing is cached, so changing it later takes
            // effect only after refreshServiceBaseUrl.
            String url = System.getProperty(SERVICES_URL_SETTING);
            if (url == null || url.isEmpty()) {
                Properties settings = new Properties();
                try (InputStream in = CoreRestClient.class.getClassLoader().getResourceAsStream(SETTINGS_FILE)) {
                    // getResourceAsStream gives null when the file is not on the class path; the
                    // settings then stay empty and the check below throws the not-configured
                    // exception.
                    if (in != null) {
                        settings.load(in);
                    }
                } catch (Exception ex) {
                    throw getRestException("Messages.exception-occurred-getting-core-services-url", ex);
                }
                url = settings.getProperty(SERVICES_URL_SETTING);
            }
            if (url == null || url.isEmpty()) {
                throw getRestException("Messages.core-services-url-not-configured");
            }
            // Trimming drops spaces around the configured address, so " svc " becomes "svc/v1".
            serviceBaseUrl = url.trim() + SERVICE_VERSION_URL_ELEMENT;
        }
        return serviceBaseUrl;
    }

    public void refreshServiceBaseUrl() throws RestException {
        // Clearing first forces the lookup to run again; if it throws, the cache stays empty and
        // the next call retries.
        serviceBaseUrl = null;
        getServiceBaseUrl();
    }

    public List<CoreApplication> getApplications() throws RestException {
        try {
            RestResponse response = get(RestMethods.GET_APPLICATIONS.getMethodName(), new TypeReference<List<CoreApplication>>() {
            });
            // The cast is unchecked; the TypeReference above is what makes the elements
            // CoreApplication objects.
            return (List<CoreApplication>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-registered-applications", ex);
        }
    }

    public ServiceStatusResponse getServiceStatus() throws RestException {
        try {
            RestResponse response = get(RestMethods.GET_SERVICE_STATUS.getMethodName(), new TypeReference<ServiceStatusResponse>() {
            });
            // A 404 returns null instead of a status.
            return (ServiceStatusResponse) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-core-services-status", ex);
        }
    }

    /**
     * Checks a user name and password with the core services.
     * @return the user, or null when the core services refuse the name or the password
     */
    public User authenticate(String username, String password) throws RestException {
        try {
            // LinkedHashMap keeps UserName before Password in the JSON sent, e.g.
            // {"UserName":"a","Password":"b"}.
            Map<String, String> credentials = new LinkedHashMap<String, String>();
            credentials.put("UserName", username);
            credentials.put("Password", password);
            RestResponse response = post(RestMethods.AUTHENTICATE.getMethodName(), credentials, new TypeReference<User>() {
            });
            // The services answer 404 for a refused name or password; that is the only case mapped
            // to null, while other error codes throw.
            return response.getHttpReturnCode() == HttpURLConnection.HTTP_NOT_FOUND ? null : (User) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-authenticating-user", ex);
        }
    }

    public List<User> getUsers() throws RestException {
        try {
            RestResponse response = get(RestMethods.GET_USERS.getMethodName(), new TypeReference<List<User>>() {
            });
            return (List<User>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-users", ex);
        }
    }

    public ApplicationUser createUser(ApplicationUser user) throws RestException {
        try {
            RestResponse response = post(RestMethods.CREATE_USER.getMethodName(), user, new TypeReference<ApplicationUser>() {
            });
            return (ApplicationUser) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-creating-user", ex);
        }
    }

    public void updateUser(User user) throws RestException {
        try {
            // The user goes as the JSON body; any answer body is ignored because no type is asked
            // for.
            put(RestMethods.UPDATE_USER.getMethodName(), user);
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-updating-user", ex);
        }
    }

    public void deleteUsers(List<Integer> userIds) throws RestException {
        try {
            // Deletion goes as a POST with the id list as JSON body, e.g. [3,7]; no result is
            // read.
            post(RestMethods.DELETE_USERS.getMethodName(), userIds, null);
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-deleting-users", ex);
        }
    }

    public void setUserEmailAddress(int userId, String email) throws RestException {
        try {
            // The address is sent as a JSON string, quoted in the body, while the user id goes in
            // the query; ints need no URL encoding.
            put(RestMethods.SET_USER_EMAIL_ADDRESS.getMethodName() + "?user_id=" + userId, email);
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-setting-user-email-address", ex);
        }
    }

    public Map<String, String> getUserPreferences(int productCode, int userId, Collection<String> keys) throws RestException {
        try {
            // A POST is used here so the keys can travel as a JSON array in the body; the answer
            // is an object mapping each key to its value.
            RestResponse response = post(RestMethods.GET_USER_PREFERENCES.getMethodName() + "?product=" + productCode + "&user_id=" + userId,
                    keys, new TypeReference<Map<String, String>>() {
                    });
            return (Map<String, String>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-user-preferences", ex);
        }
    }

    public void setUserPreferences(int productCode, int userId, Map<String, String> preferences) throws RestException {
        try {
            // The map is sent whole; from UserPreferenceFacade it holds a single key.
            put(RestMethods.SET_USER_PREFERENCES.getMethodName() + "?product=" + productCode + "&user_id=" + userId, preferences);
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-setting-user-preferences", ex);
        }
    }

    /**
     * @param monitored true for the instances the application monitors, false for the others
     */
    public List<CoreInstance> getInstances(String applicationId, boolean monitored) throws RestException {
        try {
            // String parameters go through encode, while the boolean goes as its text, so
            // application id "5" and false give "?application_id=5&monitored=false".
            RestResponse response = get(RestMethods.GET_INSTANCES.getMethodName() + "?application_id=" + encode(applicationId) + "&monitored=" + monitored,
                    new TypeReference<List<CoreInstance>>() {
                    });
            return (List<CoreInstance>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-core-instances", ex);
        }
    }

    public List<WeightedTag> getTags() throws RestException {
        try {
            RestResponse response = get(RestMethods.GET_TAGS.getMethodName(), new TypeReference<List<WeightedTag>>() {
            });
            return (List<WeightedTag>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-tags", ex);
        }
    }

    public void addTags(List<String> tagNames) throws RestException {
        try {
            // Tag names go as a JSON array body; the call returns nothing to the caller.
            post(RestMethods.ADD_TAGS.getMethodName(), tagNames, null);
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-adding-tags", ex);
        }
    }

    public void deleteTags(List<String> tagNames) throws RestException {
        try {
            post(RestMethods.DELETE_TAGS.getMethodName(), tagNames, null);
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-deleting-tags", ex);
        }
    }

    public void renameTag(String tagName, String newTagName) throws RestException {
        try {
            // Both names travel in the query with no body, so they are encoded: "Prod DB" becomes
            // "Prod+DB".
            put(RestMethods.RENAME_TAG.getMethodName() + "?tag=" + encode(tagName) + "&new_name=" + encode(newTagName));
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-renaming-tag", ex);
        }
    }

    /**
     * @return every instance monitored by SQL Elements, selected when the tag is assigned to it
     */
    public List<SelectedInstance> getTagInstances(String tagName) throws RestException {
        try {
            RestResponse response = get(RestMethods.GET_TAG_INSTANCES.getMethodName() + "?tag=" + encode(tagName),
                    new TypeReference<List<SelectedInstance>>() {
                    });
            return (List<SelectedInstance>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-tag-instances", ex);
        }
    }

    /**
     * Assigns the tag to exactly the named instances.
     */
    public void setTagInstances(String tagName, List<String> instanceNames) throws RestException {
        try {
            // The tag goes in the query and the instance names as a JSON array body.
            put(RestMethods.SET_TAG_INSTANCES.getMethodName() + "?tag=" + encode(tagName), instanceNames);
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-setting-tag-instances", ex);
        }
    }

    public List<WeightedTag> getInstanceTags(int instanceId) throws RestException {
        try {
            RestResponse response = get(RestMethods.GET_INSTANCE_TAGS.getMethodName() + "?instance_id=" + instanceId,
                    new TypeReference<List<WeightedTag>>() {
                    });
            return (List<WeightedTag>) response.getResultObject();
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-getting-instance-tags", ex);
        }
    }

    public void addInstanceTags(int instanceId, List<String> tagNames) throws RestException {
        try {
            post(RestMethods.ADD_INSTANCE_TAGS.getMethodName() + "?instance_id=" + instanceId, tagNames, null);
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-adding-instance-tags", ex);
        }
    }

    public void removeInstanceTags(int instanceId, List<String> tagNames) throws RestException {
        try {
            // RestClient sends no body with DELETE, so the names need the POST used here.
            post(RestMethods.REMOVE_INSTANCE_TAGS.getMethodName() + "?instance_id=" + instanceId, tagNames, null);
        } catch (RestException ex) {
            throw getRestException("Messages.exception-occurred-removing-instance-tags", ex);
        }
    }

    /**
     * URLEncoder form encoding in UTF-8: spaces become '+' and reserved characters become percent
     * escapes, so "a&b" becomes "a%26b".
     */
    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * Paths relative to the versioned base URL, each used by exactly one method of this client;
     * the methods add any query string themselves.
     */
    private enum RestMethods {
        GET_APPLICATIONS("/Applications/GetApplications"),
        GET_SERVICE_STATUS("/GetServiceStatus"),
        AUTHENTICATE("/Users/Authenticate"),
        GET_USERS("/Users/GetUsers"),
        CREATE_USER("/Users/CreateUser"),
        UPDATE_USER("/Users/UpdateUser"),
        DELETE_USERS("/Users/DeleteUsers"),
        SET_USER_EMAIL_ADDRESS("/Users/SetUserEmailAddress"),
        GET_USER_PREFERENCES("/Users/GetUserPreferences"),
        SET_USER_PREFERENCES("/Users/SetUserPreferences"),
        GET_INSTANCES("/Instances/GetInstances"),
        GET_TAGS("/Tags/GetTags"),
        ADD_TAGS("/Tags/AddTags"),
        DELETE_TAGS("/Tags/DeleteTags"),
        RENAME_TAG("/Tags/RenameTag"),
        GET_TAG_INSTANCES("/Tags/GetTagInstances"),
        SET_TAG_INSTANCES("/Tags/SetTagInstances"),
        GET_INSTANCE_TAGS("/Tags/GetInstanceTags"),
        ADD_INSTANCE_TAGS("/Tags/AddInstanceTags"),
        REMOVE_INSTANCE_TAGS("/Tags/RemoveInstanceTags");

        String methodName;

        RestMethods(String methodName) {
            this.methodName = methodName;
        }

        public String getMethodName() {
            return methodName;
        }
    }
}
