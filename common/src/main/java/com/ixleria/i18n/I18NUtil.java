package com.ixleria.i18n;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Turns an i18n key into its message: the pattern comes from the label file i3-label.properties
 * on the class path and is formatted with the arguments; an unknown key stands for itself.
 */
public class I18NUtil {

    private static final String LABEL_FILE = "i3-label.properties";

    private static Properties labels;

    public static String getLocalizedMessage(String key, Object... args) {
        // The key doubles as the default, so a missing label shows the key itself.
        String pattern = labels().getProperty(key, key);
        // Without arguments the pattern is returned as it is, so quotes and braces in it are not
        // read as MessageFormat syntax.
        return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }

    /**
     * Loaded once on first use; a missing or unreadable file leaves the labels empty for good, and
     * every key then stands for itself.
     */
    private static synchronized Properties labels() {
        if (labels == null) {
            labels = new Properties();
            try (InputStream in = I18NUtil.class.getClassLoader().getResourceAsStream(LABEL_FILE)) {
                if (in != null) {
                    labels.load(in);
                }
            } catch (Exception e) {
                org.apache.log4j.Logger.getLogger(I18NUtil.class).warn("Cannot read " + LABEL_FILE, e);
            }
        }
        return labels;
    }
}
