package com.ixleria.sqlelements.ui.converter;

import java.util.Locale;

/**
 * Formats a size in bytes with the largest unit that keeps it at or above 1, e.g. "1.50 GB",
 * numbers in the given locale (util.NonLocalizedByteSizeFormatter is its locale-free twin).
 */
public class ByteSizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    public static String getFriendlyString(double bytes, Locale locale) {
        int unit = 0;
        while (Math.abs(bytes) >= 1024 && unit < UNITS.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return String.format(locale, unit == 0 ? "%.0f %s" : "%.2f %s", bytes, UNITS[unit]);
    }
}
