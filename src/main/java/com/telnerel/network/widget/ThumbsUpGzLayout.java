/*
 * Provides its own image resource to ThumbsUpLayout. The base class handles adding each icon,
 * animating it upward and removing it afterwards.
 */
package com.telnerel.network.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.telnerel.network.R;

/**
 * 鼓掌动画
 */
public class ThumbsUpGzLayout extends ThumbsUpLayout {

    public ThumbsUpGzLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getThumbsRes() {
        return R.mipmap.zb_gz_h;
    }
}
