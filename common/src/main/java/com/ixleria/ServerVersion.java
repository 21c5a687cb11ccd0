package com.ixleria;

/**
 * The console's version, as the header and the update check show it.
 */
public class ServerVersion {

    /**
     * The three values are read together as major.minor.maint, here 1.0.0.
     */
    public static final int SERVER_VERSION_MAJOR = 1;

    public static final int SERVER_VERSION_MINOR = 0;

    public static final int SERVER_VERSION_MAINT = 0;
}
