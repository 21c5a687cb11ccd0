package com.ixleria.server;

import java.util.Properties;

/**
 * The console's settings (sqlelements-server.properties on the class path).
 */
public class ServerProperties {

    private final Properties properties;

    public ServerProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * @return whether the login page remembers the last user name (in a cookie); true unless set otherwise
     */
    public boolean getRememberMeEnabled() {
        // Any value but "true", in any case, turns it off.
        return Boolean.parseBoolean(properties.getProperty("remember-me-enabled", "true"));
    }

    /**
     * @return seconds between automatic refreshes of the pages
     */
    public Integer getPageAutoRefresh() {
        // Trimmed so spaces around the number are allowed; a value that is not a number throws
        // NumberFormatException.
        return Integer.valueOf(properties.getProperty("page-auto-refresh", "3600").trim());
    }
}
