/*
 * Builds a pull-to-refresh web view tree for AgentWeb's IWebLayout: one MultiSwipeRefreshLayout
 * holding one WebView. Both are made once in the constructor, and the getters hand back the same
 * instances.
 */
package com.telnerel.network.activity.webview;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.just.agentweb.IWebLayout;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;

/**
 * 可下拉刷新的网页布局
 */
public class WebLayout implements IWebLayout<WebView, MultiSwipeRefreshLayout> {

    private final MultiSwipeRefreshLayout mLayout;
    private final WebView mWebView;

    public WebLayout(Activity activity) {
        mLayout = new MultiSwipeRefreshLayout(activity);
        mWebView = new WebView(activity);
        // Match-parent in both directions, so the WebView fills the refresh container.
        mLayout.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public MultiSwipeRefreshLayout getLayout() {
        return mLayout;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }
}
