/*
 * Checks the size text: a byte count is divided by 1024 while it stays at 1024 or more, so 1536
 * gives "1.50 KB". A megabyte figure below one, such as 0.5, stays in MB with two decimals.
 */
package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NonLocalizedByteSizeFormatterTest {

    @Test
    public void picksTheLargestUnitBelow1024() {
        assertEquals("512 B", NonLocalizedByteSizeFormatter.getFriendlyString(512));
        assertEquals("1.50 KB", NonLocalizedByteSizeFormatter.getFriendlyString(1536));
        assertEquals("2.00 GB", NonLocalizedByteSizeFormatter.getFriendlyStringFromMb(2048));
        assertEquals("0.50 MB", NonLocalizedByteSizeFormatter.getFriendlyStringFromMb(0.5));
    }
}
