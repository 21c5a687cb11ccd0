package com.ixleria.sqlelements.facade;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ixleria.common.rest.DataContractDateDeserializer;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * When a discovery job runs: at the hour of RunAt, on the days of a DaysOfWeek bit mask
 * (None = off, All = daily).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscoveryJobSchedule {

    /**
     * The days of the week as bits of a mask.
     */
    public enum DaysOfWeek {
        /**
         * Each day is one bit, so days combine with |. For example, Monday | Wednesday = 2 | 8 =
         * 10.
         */
        None(0),
        Sunday(1),
        Monday(2),
        Tuesday(4),
        Wednesday(8),
        Thursday(16),
        Friday(32),
        Saturday(64),
        /**
         * All is all seven day bits: 1+2+4+8+16+32+64 = 127.
         */
        All(127);

        private final int value;

        DaysOfWeek(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * Only the hour is read by getHourOfDay, but the full date and time take part in equals.
     */
    @JsonProperty("RunAt")
    @JsonDeserialize(using = DataContractDateDeserializer.class)
    private Date runAt;
    /**
     * This holds the combined mask, not one DaysOfWeek. Test a day with (days & Monday.value()) !=
     * 0.
     */
    @JsonProperty("Days")
    private int days;

    public Date getRunAt() {
        return runAt;
    }

    public void setRunAt(Date runAt) {
        this.runAt = runAt;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    /**
     * @return the hour of the day (0-23) the job runs at
     */
    @JsonIgnore
    public int getHourOfDay() {
        // The hour is taken in the JVM's default time zone. A null runAt makes setTime throw
        // NullPointerException.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(runAt);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is also false for null.
        if (!(other instanceof DiscoveryJobSchedule)) {
            return false;
        }
        DiscoveryJobSchedule that = (DiscoveryJobSchedule) other;
        // Two schedules are equal only with the same mask and the same instant, not just the same
        // hour. Two null runAt values count as equal.
        return days == that.days && Objects.equals(runAt, that.runAt);
    }

    @Override
    public int hashCode() {
        // This hashes the same fields equals uses. Both have setters, so don't change a schedule
        // while it sits in a hash set or map.
        return Objects.hash(runAt, days);
    }
}
