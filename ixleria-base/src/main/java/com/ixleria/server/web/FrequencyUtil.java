package com.ixleria.server.web;

import com.ixleria.server.web.session.SessionUtil;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Choices for the discovery schedule.
 */
public class FrequencyUtil {

    /**
     * @return the hours of a day in order, 0 to 23, each with its time in the user's locale ("1:00 PM")
     */
    public static Map<Integer, String> getHoursOfDayMap() {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, SessionUtil.getSelectedLocale());
        Calendar calendar = Calendar.getInstance();
        // Clearing zeroes minutes, seconds and milliseconds, so each entry shows a whole hour. The
        // LinkedHashMap keeps the keys in order from 0 to 23.
        calendar.clear();
        Map<Integer, String> hours = new LinkedHashMap<>();
        for (int hour = 0; hour < 24; hour++) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            hours.put(hour, format.format(calendar.getTime()));
        }
        return hours;
    }
}
