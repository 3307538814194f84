/*
 * Same shape as the refresh layout, but a plain FrameLayout holds the WebView, so no pull gesture
 * reloads the page. Views are built once in the constructor, and the getters return them.
 */
package com.telnerel.network.activity.webview;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.just.agentweb.IWebLayout;

/**
 * 不带下拉刷新的网页布局
 */
public class WebLayoutNoRefresh implements IWebLayout<WebView, FrameLayout> {

    private final FrameLayout mLayout;
    private final WebView mWebView;

    public WebLayoutNoRefresh(Activity activity) {
        mLayout = new FrameLayout(activity);
        mWebView = new WebView(activity);
        // The WebView fills the frame in both directions.
        mLayout.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public FrameLayout getLayout() {
        return mLayout;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }
}
