/*
 * A base fragment that, once its view exists, gives the subclass-assigned refresh layout a colour
 * scheme and routes pulls to requestDataRefresh. setRefresh shows or hides the spinner. Both
 * return quietly when no layout was assigned.
 */
package com.telnerel.framelibrary.refresh;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.telnerel.baselibrary.base.BaseFragment;
import com.telnerel.framelibrary.R;

public abstract class RefreshBaseFragment extends BaseFragment implements SwipeRefreshLayer {
    public MultiSwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // createView has assigned mSwipeRefreshLayout by now.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(
                    R.color.refresh_progress_3,
                    R.color.refresh_progress_2,
                    R.color.refresh_progress_1);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pulls go through requestDataRefresh, so an override of it handles both pulls
                    // and direct calls.
                    requestDataRefresh();
                }
            });
        }
    }

    public void requestDataRefresh() {
        setRefresh(true);
    }

    public void setRefresh(boolean b) {
        if (mSwipeRefreshLayout == null) {
            return;
        }
        if (!b) {
            // Hiding waits 1000 ms, so the spinner lingers a second after loading ends, while
            // showing happens at once.
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the public field may be set to null during the delay.
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, 1000);
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }
}
