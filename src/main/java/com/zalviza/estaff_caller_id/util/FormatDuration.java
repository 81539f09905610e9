/*
 * Turns a duration in seconds into zero-padded minutes and seconds.
 */
package com.zalviza.estaff_caller_id.util;

public class FormatDuration {

    public String change(String time){
        return change(Integer.valueOf(time));
    }

    /**
     * Example: 125 gives 2 and 5, so "02:05". Minutes are not capped, so 6000 gives "100:00". The
     * String overload throws NumberFormatException on non-numeric text.
     */
    public String change(int time) {
        int minutes = time / 60; // с точностью до минут
        int seconds = time % 60; // оставшиеся секунды
        String sMin = String.valueOf(minutes);
        String sSec = String.valueOf(seconds);

        if (minutes < 10) sMin = "0" + sMin;
        if (seconds < 10) sSec = "0" + sSec;
        return sMin + ":" + sSec;
    }
}
