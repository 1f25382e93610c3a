/*
 * Converts between calendar fields and millisecond time stamps, and formats both. The calendars
 * use the default zone, except the UTC one that only checks fields.
 */
package com.zennofen.quicknotes.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers in the local time zone. Months count from 1, as the pickers show them.
 */
public class TimeUtil {

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time fields so only year and month matter; example: (2028, 2) gives 29.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static String formatDate(int year, int month, int date) {
        // Locale.US keeps the digits ASCII whatever the device locale is; example: (2028, 2, 9)
        // gives 2028-02-09.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, date);
    }

    /**
     * Example: 2026-12-25 09:30 and a time stamp in milliseconds.
     */
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    /**
     * Throws IllegalArgumentException for a day or time that does not exist, such as month 13,
     * 31 February or minute 75. The fields are checked in UTC, so a local time that a
     * daylight-saving change skips is not refused but read as a lenient Calendar reads it.
     */
    public static long toTimestamp(int year, int month, int date, int hour, int minute) {
        Calendar check = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        check.clear();
        check.setLenient(false);
        check.set(year, month - 1, date, hour, minute);
        // The result is unused: computing it is what makes the non-lenient calendar check the
        // fields and throw.
        check.getTimeInMillis();
        Calendar calendar = Calendar.getInstance();
        // clear leaves seconds and milliseconds at zero, so the stamp falls on a whole minute.
        calendar.clear();
        calendar.set(year, month - 1, date, hour, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns {year, month, date, hour, minute}.
     */
    public static int[] toDateFields(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Calendar months count from 0, hence the + 1.
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)};
    }
}
