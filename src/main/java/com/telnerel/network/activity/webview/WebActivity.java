/*
 * Web screen that opens the "Url" intent extra, or the base default when that is blank, and
 * exposes an AndroidInterface to pages under the name "mobile". Pull-to-refresh reloads the
 * current page and stops the spinner, and header setup is replaced with nothing.
 */
package com.telnerel.network.activity.webview;

import com.telnerel.framelibrary.util.StringUtils;

public class WebActivity extends BaseWebActivity {

    @Override
    public void initView() {
        super.initView();
        // The bridge can only be attached after super.initView has created mAgentWeb.
        if (mAgentWeb != null) {
            mAgentWeb.getJsInterfaceHolder().addJavaObject("mobile", new AndroidInterface(mAgentWeb, this));
        }
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        mAgentWeb.getLoader().reload();
        setRefresh(false);
    }

    @Override
    protected void initHeader() {

    }

    @Override
    public String getUrl() {
        String url = getIntent().getStringExtra("Url");
        if (StringUtils.isBlank(url)) {
            return super.getUrl();
        }
        return url;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
