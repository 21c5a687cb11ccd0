package com.ixleria.sqlelements.ui.converter;

import java.util.Locale;

/**
 * Formats a size in bytes with the largest unit that keeps it at or above 1, e.g. "1.50 GB",
 * numbers in the given locale (util.NonLocalizedByteSizeFormatter is its locale-free twin).
 */
public class ByteSizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    public static String getFriendlyString(double bytes, Locale locale) {
        return getFriendlyString(bytes, 0, locale);
    }

    /**
     * @param unit the unit of size: 0 for bytes, 1 for KB, 2 for MB...
     */
    public static String getFriendlyString(double size, int unit, Locale locale) {
        // Divides by 1024 until the value is below 1024 or the unit is PB. For example, 1610612736
        // bytes gives "1.50 GB". Math.abs lets negative sizes scale too.
        while (Math.abs(size) >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Plain bytes show no decimals, e.g. "512 B".
        return String.format(locale, unit == 0 ? "%.0f %s" : "%.2f %s", size, UNITS[unit]);
    }
}
