/*
 * Pages register their root view with setObjectForPosition, and resetHeight selects which
 * registered page sets the height; both calls request a new layout. onMeasure measures that page
 * with unlimited height, then forces the pager to exactly that height. The pager therefore takes
 * the height of the page's content.
 */
package com.telnerel.network.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * 高度跟随当前页内容的 ViewPager，页面通过 setObjectForPosition 登记
 */
public class CustomViewpager extends ViewPager {

    private final HashMap<Integer, View> mChildrenViews = new HashMap<>();
    /**
     * Starts at 0, so until resetHeight is called the page registered for position 0 sets the
     * height.
     */
    private int mCurrentPosition;

    public CustomViewpager(Context context) {
        super(context);
    }

    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = mChildrenViews.get(mCurrentPosition);
        // When no view is registered for the position, the pager measures like a plain ViewPager.
        if (child != null) {
            // UNSPECIFIED lets the page report its full content height instead of one limited by
            // the parent.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void resetHeight(int position) {
        mCurrentPosition = position;
        requestLayout();
    }

    public void setObjectForPosition(View view, int position) {
        // A later registration for the same position replaces the earlier view.
        mChildrenViews.put(position, view);
        requestLayout();
    }
}
