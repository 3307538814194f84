/*
 * Supplies the image for the base class's float-up animation. Only getThumbsRes differs, and
 * ThumbsUpLayout adds, animates and removes each icon.
 */
package com.telnerel.network.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.telnerel.network.R;

/**
 * 点赞动画
 */
public class ThumbsUpDzLayout extends ThumbsUpLayout {

    public ThumbsUpDzLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getThumbsRes() {
        return R.mipmap.zb_dz_h;
    }
}
