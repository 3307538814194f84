/*
 * Unit conversions and screen size taken from the system Resources' display metrics, not from an
 * app Context.
 */
package com.telnerel.network.cdpauth;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 基于系统显示参数的尺寸换算
 */
public class DisplayUtil {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2Px(int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int sp2Px(int sp) {
        // scaledDensity also includes the user's font scale.
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidthPixel() {
        return metrics().widthPixels;
    }

    public static int getScreenHeightPixel() {
        return metrics().heightPixels;
    }
}
