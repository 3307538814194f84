/*
 * Screen that invites the user to become a promoter. initData loads the rules HTML into explain,
 * and tapping the underlined mPromoteAdBeRole text opens a full-screen dialog showing it in a
 * WebView. The dialog's action button sends bePromoter. On code 200 this screen finishes and
 * MinePromoteActivity opens, otherwise the server's message is shown. The dialog is dismissed on
 * every outcome of that request.
 */
package com.telnerel.network.activity.mine.promote;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnerel.baselibrary.dialog.AlertDialog;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.util.DensityUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;

public class PromoteAdActivity extends BaseBackActivity {


    private Activity mActivity;

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;

    @ViewById(R.id.promote_ad_be_role)
    private TextView mPromoteAdBeRole;

    @ViewById(R.id.promote_ad_lay)
    private RelativeLayout mPromoteAdLay;


    private String explain;

    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, PromoteAdActivity.class);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_promote_ad);
        mActivity = this;
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("成为推广者");
    }

    @Override
    public void initView() {
        // setFlags replaces all the paint's flags with the underline flag alone, so anti-aliasing
        // has to be turned back on afterwards.
        mPromoteAdBeRole.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mPromoteAdBeRole.getPaint().setAntiAlias(true);
    }

    @Override
    public void initData() {
        // Fills explain for the dialog. On error a toast is shown, and explain stays null until a
        // request succeeds.
        UserV2Service.me.getPromoterRole(mActivity).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(CommonRet data) {
                explain = data.getData();
            }
        });
    }

    @OnClick(R.id.promote_ad_be_role)
    private void promoteAdBePromoterClick() {
        // Same full-screen rules dialog as on the promote screen, with a confirm button added.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.layout.dialog_be_promoter);
        builder.fullHeight();
        builder.fullWidth();
        final AlertDialog dialog = builder.show();
        WebView webView = (WebView) dialog.getView(R.id.dialog_be_promoter_web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // The WebView height is this layout's measured height minus 200dp in pixels; at density 3,
        // a 1500px layout leaves 1500 - 600 = 900px.
        int height = mPromoteAdLay.getMeasuredHeight();

        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height - DensityUtils.dp2px(mContext, 200)));
        // Loads whatever explain holds at the time of the tap, as UTF-8 HTML with no base URL.
        webView.loadDataWithBaseURL(null, explain, "text/html", "utf-8", null);
        dialog.findViewById(R.id.dialog_be_promoter_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_be_promoter_do).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current App.userId. Both callbacks dismiss the dialog before doing
                // anything else.
                UserV2Service.me.bePromoter(mActivity, App.userId).execute(new HttpCallBack<CommonRet>() {
                    @Override
                    public void onError(Exception e) {
                        dialog.dismiss();
                        ToastUtil.shortToast(mContext, R.string.net_error);
                    }

                    @Override
                    public void onSuccess(CommonRet data) {
                        dialog.dismiss();
                        if (data.getCode() == 200) {
                            // This screen finishes before MinePromoteActivity starts, so going
                            // back from there does not return here.
                            finish();
                            MinePromoteActivity.show(mContext);
                        } else {
                            ToastUtil.longToast(mContext, data.getMsg());
                        }
                    }
                });
            }
        });
        dialog.show();
    }
}
