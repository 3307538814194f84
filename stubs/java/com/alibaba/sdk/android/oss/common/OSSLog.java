// Stand-in for the Aliyun OSS SDK's com.alibaba.sdk.android.oss.common.OSSLog.
package com.alibaba.sdk.android.oss.common;

import android.util.Log;

public class OSSLog {
    /**
     * Logging starts on here, while the real OSSLog starts off until enableLog is called.
     */
    private static boolean enabled = true;

    public static void disableLog() {
        enabled = false;
    }

    public static void logDebug(String message) {
        if (enabled) {
            Log.d("OSS-Android-SDK", message);
        }
    }

    public static void logError(String message) {
        if (enabled) {
            Log.e("OSS-Android-SDK", message);
        }
    }
}
