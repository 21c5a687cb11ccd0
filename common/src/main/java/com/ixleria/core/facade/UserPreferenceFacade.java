package com.ixleria.core.facade;

import com.ixleria.common.rest.RestException;
import com.ixleria.core.rest.CoreRestClient;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * A user's preferences for a product, kept by the core services as key and value.
 */
public class UserPreferenceFacade {

    /**
     * @return the value, or null when the user has none for the key
     */
    public static String getPreference(int productCode, int userId, String key) throws RestException {
        // A missing key and a 404 or empty answer all give null.
        return getPreferenceByList(productCode, userId, Collections.singletonList(key)).get(key);
    }

    /**
     * @return the keys the user has a value for, with their values
     */
    public static Map<String, String> getPreferenceByList(int productCode, int userId, Collection<String> keys) throws RestException {
        Map<String, String> preferences = new CoreRestClient().getUserPreferences(productCode, userId, keys);
        // A null result, from a 404 or an empty body, becomes an immutable empty map, so callers
        // can call get without a null check.
        return preferences == null ? Collections.<String, String>emptyMap() : preferences;
    }

    public static void updateUserPreference(int productCode, int userId, String key, String value) throws RestException {
        // One request per key.
        new CoreRestClient().setUserPreferences(productCode, userId, Collections.singletonMap(key, value));
    }
}
