/*
 * Puts a divider after each list item: below it for vertical lists, to its right otherwise.
 * getItemOffsets reserves a gap of the drawable's intrinsic height or width, and onDraw paints the
 * drawable into that same gap for each visible child.
 */
package com.telnerel.framelibrary.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线：VERTICAL 画在每项下方，HORIZONTAL 画在每项右侧
 */
public class LinearLayoutItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    /**
     * Only LinearLayoutManager.VERTICAL is tested for, so any other value takes the horizontal
     * path.
     */
    private final int mOrientation;

    public LinearLayoutItemDecoration(Context context, int orientation, int drawableResId) {
        mOrientation = orientation;
        mDivider = ContextCompat.getDrawable(context, drawableResId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Covers the child's full width, from its bottom edge down by the height reserved
                // in getItemOffsets.
                mDivider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mDivider.getIntrinsicHeight());
            } else {
                mDivider.setBounds(child.getRight(), child.getTop(), child.getRight() + mDivider.getIntrinsicWidth(), child.getBottom());
            }
            mDivider.draw(c);
        }
    }
}
