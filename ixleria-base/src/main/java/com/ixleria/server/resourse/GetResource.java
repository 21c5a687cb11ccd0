package com.ixleria.server.resourse;

import java.io.InputStream;

import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.WebApps;

/**
 * Reads the web application's images, e.g. for the reports.
 */
public class GetResource {

    /**
     * @return the image /images/name of the running web application, or null when there is none
     */
    public static InputStream getResource(String name) {
        WebApp webApp = WebApps.getCurrent();
        // Where no ZK web application is current, null is returned instead of a stream.
        return webApp == null ? null : webApp.getResourceAsStream("/images/" + name);
    }
}
