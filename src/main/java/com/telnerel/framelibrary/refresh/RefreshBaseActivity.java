/*
 * Adds pull-to-refresh to an activity by wiring a MultiSwipeRefreshLayout that a subclass assigns
 * to mSwipeRefreshLayout. After creation finishes, the layout gets its colours and a listener that
 * sends each swipe into requestDataRefresh, which shows the spinner through setRefresh(true).
 * Subclasses call setRefresh(false) when loading ends: the flag read by isRequestDataRefresh drops
 * at once, but the spinner hides one second later. The field must be set before onPostCreate runs,
 * or no listener is attached.
 */
package com.telnerel.framelibrary.refresh;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.telnerel.baselibrary.base.BaseFragmentActivity;
import com.telnerel.framelibrary.R;

public abstract class RefreshBaseActivity extends BaseFragmentActivity implements SwipeRefreshLayer {
    /**
     * Public so subclasses can assign it from their own layout; while it is null, setRefresh
     * returns early and trySetupSwipeRefresh does nothing.
     */
    public MultiSwipeRefreshLayout mSwipeRefreshLayout;
    private boolean mIsRequestDataRefresh = false;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate, so a layout looked up in a subclass's onCreate is
        // already in the field here.
        trySetupSwipeRefresh();
    }

    /**
     * Sets up the {@link android.support.v4.widget.SwipeRefreshLayout}.
     */
    void trySetupSwipeRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(
                    R.color.refresh_progress_3,
                    R.color.refresh_progress_2,
                    R.color.refresh_progress_1);

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    requestDataRefresh();
                }
            });
        }
    }

    /**
     * Reached from every swipe; the base version only turns the spinner on, and subclasses can
     * override it to start the actual load.
     */
    public void requestDataRefresh() {
        setRefresh(true);
    }

    public void setRefresh(boolean b) {
        if (mSwipeRefreshLayout == null) {
            return;
        }
        // The flag is stored before branching, so isRequestDataRefresh reports the new state even
        // while the spinner is still fading out.
        mIsRequestDataRefresh = b;
        // Tell the swipe-container view that we are refreshing...
        if (false == mIsRequestDataRefresh) {
            mIsRequestDataRefresh = false;
            // .. and disable the SwipeRefreshLayout progress spinner.
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, 1000);
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    public void setProgressViewOffset(boolean scale, int start, int end) {
        mSwipeRefreshLayout.setProgressViewOffset(scale, start, end);
    }

    public void setCanChildScrollUpCallback(MultiSwipeRefreshLayout.CanChildScrollUpCallback canChildScrollUpCallback) {
        mSwipeRefreshLayout.setCanChildScrollUpCallback(canChildScrollUpCallback);
    }

    public boolean isRequestDataRefresh() {
        return mIsRequestDataRefresh;
    }

    /**
     * The unchecked cast lets callers assign the result to any View subtype without a cast; a
     * mismatched type fails with ClassCastException at that assignment.
     */
    @Override
    protected <T extends android.view.View> T viewById(int id) {
        return (T) findViewById(id);
    }

}
