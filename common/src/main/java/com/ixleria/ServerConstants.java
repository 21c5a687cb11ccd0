package com.ixleria;

import java.util.regex.Pattern;

public class ServerConstants {

    /** Lifetime of the console's sign-in cookie, in seconds (30 days). */
    public static final int COOKIE_MAX_AGE = 60 * 60 * 24 * 30;

    /**
     * A plus is allowed only before the first dot of the local part, and the last domain label
     * must be two or more letters.
     */
    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
}
