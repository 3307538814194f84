/*
 * Hosts an AgentWeb page inside a title-bar activity; subclasses pick the start URL by overriding
 * getUrl and choose pull-to-refresh by overriding setRefresh. initView builds the web view into
 * the container, with a title callback that cuts titles to six characters and a WebViewClient that
 * opens most http(s) navigations as new no-refresh web screens rather than loading them in place.
 * Back first walks web history and asks for confirmation before leaving an exam page. Lifecycle,
 * key and activity-result events are passed on to AgentWeb, so mAgentWeb has to be built in
 * initView before they arrive.
 */
package com.telnerel.network.activity.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerel.baselibrary.base.AppManager;
import com.telnerel.framelibrary.BaseBarActivity;
import com.telnerel.framelibrary.dialog.TalkDialog;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.ChromeClientCallbackManager;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IWebLayout;

public class BaseWebActivity extends BaseBarActivity {
    /**
     * Null until initView builds it; the overrides below call it without checks.
     */
    protected AgentWeb mAgentWeb;
    private LinearLayout mLinearLayout;
    private TextView mTitleTextView;

    @Override
    public void createView() {
        setContentView(R.layout.activity_web);
        mLinearLayout = (LinearLayout) findViewById(R.id.container);
        mTitleTextView = (TextView) findViewById(R.id.textTitle);
    }

    @Override
    protected void backFinish() {
        // Leaves only when web history is used up; on an exam URL a dialog asks first, where
        // confirm finishes and cancel stays.
        if (!mAgentWeb.back()) {
            final String url = mAgentWeb.getWebCreator().get().getUrl();
            if (url == null || url.indexOf("/wx/exam/exam") == -1) {
                AppManager.getAppManager().finishActivity();
            } else {
                final TalkDialog mDialog = new TalkDialog(this, "退出后本次考试作废，确认要退出考试吗？");
                mDialog.showWithCancel(new TalkDialog.CallbackWithCancel() {
                    @Override
                    public void onCallback() {
                        mDialog.cancel();
                        AppManager.getAppManager().finishActivity();
                    }

                    @Override
                    public void onCancelCallback() {
                        mDialog.cancel();
                    }
                });
            }
        }
    }

    @Override
    public void initView() {
        IWebLayout webLayout;
        // With refresh on, the swipe layout from WebLayout is stored in the inherited refresh
        // field; otherwise a layout without swipe is used.
        if (setRefresh()) {
            webLayout = new WebLayout(this);
            mSwipeRefreshLayout = (MultiSwipeRefreshLayout) webLayout.getLayout();
        } else {
            webLayout = new WebLayoutNoRefresh(this);
        }
        long start = System.currentTimeMillis();
        // -1, -1 is MATCH_PARENT for both sides; links to other apps are disallowed and unknown
        // schemes are intercepted.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mLinearLayout, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .defaultProgressBarColor()
                .setReceivedTitleCallback(mCallback)
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.strict)
                .setWebLayout(webLayout)
                .openParallelDownload()
                .setNotifyIcon(R.drawable.ic_file_download_black_24dp)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .interceptUnkownScheme()
                .createAgentWeb()
                .ready()
                .go(getUrl());
        Log.i("Info", "init used time:" + (System.currentTimeMillis() - start));
    }

    @Override
    public void initData() {

    }

    public String getUrl() {
        // Default entry page with an empty path; subclasses override this to choose their own URL.
        return BaseService.getWebViewUrl("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb consumes the key first, for example stepping back in web history, before the
        // activity handles it.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {

        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Info", "result:" + requestCode + " result:" + resultCode);
        // Passes file-chooser results back to the web view's upload request.
        mAgentWeb.uploadFileResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mAgentWeb.getWebLifeCycle().onDestroy();
    }

    /**
     * Subclasses return false to get WebLayoutNoRefresh and no swipe layout.
     */
    protected boolean setRefresh() {
        return true;
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String tit = view.getTitle();
            if (!StringUtils.isEmpty(tit)) {
                // Titles over six characters are cut and given an ellipsis: "ABCDEFGHI" shows
                // "ABCDEF...".
                if (tit.length() > 6) {
                    mTitleTextView.setText(tit.substring(0, 6) + "...");
                } else {
                    mTitleTextView.setText(tit);
                }
            }
            if (url.startsWith("http://") || url.startsWith("https://")) {
                UIHelper.showWebViewNoFresh(BaseWebActivity.this, url);
                return true;
            } else {
                return false;
            }
        }

        @RequiresApi(api = 21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.startsWith(BaseService.BaseH5Url)) {
                if (url.indexOf("/wx/exam/exam") != -1) {
                    url = url + "&isImplant=true";
                }
                if (url.indexOf("/wx/exam/resultExam") != -1) {
                    AppManager.getAppManager().finishActivity();
                }
                if (url.indexOf("/wx/exam/beforeExam") != -1) {
                    if (AppManager.getAppManager().currentActivity().getClass().equals(WebNoRefreshActivity.class)) {
                        AppManager.getAppManager().finishActivity();
                    }
                } else {
                    UIHelper.showWebViewNoFresh(BaseWebActivity.this, url);
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };

    private ChromeClientCallbackManager.ReceivedTitleCallback mCallback = new ChromeClientCallbackManager.ReceivedTitleCallback() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Guards against titles that arrive before the views are bound.
            if (mTitleTextView != null) {
                if (title.length() > 6) {
                    mTitleTextView.setText(title.substring(0, 6) + "...");
                } else {
                    mTitleTextView.setText(title);
                }
            }
        }
    };
}
