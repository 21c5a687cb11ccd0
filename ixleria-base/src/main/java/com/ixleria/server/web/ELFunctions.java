package com.ixleria.server.web;

import com.ixleria.i18n.I18NUtil;

import java.text.MessageFormat;

import org.zkoss.util.resource.Labels;

/**
 * Labels and messages of the label file (i3-label.properties, read through ZK's Labels), and image URLs.
 * An unknown key stands for itself.
 */
public class ELFunctions {

    private static final String IMAGES_FOLDER = "/images/";

    public static String getLabel(String key) {
        if (key == null) {
            return "";
        }
        // Labels.getLabel returns null for a key the label file lacks, so the fallback runs then
        // as well as outside a web application.
        String label = Labels.getLabel(key);
        // outside a running web application ZK has no label file: read it from the class path
        return label != null ? label : I18NUtil.getLocalizedMessage(key);
    }

    public static String getLabelWithParams(String key, Object... params) {
        String pattern = getLabel(key);
        // With no parameters the pattern is returned as is, so quotes and braces in it stay
        // literal. With parameters MessageFormat treats quotes as escapes and formats numbers for
        // the default locale, e.g. "{0} items" with 1234 gives "1,234 items".
        return params == null || params.length == 0 ? pattern : MessageFormat.format(pattern, params);
    }

    public static String getMessage(String key) {
        return getLabel(key);
    }

    public static String getMessageWithParams(String key, Object... params) {
        return getLabelWithParams(key, params);
    }

    public static String getUpperCaseLabel(String key) {
        // toUpperCase and toLowerCase without an argument use the JVM default locale, not the
        // user's.
        return getLabel(key).toUpperCase();
    }

    public static String getLowerCaseLabel(String key) {
        return getLabel(key).toLowerCase();
    }

    public static String getUpperCaseMessage(String key) {
        return getMessage(key).toUpperCase();
    }

    public static String getUpperCaseMessageWithParams(String key, Object... params) {
        return getMessageWithParams(key, params).toUpperCase();
    }

    /**
     * @return the URL of image name in the given size, e.g. /images/instance-up-small.png
     */
    public static String getImageURL(String name, String size) {
        return IMAGES_FOLDER + name + "-" + size + ".png";
    }

    public static String getImageURLWithoutSize(String name) {
        return IMAGES_FOLDER + name + ".png";
    }
}
