/*
 * Adds a divider to the right of and below every grid item. getItemOffsets reserves that space
 * from the drawable's intrinsic width and height, and onDraw paints the drawable into the two
 * strips of each visible child.
 */
package com.telnerel.framelibrary.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telnerel.framelibrary.util.DensityUtils;

/**
 * 网格分割线：每项的右侧和下方
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;

    /**
     * 默认 2dp 透明间隔
     */
    public GridItemDecoration(Context context) {
        // A transparent 2dp square, so items are only spaced apart and nothing visible is drawn.
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.TRANSPARENT);
        int size = DensityUtils.dp2px(context, 2);
        divider.setSize(size, size);
        mDivider = divider;
    }

    public GridItemDecoration(Context context, int drawableResId) {
        mDivider = ContextCompat.getDrawable(context, drawableResId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bottom strip runs past the child's right edge by the divider width, which fills
            // the corner where the two strips meet.
            int right = child.getRight() + mDivider.getIntrinsicWidth();
            mDivider.setBounds(child.getLeft(), child.getBottom(), right, child.getBottom() + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
            mDivider.setBounds(child.getRight(), child.getTop(), right, child.getBottom());
            mDivider.draw(c);
        }
    }
}
