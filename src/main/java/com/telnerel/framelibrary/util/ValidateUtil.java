/*
 * Checks strings against the mobile number pattern.
 */
package com.telnerel.framelibrary.util;

public class ValidateUtil {

    /**
     * 11 位大陆手机号，1 开头、第二位 3-9
     */
    public static boolean isValidMobilePhone(String mobile) {
        // Null is rejected before matching.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }
}
