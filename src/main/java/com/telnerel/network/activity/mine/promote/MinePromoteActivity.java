/*
 * Screen with the user's enable and total bursary amounts, a dialog of promoter rules, and entries
 * to MineTeamActivity, BursaryRecordActivity, ReflectRecordActivity and BursaryReflectActivity.
 * initData sends two independent requests. One fills both amounts and keeps the enable amount in
 * enable for the BursaryReflectActivity entry. The other keeps the rules HTML in explain for the
 * dialog. Pull-to-refresh and each ReloadBursaryEvent on the default EventBus run initData again,
 * so other screens can make this one reload; the activity registers in createView and unregisters
 * in onDestroy.
 */
package com.telnerel.network.activity.mine.promote;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerel.baselibrary.dialog.AlertDialog;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBarActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.util.DensityUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.app.Constant;
import com.telnerel.network.event.ReloadBursaryEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.MineBursaryModel;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MinePromoteActivity extends BaseBarActivity {


    private Activity mActivity;


    @ViewById(R.id.textTitle)
    private TextView mTextTitle;

    @ViewById(R.id.mine_promote_lay)
    private LinearLayout mMinePromoteLay;

    @ViewById(R.id.mine_bursary_enable)
    private TextView mMineBursaryEnable;
    @ViewById(R.id.mine_bursary)
    private TextView mMineBursary;

    /**
     * Rules HTML from getPromoterRole. It stays null until that request first succeeds, and a
     * failure leaves the previous value, because that onError is empty.
     */
    private String explain;
    /**
     * Last enableBursary from the server. It starts at 0.0, so BursaryReflectActivity receives 0.0
     * if opened before the first successful response.
     */
    private double enable = 0.0;

    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, MinePromoteActivity.class);
    }

    @Override
    public void createView() {
        // EventBus throws when one subscriber registers twice, so the check guards against
        // createView running again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_mine_promote);
        // Hands the refresh layout to the inherited field that setRefresh works through.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.mine_promote_swipe_refresh_layout);
        mActivity = this;
    }


    /**
     * Delivered on the main thread, because requestDataRefresh changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadBursaryEvent event) {
        requestDataRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching the activity once it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        // Only the bursary request turns this spinner off, in both of its callbacks; the rules
        // request never touches it.
        setRefresh(true);
        initData();
    }


    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("赚奖学金");
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        UserV2Service.me.getUserBursary(mActivity, App.userId).execute(new HttpCallBack<MineBursaryModel>() {
            @Override
            public void onError(Exception e) {
                setRefresh(false);
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(MineBursaryModel data) {
                setRefresh(false);
                if (data.getCode() == 200) {
                    // Kept as a raw double, so the enable-layout click passes the server value on
                    // unformatted.
                    enable = data.getData().getEnableBursary();
                    mMineBursaryEnable.setText(Constant.TwoDecimal.format(enable));
                    mMineBursary.setText(Constant.TwoDecimal.format(data.getData().getBursary()));

                } else {
                    // A non-200 reply shows the server's own message as a long toast.
                    ToastUtil.longToast(mContext, data.getMsg());
                }
            }
        });

        // Runs in parallel with the bursary request with no ordering between them; a failure is
        // ignored.
        UserV2Service.me.getPromoterRole(mActivity).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onSuccess(CommonRet data) {
                explain = data.getData();
            }
        });
    }

    @OnClick(R.id.mine_promote_lay_role)
    private void minePromoteRoleClick() {
        // Full-screen dialog whose WebView uses a wide viewport with overview mode, so the page is
        // scaled to fit its width.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.layout.dialog_promote_role);
        builder.fullHeight();
        builder.fullWidth();
        final AlertDialog dialog = builder.show();
        WebView webView = (WebView) dialog.getView(R.id.dialog_promote_role_web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // The WebView height is this layout's measured height minus 200dp in pixels. For example,
        // 1600px at density 3 gives 1600 - 600 = 1000px.
        int height = mMinePromoteLay.getMeasuredHeight();

        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height - DensityUtils.dp2px(mContext, 200)));
        // With a null base URL, the stored explain string is loaded directly as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, explain, "text/html", "utf-8", null);
        dialog.findViewById(R.id.dialog_promote_role_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @OnClick(R.id.mine_promote_lay_team)
    private void minePromoteTeamClick() {
        MineTeamActivity.show(mContext);
    }

    @OnClick(R.id.mine_promote_lay_record)
    private void minePromoteRecordClick() {
        BursaryRecordActivity.show(mContext);
    }

    @OnClick(R.id.mine_promote_lay_reflect_record)
    private void minePromoteReflectRecordClick() {
        ReflectRecordActivity.show(mContext);
    }

    @OnClick(R.id.mine_promote_lay_enable)
    private void minePromoteEnableLayClick() {
        // Hands over the last enable amount, or 0.0 if no bursary response has arrived yet.
        BursaryReflectActivity.show(mContext, enable);
    }
}
