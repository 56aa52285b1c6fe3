package com.pf.devops.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the devops events carry them.
 */
public class TimeUtils {
    private static final String EVENT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String formatTime(long millis, String pattern) {
        // A new formatter each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(Date date, Locale locale) {
        return new SimpleDateFormat(EVENT_PATTERN, locale).format(date);
    }

    /**
     * A date between the years 2015 and 2100 counts as a real event time.
     */
    public static boolean isDateValid(Date date) {
        long millis = date.getTime();
        // Milliseconds since the epoch in UTC; the start is inclusive, the end exclusive.
        return millis >= 1420070400000L && millis < 4102444800000L;
    }

    /**
     * Minutes that UTC is ahead of local time now, as JavaScript's getTimezoneOffset gives them.
     */
    public static Integer getZoneOffset() {
        // Uses the offset at this moment, so daylight saving counts: at UTC+8 the offset is
        // 28800000 ms, giving -480; west of UTC the value is positive.
        return -TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }
}
