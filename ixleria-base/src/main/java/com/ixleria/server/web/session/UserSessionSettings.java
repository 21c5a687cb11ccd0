package com.ixleria.server.web.session;

import com.ixleria.core.user.User;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What the session keeps for the signed-in user: the user, the locale and the user's data
 * (e.g. preferences already loaded).
 */
public class UserSessionSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    private User user;
    private Locale selectedLocale;
    /**
     * Maps preference and data keys to values. A key stored with a null value is treated as absent
     * by SessionUtil.userDataContains.
     */
    private final Map<String, String> userData = new HashMap<String, String>();

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setSelectedLocale(Locale selectedLocale) {
        this.selectedLocale = selectedLocale;
    }

    public String getUserData(String key) {
        return userData.get(key);
    }

    public void setUserData(String key, String value) {
        userData.put(key, value);
    }

    /**
     * Existing keys are overwritten by the values in data.
     */
    public void setCurrentUserData(Map<String, String> data) {
        userData.putAll(data);
    }
}
