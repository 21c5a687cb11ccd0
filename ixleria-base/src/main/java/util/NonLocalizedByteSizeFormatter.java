package util;

import com.ixleria.sqlelements.ui.converter.ByteSizeFormatter;

import java.util.Locale;

/**
 * Formats sizes as e.g. "1.50 GB", the same in every locale.
 */
public class NonLocalizedByteSizeFormatter {

    public static String getFriendlyString(double bytes) {
        // Locale.ROOT keeps the same decimal separator in every user locale.
        return ByteSizeFormatter.getFriendlyString(bytes, 0, Locale.ROOT);
    }

    /**
     * Same as getFriendlyString, but the value is taken as megabytes.
     */
    public static String getFriendlyStringFromMb(double megabytes) {
        return ByteSizeFormatter.getFriendlyString(megabytes, 2, Locale.ROOT);
    }
}
