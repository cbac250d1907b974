/*
 * Counts whole calendar days between today and a given date in the default time zone. It moves
 * both to local midnight, then divides the gap in milliseconds by one day's length.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers.
 */
public final class DateUtils {
    private DateUtils() {
    }

    /** Days from today to the date: 0 today, 1 tomorrow, -1 yesterday. */
    public static int getDayOffset(Date date) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Rounding rather than truncating absorbs days of 23 or 25 hours at a daylight-saving
        // change: a 23-hour gap gives 0.958, which rounds to 1.
        return (int) Math.round((c.getTimeInMillis() - today) / 86400000.0);
    }
}
