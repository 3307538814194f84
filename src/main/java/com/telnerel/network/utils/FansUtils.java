/*
 * Formats follower counts through the shared instance me.
 */
package com.telnerel.network.utils;

/**
 * 粉丝/关注数显示：一万以上以"万"为单位保留一位小数
 */
public class FansUtils {

    public static final FansUtils me = new FansUtils();

    public String fansCalculate(int num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        // Example: 12345 becomes 1.2345, which prints as 1.2万. The CHINA locale keeps the decimal
        // separator a dot.
        return String.format(java.util.Locale.CHINA, "%.1f万", num / 10000.0);
    }
}
