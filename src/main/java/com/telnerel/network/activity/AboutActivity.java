/*
 * Shows the about screen: the app version plus entry points to the user-agreement web page, the
 * help-center web page, a dial confirmation and the feedback screen. Views are injected through
 * @ViewById and the click handlers are bound through @OnClick.
 */
package com.telnerel.network.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.dialog.TalkDialog;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.VersionUtils;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;

import me.jessyan.autosize.internal.CancelAdapt;

public class AboutActivity extends BaseBackActivity implements CancelAdapt {

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.about_version)
    private TextView mAboutVersion;

    /**
     * Set in createView and used as the context for the web views and the dialog, so the click
     * handlers rely on createView having run first.
     */
    private Activity mActivity;

    public static void show(Context mContext) {
        ToActivityUtil.toNextActivity(mContext, AboutActivity.class);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_about);
        mActivity = this;
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("关于我们");
    }

    @Override
    public void initView() {
        // The version name comes from VersionUtils using the base class's mContext and is appended
        // to the fixed label.
        mAboutVersion.setText("当前版本 " + VersionUtils.getVersionName(mContext));
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.rc_user_treaty)
    private void userTreatyClick() {
        // The agreement page URL is BaseService.BaseUrl followed by a fixed path and a query whose
        // type is fixed at 4.
        UIHelper.showWebView(mActivity, BaseService.BaseUrl + "treaty?type=4");
    }

    @OnClick(R.id.about_mobile)
    private void aboutMobileClick() {
        TalkDialog dialog = new TalkDialog(mActivity, "确认拨打4001234567？");
        // The dialer is opened only inside the dialog callback, so nothing happens unless the user
        // confirms; ACTION_DIAL just fills in the number, so no call-phone permission is needed.
        dialog.show(new TalkDialog.Callback() {
            @Override
            public void onCallback() {
                //用intent启动拨打电话
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4001234567"));
                startActivity(intent);
            }
        });
    }

    @OnClick(R.id.page_help_center)
    private void helpCenterClick() {
        // Uses the no-refresh web view variant with the help article id fixed at 15.
        UIHelper.showWebViewNoFresh(mActivity, BaseService.BaseUrl + "helpCenterDet?id=15");
    }

    @OnClick(R.id.home_feedback)
    private void feedbackClick() {
        FeedbackActivity.show(mContext);
    }

}
