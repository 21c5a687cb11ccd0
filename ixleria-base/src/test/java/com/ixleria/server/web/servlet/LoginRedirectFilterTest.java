/*
 * Checks which URLs LoginRedirectFilter refuses as places to return to after login: ZK update
 * paths, style sheets and the login page with its error query are excluded, while an ordinary page
 * is kept.
 */
package com.ixleria.server.web.servlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginRedirectFilterTest {

    @Test
    public void aSavedAssetAjaxOrLoginUrlIsNoPlaceToReturnToOverHttpOrHttps() {
        // Each case runs under both schemes, so the result must not depend on the scheme.
        for (String scheme : new String[] {"http", "https"}) {
            assertTrue(LoginRedirectFilter.isExcludedRedirect(scheme + "://console.example.com/zkau/web/js/zk.wpd"));
            assertTrue(LoginRedirectFilter.isExcludedRedirect(scheme + "://console.example.com/css/console.css"));
            assertTrue(LoginRedirectFilter.isExcludedRedirect(scheme + "://console.example.com/login.zul?login_error=1"));
            assertFalse(LoginRedirectFilter.isExcludedRedirect(scheme + "://console.example.com/instances.zul"));
        }
    }
}
