/*
 * Four overloads, covering short or long duration with text or a resource id, all funnel into
 * show. show creates the toast on the application context. It shows the toast at once when already
 * on the main thread and otherwise posts it to the main looper through the shared handler.
 */
package com.telnerel.network.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具，可在任意线程调用
 */
public class ToastUtil {

    /**
     * The handler is bound to the main looper, so posted runnables run on the UI thread whichever
     * thread first loaded the class.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void shortToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void shortToast(Context context, int resId) {
        // The resource id is resolved on the calling thread, before any hand-off to the main
        // looper.
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void longToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void longToast(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String msg, final int duration) {
        final Context appContext = context.getApplicationContext();
        // Comparing the current looper with the main one decides whether the toast can be created
        // directly or must be posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, duration).show();
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, duration).show();
                }
            });
        }
    }
}
