/*
 * A ViewPager that moves on one page from a repeating delayed runnable. setAdapter, attaching to a
 * window and lifting a finger restart the timer, while pressing down and detaching stop it.
 */
package com.telnerel.framelibrary.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播：每 4 秒翻到下一页，最后一页后回到第一页；按住时暂停
 */
public class AutoLoopViewPager extends ViewPager {
    private static final long INTERVAL = 4000;
    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // The modulo wraps the last page to the first: with 3 pages, page 2 moves to 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            // Reposts even with fewer than two pages, so pages added later start looping on the
            // next tick.
            postDelayed(this, INTERVAL);
        }
    };

    public AutoLoopViewPager(Context context) {
        super(context);
    }

    public AutoLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        startLoop();
    }

    private void startLoop() {
        // Removing first leaves only one pending runnable, so repeated starts never speed up the
        // loop.
        removeCallbacks(mLoopRunnable);
        postDelayed(mLoopRunnable, INTERVAL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mLoopRunnable);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            startLoop();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before detaching, so the runnable stops firing for a view that has left the
        // window.
        removeCallbacks(mLoopRunnable);
        super.onDetachedFromWindow();
    }
}
