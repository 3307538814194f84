/*
 * Supplies tabs to TrackIndicatorView, which calls getCount, getView per position, then
 * getBottomTrackView once.
 */
package com.telnerel.framelibrary.indicator;

import android.view.View;
import android.view.ViewGroup;

/**
 * TrackIndicatorView 的标签适配器
 */
public abstract class IndicatorAdapter {

    protected abstract int getCount();

    protected abstract View getView(int position, ViewGroup parent);

    /**
     * 跟随页面滑动的底部指示条，null 表示没有
     */
    protected View getBottomTrackView() {
        return null;
    }
}
