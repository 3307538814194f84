/*
 * Shifts a minute-precision "yyyy-MM-dd HH:mm" date-time string by a number of minutes, using one
 * shared SimpleDateFormat to parse and format.
 */
package com.telnerel.network.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeKit {

    public static final SimpleDateFormat DEFAULT_DATE_FORMAT1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * "yyyy-MM-dd HH:mm" 加上若干分钟，格式不对时返回空串
     */
    public static String addMinutes(String time, int minutes) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DEFAULT_DATE_FORMAT1.parse(time));
            // Calendar carries overflow into hours and days, so 23:50 plus 15 becomes 00:05 on the
            // next day. A negative count moves the time back.
            calendar.add(Calendar.MINUTE, minutes);
            return DEFAULT_DATE_FORMAT1.format(calendar.getTime());
        } catch (ParseException e) {
            return "";
        }
    }
}
