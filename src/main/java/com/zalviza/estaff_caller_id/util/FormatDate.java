/*
 * Formats a Unix time in seconds: only the time for today or later, and day, month name and time
 * for earlier days.
 */
package com.zalviza.estaff_caller_id.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormatDate {
    public static String set(long updated_at) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Local midnight today, in seconds. Yesterday at 23:59 falls below it and gets the long
        // "dd MMMM  HH:mm" form, with two spaces before the hour.
        long today = calendar.getTimeInMillis() / 1000;
        SimpleDateFormat formatter;
        // The input is in seconds, so it is multiplied by 1000 to get the milliseconds that Date
        // expects.
        Date date = new Date(updated_at * 1000);
        if (updated_at < today) {
            formatter = new SimpleDateFormat("dd MMMM  HH:mm");
        } else {
            formatter = new SimpleDateFormat("HH:mm");
        }
        formatter.setTimeZone(Calendar.getInstance().getTimeZone());
        return formatter.format(date);
    }
}
