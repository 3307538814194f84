/*
 * Bottom option list built in code. The private constructor makes a vertical layout anchored to
 * the bottom at full width; setDataList fills it with one button per string plus a closing cancel
 * button, and item clicks go to the listener the Builder passed in. The Builder carries only the
 * activity and listener, so data must be set on the built dialog.
 */
package com.telnerel.framelibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telnerel.framelibrary.util.DensityUtils;

import java.util.List;

/**
 * 底部选项列表：每项一个按钮，最后是“取消”
 */
public class SelectDialog extends Dialog {
    private final Activity mActivity;
    private final LinearLayout mContent;
    private DialogOnItemClickListener mListener;

    private SelectDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        // Must precede setContentView, since window features cannot be requested after content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new LinearLayout(activity);
        mContent.setOrientation(LinearLayout.VERTICAL);
        // The grey shows through the gaps between buttons, e.g. the 8dp margin above cancel.
        mContent.setBackgroundColor(Color.parseColor("#EEEEEE"));
        setContentView(mContent);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    public void setDataList(List<String> dataList) {
        // Clears old buttons, so a second call replaces the list rather than appending.
        mContent.removeAllViews();
        for (int i = 0; i < dataList.size(); i++) {
            // Copied into a final local so each listener reports its own index, e.g. the third
            // string reports 2.
            final int position = i;
            // A 1px top margin leaves a thin grey divider between items.
            final Button button = addButton(dataList.get(i), 1);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(button, position);
                    }
                }
            });
        }
        // Cancel is added last with a wider 8dp gap and closes via cancel(), so the item listener
        // never fires for it.
        addButton("取消", DensityUtils.dp2px(mActivity, 8)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    private Button addButton(String text, int topMargin) {
        Button button = new Button(mActivity);
        button.setText(text);
        button.setTextColor(Color.parseColor("#333333"));
        button.setBackgroundColor(Color.WHITE);
        // Every button is 50dp tall at full width; margins are in pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(mActivity, 50));
        lp.topMargin = topMargin;
        mContent.addView(button, lp);
        return button;
    }

    public interface DialogOnItemClickListener {
        void onItemClick(Button button, int position);
    }

    public static class Builder {
        private final Activity mActivity;
        private DialogOnItemClickListener mListener;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setOnItemListener(DialogOnItemClickListener listener) {
            mListener = listener;
            return this;
        }

        public SelectDialog build() {
            SelectDialog dialog = new SelectDialog(mActivity);
            dialog.mListener = mListener;
            return dialog;
        }
    }
}
