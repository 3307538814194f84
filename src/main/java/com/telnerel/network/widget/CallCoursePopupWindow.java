/*
 * Builds its content in code: a white vertical list with one TextView per entry in CHOICES. Each
 * row's code is its index plus one, and the row matching currentChoice gets the accent colour. A
 * tap dismisses the window and then passes that row's code to Callback.
 */
package com.telnerel.network.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnerel.network.R;

/**
 * 排序选择弹窗：1 综合，2 价格降序，3 价格升序，当前项为橙色
 */
public class CallCoursePopupWindow extends PopupWindow {

    /**
     * Order matters here: a label's position plus one is the code sent to the callback.
     */
    private static final String[] CHOICES = {"综合", "价格降序", "价格升序"};

    public interface Callback {
        void onCallbackSub(int what);
    }

    public CallCoursePopupWindow(Context context, int currentChoice, final Callback callback) {
        super(context);
        // This is 12dp in pixels, so rows get 12dp of padding top and bottom and 24dp left and
        // right.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < CHOICES.length; i++) {
            // Example: the third label, 价格升序, has i equal to 2 and what equal to 3.
            final int what = i + 1;
            TextView item = new TextView(context);
            item.setText(CHOICES[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setPadding(padding * 2, padding, padding * 2, padding);
            item.setTextColor(ContextCompat.getColor(context, what == currentChoice ? R.color.colorAccentOrange : R.color.text_color_333333));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is already closed by the time the callback reacts to the choice.
                    dismiss();
                    callback.onCallbackSub(what);
                }
            });
            layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(layout);
        // The popup spans the full width, and its height wraps the three rows.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
