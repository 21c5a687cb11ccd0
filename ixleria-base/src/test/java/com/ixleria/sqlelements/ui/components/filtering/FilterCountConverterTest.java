/*
 * Checks that FilterCountConverter shows a count only when it is a positive number; zero,
 * negatives, null and a numeric string all become the empty string.
 */
package com.ixleria.sqlelements.ui.components.filtering;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FilterCountConverterTest {

    @Test
    public void showsOnlyPositiveCounts() {
        FilterCountConverter converter = new FilterCountConverter();
        assertEquals("3", converter.coerceToUi(3, null));
        assertEquals("", converter.coerceToUi(0, null));
        assertEquals("", converter.coerceToUi(-1, null));
        assertEquals("", converter.coerceToUi(null, null));
        assertEquals("", converter.coerceToUi("3", null));
    }
}
