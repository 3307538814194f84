/*
 * Parses "yyyy-MM-dd HH:mm:ss" text with one shared formatter, to compare times or measure the gap
 * between them.
 */
package com.telnerel.framelibrary.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeUtils {
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 两个 "yyyy-MM-dd HH:mm:ss" 时间相差的秒数（to - from）
     */
    public static long dateInterval(String from, String to) throws ParseException {
        // Milliseconds divided by 1000 truncate toward zero. Times an hour apart give 3600, and to
        // earlier than from gives a negative result.
        return (DEFAULT_DATE_FORMAT.parse(to).getTime() - DEFAULT_DATE_FORMAT.parse(from).getTime()) / 1000;
    }

    /**
     * other 早于 now 时为 true；格式均为 "yyyy-MM-dd HH:mm:ss"，无法解析时为 false
     */
    public static boolean IsBeforeDay(String now, String other) {
        try {
            // Equal times are not before each other, so they give false.
            return DEFAULT_DATE_FORMAT.parse(other).before(DEFAULT_DATE_FORMAT.parse(now));
        } catch (ParseException e) {
            return false;
        }
    }
}
