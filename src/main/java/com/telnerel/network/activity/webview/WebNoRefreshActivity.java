package com.telnerel.network.activity.webview;

/**
 * 不可下拉刷新的网页页面，其余与 WebActivity 相同（读取 "Url"，注入 "mobile"）
 */
public class WebNoRefreshActivity extends WebActivity {

    @Override
    protected boolean setRefresh() {
        return false;
    }
}
