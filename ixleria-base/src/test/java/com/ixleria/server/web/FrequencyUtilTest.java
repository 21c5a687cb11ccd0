/*
 * Checks that FrequencyUtil's hour map iterates hours 0 to 23 in ascending order and labels each
 * on a 12-hour clock, so hour 0 is 12:00 AM and hour 13 is 1:00 PM.
 */
package com.ixleria.server.web;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class FrequencyUtilTest {

    @Test
    public void hoursOfDayAreTheTwentyFourHoursInOrderWithTheirTime() {
        Map<Integer, String> hours = FrequencyUtil.getHoursOfDayMap();

        List<Integer> expectedHours = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            expectedHours.add(hour);
        }
        assertEquals(expectedHours, new ArrayList<>(hours.keySet()));
        assertEquals("12:00 AM", hours.get(0));
        assertEquals("1:00 PM", hours.get(13));
    }
}
