/*
 * A single static helper that returns the given Context's package name.
 */
package com.telnerel.network.utils;

import android.content.Context;

public class AppUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
