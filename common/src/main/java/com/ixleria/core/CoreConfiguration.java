package com.ixleria.core;

public class CoreConfiguration {

    /** Period of the pages' automatic refresh, in milliseconds. */
    private static final Long AUTO_REFRESH_INTERVAL = 60000L;

    /**
     * 60000 ms means one refresh a minute.
     */
    public static Long getAutoRefreshInterval() {
        return AUTO_REFRESH_INTERVAL;
    }
}
