/*
 * Hands ThumbsUpLayout a different image and relies on it for the rest. The base class adds,
 * animates and removes each icon.
 */
package com.telnerel.network.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.telnerel.network.R;

/**
 * 鲜花动画
 */
public class ThumbsUpXhLayout extends ThumbsUpLayout {

    public ThumbsUpXhLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getThumbsRes() {
        return R.mipmap.zb_xh_h;
    }
}
