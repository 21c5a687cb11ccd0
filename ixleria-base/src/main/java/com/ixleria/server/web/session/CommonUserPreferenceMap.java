/*
 * Supplies shared preference keys with defaults that SessionUtil seeds into the session before
 * fetching stored values.
 */
package com.ixleria.server.web.session;

import java.util.HashMap;
import java.util.Map;

public abstract class CommonUserPreferenceMap {

    public static final Map<String,String> COMMON_PREFERENCE_MAP = new HashMap<>();
    static {
        COMMON_PREFERENCE_MAP.put("sql-elements-common-items-per-page-key",
                "10");
    }
}
