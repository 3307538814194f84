/*
 * Holds at most one loading dialog in a static field. init replaces any open one with a spinner on
 * a transparent background, setTouchOutside changes the current one, and cancel dismisses it and
 * drops it.
 */
package com.telnerel.framelibrary.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 全局加载框
 */
public class WaitingUtils {
    private static Dialog sDialog;

    public static void init(Context context) {
        cancel();
        sDialog = new Dialog(context);
        sDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sDialog.setContentView(new ProgressBar(context));
        sDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sDialog.show();
    }

    public static void setTouchOutside(boolean cancel) {
        if (sDialog != null) {
            // Does nothing until init has created a dialog.
            sDialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public static void cancel() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            // Cleared even when not showing, so repeated calls do no harm.
            sDialog = null;
        }
    }
}
