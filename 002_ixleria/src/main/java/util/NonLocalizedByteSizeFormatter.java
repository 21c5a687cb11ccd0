package util;

import java.util.Locale;

/**
 * Formats sizes as e.g. "1.50 GB", the same in every locale.
 */
public class NonLocalizedByteSizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    public static String getFriendlyString(double bytes) {
        return format(bytes, 0);
    }

    public static String getFriendlyStringFromMb(double megabytes) {
        return format(megabytes, 2);
    }

    private static String format(double size, int unit) {
        while (Math.abs(size) >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.ROOT, unit == 0 ? "%.0f %s" : "%.2f %s", size, UNITS[unit]);
    }
}
