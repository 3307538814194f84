/*
 * String checks that accept null.
 */
package com.telnerel.framelibrary.util;

public class StringUtils {

    /**
     * null、空串或只含空白时为 true
     */
    public static boolean isBlank(String str) {
        // " " counts as blank but not as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEquals(String actual, String expected) {
        // Two nulls are equal, and a null and a non-null string are not.
        return actual == null ? expected == null : actual.equals(expected);
    }
}
