/*
 * Tab strip for a ViewPager: setAdapter builds equal-width tabs from the adapter, wires each click
 * to select its page and registers for page events. Scroll events move the optional bottom track
 * view by translation, and every layout pass repositions it under the current page so size changes
 * keep it aligned.
 */
package com.telnerel.framelibrary.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 与 ViewPager 联动的标签栏：标签等分宽度，点击切换页面，底部指示条随滑动移动
 */
public class TrackIndicatorView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout mIndicatorGroup;
    private final FrameLayout mTrackParent;
    private View mBottomTrackView;
    private ViewPager mViewPager;
    private int mCount;

    public TrackIndicatorView(Context context) {
        this(context, null);
    }

    public TrackIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the view's width, which the weighted equal-width tabs need.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        mIndicatorGroup = new LinearLayout(context);
        mTrackParent = new FrameLayout(context);
        // Tabs take the height left after the track row, which wraps its content.
        container.addView(mIndicatorGroup, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        container.addView(mTrackParent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 同步创建全部标签，并监听 viewPager（addOnPageChangeListener，不占用 setOnPageChangeListener）
     */
    public void setAdapter(IndicatorAdapter adapter, ViewPager viewPager) {
        mViewPager = viewPager;
        mCount = adapter.getCount();
        // Both rows are cleared so a repeated setAdapter rebuilds rather than appends.
        mIndicatorGroup.removeAllViews();
        mTrackParent.removeAllViews();
        for (int i = 0; i < mCount; i++) {
            View view = adapter.getView(i, mIndicatorGroup);
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads mViewPager at click time, so it uses the pager from the latest
                    // setAdapter.
                    mViewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives each tab an equal share, ignoring the view's own
            // width.
            mIndicatorGroup.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        mBottomTrackView = adapter.getBottomTrackView();
        if (mBottomTrackView != null) {
            mTrackParent.addView(mBottomTrackView);
        }
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mViewPager != null) {
            // Offset 0 places the track under the current page once widths are known.
            scrollTrack(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollTrack(int position, float offset) {
        // Nothing to move without a track, and a count of 0 would divide by zero below.
        if (mBottomTrackView == null || mCount == 0) {
            return;
        }
        float itemWidth = (float) mIndicatorGroup.getWidth() / mCount;
        // Centers the track inside the tab at position plus offset, e.g. 1000px, 4 tabs, 100px
        // track, page 1 halfway: 250 × 1.5 + 75 = 450.
        mBottomTrackView.setTranslationX((position + offset) * itemWidth + (itemWidth - mBottomTrackView.getWidth()) / 2);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset goes from 0 toward 1 while swiping to the next page, so the track glides
        // between tabs.
        scrollTrack(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
