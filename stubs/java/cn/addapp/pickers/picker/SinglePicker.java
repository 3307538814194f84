// Stand-in for android-pickers (cn.addapp) SinglePicker: a bottom dialog listing items to pick one, with cancel and submit.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;

/**
 * Shows the items as a scrolling column of tappable rows in a bottom dialog, not as the library's
 * spinning wheel. A tap only colours a row; the listener runs on submit, with index 0 if nothing
 * was tapped.
 */
public class SinglePicker<T> {
    private static final int VISIBLE_ROWS = 5;
    private static final int ROW_HEIGHT_DP = 44;

    private final Activity mActivity;
    private final T[] mItems;
    private int mSelected;
    private OnItemPickListener<T> mListener;
    private int mTopBackgroundColor = Color.WHITE, mTopHeight = 40, mTopLineColor = 0xFFDDDDDD, mTopLineHeight = 1;
    private CharSequence mTitleText = "";
    private int mTitleTextColor = Color.BLACK, mTitleTextSize = 14;
    private int mCancelTextColor = Color.BLACK, mCancelTextSize = 14;
    private int mSubmitTextColor = Color.BLACK, mSubmitTextSize = 14;
    private int mSelectedTextColor = Color.BLACK, mUnSelectedTextColor = Color.GRAY;
    private LineConfig mLineConfig = new LineConfig();
    private int mItemWidth = -1;
    private int mBackgroundColor = Color.WHITE;

    public SinglePicker(Activity activity, T[] items) {
        mActivity = activity;
        mItems = items;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        mListener = listener;
    }

    /**
     * The body is empty, so the setting is ignored: the row list never wraps around, whereas the
     * library's wheel can be set to loop.
     */
    public void setCanLoop(boolean canLoop) {
    }

    /**
     * The body is empty, so the setting is ignored: this stub always draws plain rows and never
     * the library's wheel view.
     */
    public void setWheelModeEnable(boolean wheelModeEnable) {
    }

    public void setTopBackgroundColor(int color) {
        mTopBackgroundColor = color;
    }

    public void setTopHeight(int heightDp) {
        mTopHeight = heightDp;
    }

    public void setTopLineColor(int color) {
        mTopLineColor = color;
    }

    public void setTopLineHeight(int heightDp) {
        mTopLineHeight = heightDp;
    }

    public void setTitleText(CharSequence text) {
        mTitleText = text;
    }

    public void setTitleTextColor(int color) {
        mTitleTextColor = color;
    }

    public void setTitleTextSize(int sizeSp) {
        mTitleTextSize = sizeSp;
    }

    public void setCancelTextColor(int color) {
        mCancelTextColor = color;
    }

    public void setCancelTextSize(int sizeSp) {
        mCancelTextSize = sizeSp;
    }

    public void setSubmitTextColor(int color) {
        mSubmitTextColor = color;
    }

    public void setSubmitTextSize(int sizeSp) {
        mSubmitTextSize = sizeSp;
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
    }

    public void setUnSelectedTextColor(int color) {
        mUnSelectedTextColor = color;
    }

    public void setLineConfig(LineConfig config) {
        mLineConfig = config;
    }

    public void setItemWidth(int widthDp) {
        mItemWidth = widthDp;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    private int dp(int value) {
        return (int) (value * mActivity.getResources().getDisplayMetrics().density);
    }

    private TextView text(CharSequence value, int color, int sizeSp) {
        TextView view = new TextView(mActivity);
        view.setText(value);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(16), 0, dp(16), 0);
        return view;
    }

    public void show() {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout top = new LinearLayout(mActivity);
        top.setBackgroundColor(mTopBackgroundColor);
        TextView cancel = text("取消", mCancelTextColor, mCancelTextSize);
        TextView submit = text("确定", mSubmitTextColor, mSubmitTextSize);
        top.addView(cancel, new LinearLayout.LayoutParams(-2, -1));
        top.addView(text(mTitleText, mTitleTextColor, mTitleTextSize), new LinearLayout.LayoutParams(0, -1, 1));
        top.addView(submit, new LinearLayout.LayoutParams(-2, -1));

        final LinearLayout rows = new LinearLayout(mActivity);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setGravity(Gravity.CENTER_HORIZONTAL);
        for (int i = 0; i < mItems.length; i++) {
            if (i > 0) {
                View line = new View(mActivity);
                line.setBackgroundColor(mLineConfig.getColor());
                rows.addView(line, new LinearLayout.LayoutParams(mItemWidth < 0 ? -1 : dp(mItemWidth), 1));
            }
            final int index = i;
            TextView row = text(String.valueOf(mItems[i]), mUnSelectedTextColor, 16);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelected = index;
                    colourRows(rows);
                }
            });
            rows.addView(row, new LinearLayout.LayoutParams(mItemWidth < 0 ? -1 : dp(mItemWidth), dp(ROW_HEIGHT_DP)));
        }
        colourRows(rows);
        ScrollView scroll = new ScrollView(mActivity);
        scroll.addView(rows);

        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(mBackgroundColor);
        root.addView(top, new LinearLayout.LayoutParams(-1, dp(mTopHeight)));
        View topLine = new View(mActivity);
        topLine.setBackgroundColor(mTopLineColor);
        root.addView(topLine, new LinearLayout.LayoutParams(-1, dp(mTopLineHeight)));
        root.addView(scroll, new LinearLayout.LayoutParams(-1, dp(ROW_HEIGHT_DP) * Math.max(1, Math.min(mItems.length, VISIBLE_ROWS))));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mListener != null && mItems.length > 0) mListener.onItemPicked(mSelected, mItems[mSelected]);
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private void colourRows(LinearLayout rows) {
        for (int i = 0; i < mItems.length; i++) {
            ((TextView) rows.getChildAt(i * 2)).setTextColor(i == mSelected ? mSelectedTextColor : mUnSelectedTextColor);
        }
    }
}
