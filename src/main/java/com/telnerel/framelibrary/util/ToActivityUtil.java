/*
 * Starts activities by class, optionally with extras from parallel key and value arrays. The
 * new-task flag is added when the context is not an activity.
 */
package com.telnerel.framelibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class ToActivityUtil {

    public static void toNextActivity(Context context, Class<?> cls) {
        context.startActivity(intent(context, cls));
    }

    /**
     * 带参数跳转，keys[i] 对应 values[i]；Integer、Double、Boolean、String 分别按 int、double、boolean、String 读取
     */
    public static void toNextActivity(Context context, Class<?> cls, String[] keys, Object[] values) {
        Intent intent = intent(context, cls);
        // values needs at least keys.length entries, and each value must be Serializable to pass
        // the cast.
        for (int i = 0; i < keys.length; i++) {
            // Boxed numbers, booleans and strings are stored as themselves, so getIntExtra,
            // getDoubleExtra, getBooleanExtra and getStringExtra read them back.
            intent.putExtra(keys[i], (Serializable) values[i]);
        }
        context.startActivity(intent);
    }

    public static void toNextActivity(Context context, Class<?> cls, String[] keys, int[] values) {
        Intent intent = intent(context, cls);
        for (int i = 0; i < keys.length; i++) {
            // Stored as int extras, so getIntExtra reads them back.
            intent.putExtra(keys[i], values[i]);
        }
        context.startActivity(intent);
    }

    public static void toNextActivityAndFinish(Context context, Class<?> cls) {
        toNextActivity(context, cls);
        // Finishes only when the context is an activity.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private static Intent intent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context, such as the application context,
            // needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
