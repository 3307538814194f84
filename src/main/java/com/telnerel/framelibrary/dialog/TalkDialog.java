/*
 * Confirmation dialog built in code: a rounded white panel with a centered title, a message and a
 * row of two equal-width buttons, sized to four fifths of the screen width. show and
 * showWithCancel attach handlers to both buttons and then display it; calling either again
 * replaces the previous handlers.
 */
package com.telnerel.framelibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerel.framelibrary.util.DensityUtils;

/**
 * 提示确认框：标题、内容、“取消”“确定”；点“确定”只回调，关闭由调用方 cancel()
 */
public class TalkDialog extends Dialog {
    private final Button mCancelBtn;
    private final Button mOkBtn;

    public TalkDialog(Activity activity, String msg) {
        // The two-argument form uses "提示" as the title.
        this(activity, "提示", msg);
    }

    public TalkDialog(Activity activity, String title, String msg) {
        super(activity);
        // Requested before setContentView; requesting it after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp converted to pixels once and reused for title and message padding.
        int pad = DensityUtils.dp2px(activity, 16);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // 8dp corners; the transparent window background set below lets them show as rounded.
        bg.setCornerRadius(DensityUtils.dp2px(activity, 8));
        content.setBackground(bg);

        TextView titleTv = new TextView(activity);
        titleTv.setText(title);
        titleTv.setTextSize(17);
        titleTv.setTextColor(Color.parseColor("#333333"));
        titleTv.setGravity(Gravity.CENTER);
        // No bottom padding on the title; the message's top padding provides the gap.
        titleTv.setPadding(pad, pad, pad, 0);
        content.addView(titleTv);

        TextView msgTv = new TextView(activity);
        msgTv.setText(msg);
        msgTv.setTextSize(15);
        msgTv.setTextColor(Color.parseColor("#666666"));
        msgTv.setGravity(Gravity.CENTER);
        msgTv.setPadding(pad, pad, pad, pad);
        content.addView(msgTv);

        LinearLayout buttons = new LinearLayout(activity);
        mCancelBtn = button(activity, "取消", "#999999");
        mOkBtn = button(activity, "确定", "#FF8C00");
        // Zero width with weight 1 splits the row evenly between the two buttons.
        buttons.addView(mCancelBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mOkBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttons);

        setContentView(content);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // E.g. a 1080px-wide screen gives an 864px dialog; multiplying first keeps 4/5 from
        // truncating to zero.
        window.setLayout(activity.getResources().getDisplayMetrics().widthPixels * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static Button button(Activity activity, String text, String color) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(Color.parseColor(color));
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    /**
     * “取消”直接关闭
     */
    public void show(final Callback callback) {
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so a cancel listener set on the dialog also
                // fires.
                cancel();
            }
        });
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCallback();
            }
        });
        show();
    }

    /**
     * “取消”交给 onCancelCallback
     */
    public void showWithCancel(final CallbackWithCancel callback) {
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open unless the callback closes it.
                callback.onCancelCallback();
            }
        });
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCallback();
            }
        });
        show();
    }

    public interface Callback {
        void onCallback();
    }

    public interface CallbackWithCancel {
        void onCallback();

        void onCancelCallback();
    }
}
