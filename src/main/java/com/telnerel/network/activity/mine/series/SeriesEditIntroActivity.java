/*
 * Edits a course's introduction inside an embedded web page, with the Android side handling the
 * header save button and leaving the screen. The page is loaded for the seriesCourseId passed to
 * show, and the page's script can call AndroidInterface through the name "mobile". The save
 * button, the header back control and the hardware back key each ask the page's reIsSave()
 * function for its state and act on the asynchronous answer. Web view lifecycle events are
 * forwarded from the activity's own callbacks.
 */
package com.telnerel.network.activity.mine.series;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.dialog.TalkDialog;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.activity.webview.AndroidInterface;
import com.telnerel.network.utils.ToastUtil;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;

/**
 * @description :编辑介绍页
 */
public class SeriesEditIntroActivity extends BaseBackActivity {

    private Activity mActivity;
    /**
     * Stays 0 when the intent lacks the extra, and 0 is then sent to the page URL as is.
     */
    private int seriesCourseId = 0;

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.textRight)
    private TextView mTextRight;
    @ViewById(R.id.series_edit_intro_lay)
    private LinearLayout mSeriesEditIntroLay;

    //webview
    private AgentWeb mAgentWeb;
    /**
     * @description 启动跳转
     */
    public static void show(Context context, int seriesCourseId) {
        // The key must match the one read by getIntExtra in createView.
        String[] keys = new String[]{"seriesCourseId"};
        ToActivityUtil.toNextActivity(context, SeriesEditIntroActivity.class, keys, new Object[]{seriesCourseId});
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("编辑介绍");
        mTextRight.setText("保存");
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_series_edit_intro);
        seriesCourseId = getIntent().getIntExtra("seriesCourseId", 0);
        mActivity = this;
    }

    @Override
    public void initView() {
        // Parent layout params of -1, -1 make the web view fill the container; the URL joins
        // BaseService.BaseUrl, the edit path and the course id.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mSeriesEditIntroLay, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setIndicatorColor(getResources().getColor(R.color.colorAccentOrange))
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .setSecurityType(AgentWeb.SecurityType.strict)
                .createAgentWeb()
                .ready()
                .go(BaseService.BaseUrl + "v2/user/editSeriesIntro?seriesCourseId=" + seriesCourseId);

        if (mAgentWeb != null) {
            // Exposes AndroidInterface to the page's script under the name "mobile".
            mAgentWeb.getJsInterfaceHolder().addJavaObject("mobile",new AndroidInterface(mAgentWeb, this));
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onPause() {
        // Pause, resume and destroy are passed to the web view before the activity's own handling.
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @OnClick(R.id.textRight)
    private void textRightClick() {
        //通知H5保存内容
        mAgentWeb.getWebCreator().get().evaluateJavascript("javascript:reIsSave()", new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {
                // Only the exact string "false" triggers the page's autoSave; any other answer,
                // including "null", just shows the no-changes toast.
                if("false".equals(value)){
                    mAgentWeb.getJsEntraceAccess().quickCallJs("autoSave");
                }else{
                    ToastUtil.longToast(mContext, "未作修改无须保存！");
                }
            }
        });


    }

    /**
     * @description 左边返回按钮、左边返回文字
     */
    @OnClick(R.id.leftBackLayout)
    private void leftBackLayoutClick() {
        //通知H5是否保存
        mAgentWeb.getWebCreator().get().evaluateJavascript("javascript:reIsSave()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // Boolean.valueOf is true only for "true", ignoring case, so "false", "null" or
                // any other answer opens the discard confirmation dialog.
                Boolean reIsSave = Boolean.valueOf(value);
                if (!reIsSave) {
                    new TalkDialog(mActivity, "有修改的内容未保存，退出将不保存内容，确认退出？").show(new TalkDialog.Callback() {
                        @Override
                        public void onCallback() {
                            // Finishes only if the user confirms; dismissing the dialog keeps the
                            // editor open.
                            finish();
                        }
                    });
                }
                else{
                    finish();
                }
            }
        });
    }

    /**
     * @description 回退keyDown
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is intercepted; the exit decision is deferred to the page's
        // answer, as in leftBackLayoutClick.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //通知H5是否保存
            mAgentWeb.getWebCreator().get().evaluateJavascript("javascript:reIsSave()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Boolean reIsSave = Boolean.valueOf(value);
                    if (!reIsSave) {
                        new TalkDialog(mActivity, "有修改的内容未保存，退出将不保存内容，确认退出？").show(new TalkDialog.Callback() {
                            @Override
                            public void onCallback() {
                                finish();
                            }
                        });
                    }
                    else{
                        finish();
                    }
                }
            });
            // Returning true consumes the press, so the default back handling does not close the
            // screen before the page answers.
            return true;
        }
        // Other keys and actions go to the normal handling.
        return super.onKeyDown(keyCode, event);
    }
}
