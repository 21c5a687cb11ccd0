/*
 * Gives static access to per-session user state kept in the ZK session attribute
 * "userSessionSettings", and to user preferences stored through UserPreferenceFacade.
 * getUserSessionSettings is the entry point that the other methods go through: it reads the user
 * from the Spring Security context and reuses or creates the session settings. When it creates
 * them for a signed-in user, it preloads the mapped preferences. Preference reads check session
 * data first, fetch from the server only on a miss, and cache the result in the session; writes go
 * to the session first and then to the server. Callers need a current ZK session and a security
 * context with an authentication.
 */
package com.ixleria.server.web.session;

import com.ixleria.Products;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.UserPreferenceFacade;
import com.ixleria.core.user.User;
import com.ixleria.server.ServerFacade;
import com.ixleria.server.ServerProperties;
import com.ixleria.server.web.ELFunctions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

import org.springframework.security.Authentication;
import org.springframework.security.context.SecurityContextHolder;
import org.zkoss.zk.ui.Sessions;

public class SessionUtil 
{
    protected static final Logger logger = LoggerFactory.getLogger(SessionUtil.class);
    /**
     * Default maps loaded by loadAllMappedPreferences; the static block adds only the common map,
     * so adding a map here adds its keys to the preload.
     */
    private static final List<Map<String,String>> USER_PREFERENCE_MAP_LIST = new ArrayList<>();
    static {
        USER_PREFERENCE_MAP_LIST.add(CommonUserPreferenceMap.COMMON_PREFERENCE_MAP);
    }

    public static UserSessionSettings getUserSessionSettings() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // A principal that is not a User leaves user null and is treated as not signed in.
        Object principal = authentication.getPrincipal();

        User user = null;
        if (principal instanceof User) {
            user = (User) principal;
        }

        UserSessionSettings userSessionObject = (UserSessionSettings) Sessions.getCurrent().getAttribute("userSessionSettings");
        // Settings whose user is null take the else branch, so they are replaced on each call
        // until someone signs in, and their user data is dropped with them.
        if (userSessionObject != null &&
                userSessionObject.getUser() != null) {
            if (!userSessionObject.getUser().equals(user)) {
                // If the principal changed to a non-User, this stores null while keeping the old
                // user data; the next call then recreates the settings.
                userSessionObject.setUser(user);
            }
        } else {
            userSessionObject = createUserSessionSettings(user);

            // try to load user preferences into session; a visitor who is not signed in has none
            if (user != null) {
                // Runs after createUserSessionSettings has stored settings with a non-null user,
                // so the nested getUserSessionSettings calls reuse them instead of recursing back
                // here.
                loadAllMappedPreferences();
            }
        }

        return userSessionObject;
    }

    public static UserSessionSettings createUserSessionSettings(User user) {
        UserSessionSettings userSessionObject = new UserSessionSettings();
        userSessionObject.setUser(user);
        userSessionObject.setSelectedLocale(getSelectedLocale());
        Sessions.getCurrent().setAttribute("userSessionSettings", userSessionObject);

        return userSessionObject;
    }

    public static Boolean isLoggedIn() {
        User user = getCurrentUser();
        // A disabled account counts as not logged in even with a User principal.
        return user != null && user.isEnabled();
    }

    public static User getCurrentUser() {
        return getUserSessionSettings().getUser();
    }

    public static String getCurrentUsername() {
        User user = getCurrentUser();
        return user == null ? "" : user.getUsername();
    }

    public static String getWelcomeUserString() {
        User user = getCurrentUser();
        return user == null ? "" : ELFunctions.getLabelWithParams("Labels.UI.welcome-back-user", user.getUsername());
    }

    public static Locale getSelectedLocale() {
        return Locale.ENGLISH;
    }

    public static String getDataForCurrentUser(String key) {
        return getUserSessionSettings().getUserData(key);
    }

    public static void setCurrentUserData(String key, String value) {
        getUserSessionSettings().setUserData(key, value);
    }

    public static void setCurrentUserData(Map<String,String> map) {
        getUserSessionSettings().setCurrentUserData(map);
    }

    public static boolean userDataContains(String key) {
        // A key stored with a null value counts as absent, so getUserPreference keeps asking the
        // server for it.
        return getUserSessionSettings().getUserData(key) != null;
    }

    public static Integer getPageAutoRefresh() {
        ServerProperties serverProperties;
        try {
            serverProperties = ServerFacade.getServerProperties();
        } catch (IOException e) {
            // If the server properties can't be read, this falls back to 3600 (60*60).
            return 60*60;
        }
        return serverProperties.getPageAutoRefresh();
    }

    public static String getCurrentUserPreference(String key) {
        return getUserPreference(key, null);
    }

    public static String getUserPreference(String key,String defaultValue) {
        String value = defaultValue;
        // Example: the key is missing, the server returns null, and the default is "10", so "10"
        // is cached and returned. Later calls read "10" from the session without contacting the
        // server.
        if (!SessionUtil.userDataContains(key)) {

            try {
                String preference = UserPreferenceFacade.getPreference(Products.SQL_ELEMENTS.getProductCode(), getCurrentUser().getId(),key);
                if (preference != null) {
                    value = preference;
                }
            } catch (RestException e) {
                logger.error("Errors.failed-to-load-user-preference", key);
            }
            // Also caches the default after a failed fetch, so the failure is not retried while
            // that default is non-null.
            setCurrentUserData(key, value);
        } else {
            // setup in the session already
            value = getDataForCurrentUser(key);
        }
        return value;
    }

    public static Integer getIntegerUserPreference(String key,String defaultValue) {
        Integer defaultInt = 0;
        // Example: stored "abc" with default "10" logs an error and returns 10. A null value
        // arises only when both the default and the server value are null, and it yields 0.
        String value = getUserPreference(key, defaultValue);
        try {
            if (value != null) {
                defaultInt = Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            logger.error("Errors.failed-to-load-user-preference", key);
            try {
                // Integer.parseInt(null) throws NumberFormatException, so a null default also ends
                // in 0.
                defaultInt = Integer.parseInt(defaultValue);
            } catch (NumberFormatException ne) {
                // default is not a number either, keep 0
            }
        }
        return defaultInt;
    }

    public static void setCurrentUserPreference(String key, String value) {
        // The session is updated before the server, so a failed save is only logged and the
        // session keeps the new value.
        setCurrentUserData(key.toString(), value);

        try {
            UserPreferenceFacade.updateUserPreference(Products.SQL_ELEMENTS.getProductCode(), getCurrentUser().getId(), key, value);
        } catch (RestException e) {
            logger.error("Labels.failed-to-save-user-preference", key, value);
        }
    }

    public static void loadAllMappedPreferences() {
        loadUserPreferences(USER_PREFERENCE_MAP_LIST);
    }

    /**
     * Seeds defaults from every map, then asks the server only for keys that were missing from the
     * session. Server values overwrite the seeded defaults, and keys the server does not return
     * keep their defaults. If the same key appears in two maps, the first map's default wins.
     */
    public static void loadUserPreferences(final List<Map<String,String>> preferences) {
        final Set<String> preferencesKeys = new HashSet<>();
        for(Map<String,String> preference : preferences) {
            preferencesKeys.addAll(loadPreferences(preference));
        }

        try {
            Map<String,String> resultMap = UserPreferenceFacade.getPreferenceByList(Products.SQL_ELEMENTS.getProductCode(), SessionUtil.getCurrentUser().getId(), preferencesKeys);
            for (Map.Entry<String,String> entry : resultMap.entrySet()) {
                setCurrentUserData(entry.getKey(), entry.getValue());
            }
        } catch (RestException e) {
            logger.error("Errors.failed-to-load-user-preferences-for-user", getCurrentUser().getUsername());
            // just in case - put into session defeault values from preferences to do not ruin the app
            for(Map<String,String> preference : preferences) {
                for (Map.Entry<String, String> entry : preference.entrySet()) {
                    setCurrentUserData(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Same flow as the list overload, but for a single default map.
     */
    public static void loadUserPreferences(final Map<String,String> preferences) {
        final Set<String> preferencesKeys = loadPreferences(preferences);

        try {
            Map<String,String> resultMap = UserPreferenceFacade.getPreferenceByList(Products.SQL_ELEMENTS.getProductCode(), SessionUtil.getCurrentUser().getId(), preferencesKeys);
            for (Map.Entry<String,String> entry : resultMap.entrySet()) {
                setCurrentUserData(entry.getKey(), entry.getValue());
            }
        } catch (RestException e) {
            logger.error("Errors.failed-to-load-user-preferences-for-user", getCurrentUser().getUsername());
            // just in case - put into session defeault values from preferences to do not ruin the app
            for (Map.Entry<String, String> entry : preferences.entrySet()) {
                setCurrentUserData(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Seeds only keys absent from the session, so existing values are kept. It returns just the
     * newly seeded keys, which are the ones worth fetching.
     */
    protected static Set<String> loadPreferences(Map<String,String> preferences) {
        Set<String> keysLoaded = new HashSet<>();

        for(Map.Entry<String,String> entry : preferences.entrySet()) {
            // just put into session a default values at first
            if (!userDataContains(entry.getKey())) {
                setCurrentUserData(entry.getKey(), entry.getValue());
                keysLoaded.add(entry.getKey());
            }
        }

        return keysLoaded;
    }

}
