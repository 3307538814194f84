/*
 * Builds a Toast without showing it; the caller must call show(). Its view is a white 15sp
 * TextView on a rounded, mostly opaque black background, and the toast is centred on screen.
 */
package com.telnerel.network.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 居中显示的圆角黑底提示
 */
public class CustomToast {

    public static Toast makeText(Activity activity, String msg, int duration) {
        float density = activity.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(activity);
        textView.setText(msg);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = (int) (12 * density);
        // Padding scales with screen density: 12dp top and bottom, 24dp left and right. At density
        // 3 that is 36 and 72 px.
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB 0xCC000000 is black at alpha 204 of 255, about 80% opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        textView.setBackground(background);
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setView(textView);
        toast.setDuration(duration);
        // Gravity.CENTER with zero offsets places the toast in the middle of the screen instead of
        // at the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
