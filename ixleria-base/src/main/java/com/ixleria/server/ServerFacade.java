package com.ixleria.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Access to the console's settings, read once from sqlelements-server.properties on the class path
 * (defaults apply when the file or a setting is missing).
 */
public class ServerFacade {

    private static final String SETTINGS_FILE = "sqlelements-server.properties";

    private static ServerProperties serverProperties;

    /**
     * Read once and kept. A missing file gives the defaults, but a read error throws and caches
     * nothing, so the next call tries again.
     */
    public static synchronized ServerProperties getServerProperties() throws IOException {
        if (serverProperties == null) {
            Properties properties = new Properties();
            try (InputStream in = ServerFacade.class.getClassLoader().getResourceAsStream(SETTINGS_FILE)) {
                if (in != null) {
                    properties.load(in);
                }
            }
            serverProperties = new ServerProperties(properties);
        }
        return serverProperties;
    }

    /**
     * @return the settings of the sign-in page
     */
    public static ServerProperties getLangProperties() throws ServerException {
        try {
            return getServerProperties();
        } catch (IOException e) {
            // The file name is the message's argument, so the text can name the file that failed.
            throw new ServerException(e, "Messages.failed-to-read-server-settings", SETTINGS_FILE);
        }
    }
}
