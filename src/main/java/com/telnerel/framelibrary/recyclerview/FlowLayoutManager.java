/*
 * Places RecyclerView items in rows from left to right, wrapping when the next item would pass the
 * right padding, and scrolls the whole block vertically. onLayoutChildren lays out every item at
 * its unscrolled position, records the content height, then shifts all children by the saved
 * offset. scrollVerticallyBy moves that offset within the range the height allows.
 */
package com.telnerel.framelibrary.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：从左到右排列，放不下时换行，可上下滚动
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    private final boolean mAutoMeasure;
    /**
     * Pixels the content is scrolled up from its top, kept between 0 and mContentHeight minus the
     * view height.
     */
    private int mScrollOffset;
    /**
     * Height of all rows plus the top and bottom padding, recomputed on each layout.
     */
    private int mContentHeight;

    /**
     * @param autoMeasure 为 true 时 RecyclerView 可 wrap_content，高度随内容
     */
    public FlowLayoutManager(Context context, boolean autoMeasure) {
        mAutoMeasure = autoMeasure;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return mAutoMeasure;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int maxWidth = getWidth() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = width + lp.leftMargin + lp.rightMargin;
            // Wraps only when the row already holds an item, so an item wider than the row still
            // gets a row of its own. With a 300px row, 120px items go at 0 and 120, and the third
            // starts a new row because 240 + 120 > 300.
            if (left + w > maxWidth && left > getPaddingLeft()) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            layoutDecorated(child, left + lp.leftMargin, top + lp.topMargin,
                    left + lp.leftMargin + width, top + lp.topMargin + height);
            left += w;
            // The row is as tall as its tallest item, vertical margins included.
            lineHeight = Math.max(lineHeight, height + lp.topMargin + lp.bottomMargin);
        }
        mContentHeight = top + lineHeight + getPaddingBottom();
        // Re-clamps the old offset against the new height, so a shrunken list does not stay
        // scrolled past its end. Content shorter than the view gives 0.
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, mContentHeight - getHeight()));
        offsetChildrenVertical(-mScrollOffset);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Clamps so the content never scrolls past its top or bottom.
        int consumed = Math.max(-mScrollOffset, Math.min(dy, Math.max(0, mContentHeight - getHeight()) - mScrollOffset));
        // Example: 1000px of content in a 600px view at offset 350 with dy 100 leaves room for
        // only 50, so 50 is consumed and returned.
        mScrollOffset += consumed;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
