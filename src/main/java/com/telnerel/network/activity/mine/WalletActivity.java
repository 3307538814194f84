/*
 * Shows the user's wallet income and balance, loaded from UserService.mineWallet. The data is
 * reloaded on pull-to-refresh and whenever a ReloadWalletEvent arrives; the EventBus subscription
 * lasts from createView to onDestroy. The buttons open the income records, withdrawal with the
 * income last loaded, usage records and recharge.
 */
package com.telnerel.network.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBarActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadWalletEvent;
import com.telnerel.network.model.WalletModel;
import com.telnerel.network.service.UserService;
import com.telnerel.network.utils.ToastUtil;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的钱包
 */
public class WalletActivity extends BaseBarActivity {
    @ViewById(R.id.wallet_income)
    private TextView mWalletIncome;
    @ViewById(R.id.wallet_balance)
    private TextView mWalletBalance;
    private Activity mActivity;
    /**
     * Both values keep their last loaded amounts, or 0 before the first reply, when a reply has no
     * fr part.
     */
    private double balance = 0;
    private double income = 0;
    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, WalletActivity.class);
    }

    @Override
    public void createView() {
        // The check matters because EventBus refuses to register the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_wallet);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.wallet_swipe_refresh_layout);
        mActivity = this;
    }

    @Override
    public void initView() {

    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("我的钱包");
    }

    @Override
    public void initData() {
        UserService.me.mineWallet(mActivity,App.userId).execute(new HttpCallBack<WalletModel>() {
            @Override
            public void onError(Exception ex) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                setRefresh(false);
            }

            @Override
            public void onSuccess(WalletModel bean) {
                if (bean.getCode() == 200){
                    if (bean.getData().getFr() != null){
                        balance = bean.getData().getFr().getBalance();
                        income = bean.getData().getFr().getIncome();
                    }
                    // Income always shows two decimals, so 12.5 shows as 12.50 after the prefix
                    // character. The "###" pattern shows the balance as a whole number with no
                    // grouping, so 37.6 shows as 38.
                    DecimalFormat df1 = new DecimalFormat("0.00");
                    DecimalFormat df2 = new DecimalFormat("###");
                    mWalletIncome.setText("\uffe5"+df1.format(income));
                    mWalletBalance.setText(df2.format(balance));
                    setRefresh(false);
                }else {
                    // Shows the server's message for any code other than 200.
                    ToastUtil.longToast(mActivity, bean.getMsg());
                }
            }
        });
    }

    /**
     * Runs on the main thread for each ReloadWalletEvent posted while this screen is registered,
     * and reloads through the same path as a pull-to-refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadWalletEvent mEvent) {
        requestDataRefresh();
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        setRefresh(true);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;

    @OnClick(R.id.wallet_income_record)
    private void walletIncomeRecordClick() {
        MineIncomeActivity.show(mContext);
    }

    @OnClick(R.id.wallet_reflect)
    private void walletReflectClick() {
        // Passes the income from the last successful load, or 0 if none has arrived.
        ReflectActivity.show(mContext,income);
    }

    @OnClick(R.id.wallet_balance_record)
    private void walletBalanceRecordClick() {
        UseRecordActivity.show(mContext);
    }

    @OnClick(R.id.wallet_recharge)
    private void walletRechargeClick() {
        RechargeActivity.show(mContext);
    }
}
