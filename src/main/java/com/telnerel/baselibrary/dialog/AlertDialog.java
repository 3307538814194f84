/*
 * Dialog showing a layout inflated by the nested Builder. The builder collects text,
 * cancelability, size, gravity and animation in fields, and show() creates the dialog, applies
 * them to its window and displays it. After that, getView and setOnClickListener reach views
 * inside the same inflated layout.
 */
package com.telnerel.baselibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * 自定义布局的对话框：new AlertDialog.Builder(context, R.layout.xxx)...show()
 */
public class AlertDialog extends Dialog {
    private final View mView;

    private AlertDialog(Context context, View view) {
        // A light dialog theme with no action bar; show() later replaces the window background
        // with transparent.
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mView = view;
        setContentView(view);
    }

    public View getView(int viewId) {
        return mView.findViewById(viewId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        // viewId must exist in the layout, or findViewById returns null and this call throws
        // NullPointerException.
        mView.findViewById(viewId).setOnClickListener(listener);
    }

    /**
     * Nothing touches a window until show(); the other methods only record settings or edit the
     * inflated view.
     */
    public static class Builder {
        private final Context mContext;
        private final View mView;
        private boolean mCancelable = true;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mGravity = Gravity.CENTER;
        // -1 keeps the theme's window animation; 0 turns it off.
        private int mAnimation = -1;

        public Builder(Context context, int layoutId) {
            mContext = context;
            // Inflated without a parent, so the root's layout size attributes are not applied; the
            // window layout set in show() governs the size.
            mView = LayoutInflater.from(context).inflate(layoutId, null);
        }

        /**
         * Text goes straight into the inflated view, so it is already in place when show()
         * attaches it; the id must belong to a TextView.
         */
        public Builder setText(int viewId, CharSequence text) {
            ((TextView) mView.findViewById(viewId)).setText(text);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder fullWidth() {
            mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            return this;
        }

        public Builder fullHeight() {
            mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            return this;
        }

        /**
         * @param isAnimation 是否从底部滑入
         */
        public Builder gravity(boolean isAnimation, int gravity) {
            mGravity = gravity;
            // Without the flag only the gravity changes and the animation keeps its prior value,
            // e.g. -1 leaves the theme's animation.
            if (isAnimation) {
                mAnimation = android.R.style.Animation_InputMethod;
            }
            return this;
        }

        public Builder closeAnimation() {
            mAnimation = 0;
            return this;
        }

        public AlertDialog show() {
            AlertDialog dialog = new AlertDialog(mContext, mView);
            dialog.setCancelable(mCancelable);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Both dimensions default to WRAP_CONTENT; fullWidth and fullHeight switch them to
            // MATCH_PARENT.
            window.setLayout(mWidth, mHeight);
            window.setGravity(mGravity);
            // Only -1 skips this call, so the 0 set by closeAnimation is applied and removes the
            // window animation.
            if (mAnimation != -1) {
                window.setWindowAnimations(mAnimation);
            }
            dialog.show();
            return dialog;
        }
    }
}
