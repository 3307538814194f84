/*
 * Lets the user choose where a withdrawal goes: a saved bank card from the wallet list, WeChat or
 * Alipay. Each successful path posts a SelectBankEvent and finishes, and the withdraw screen picks
 * that event up. A card row posts the card, WeChat authorisation posts way 2 with the openid, and
 * Alipay posts way 3 with the returned user id. The card list is loaded by the wallet request in
 * initData into mList, which the adapter shares. Alipay first fetches an auth string from the
 * server, then makes the SDK call on a worker thread, and mHandler brings the result back to the
 * main thread.
 */
package com.telnerel.network.activity.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.dialog.TalkDialog;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.recyclerview.LinearLayoutItemDecoration;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.activity.pay.AuthResult;
import com.telnerel.network.app.App;
import com.telnerel.network.event.SelectBankEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.WalletModel;
import com.telnerel.network.service.AliPayService;
import com.telnerel.network.service.UserService;
import com.telnerel.network.utils.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SelectBankActivity extends BaseBackActivity {

    @ViewById(R.id.bank_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    /**
     * Backing list of the adapter. It is created in createView before initView builds the adapter
     * on it, so click positions index the same rows that are shown.
     */
    private List<WalletModel.DataBean.UserBanksBean> mList;
    private mBaseQuickAdapter mAdapter;
    private Activity mActivity;

    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, SelectBankActivity.class);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_select_bank);
        mActivity = this;
        mList = new ArrayList<>();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("选择提现方式");
    }

    @Override
    public void initView() {
        // One span laid out vertically gives a single-column list.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new LinearLayoutItemDecoration(mActivity, LinearLayoutManager.VERTICAL, R.drawable.white_height_divider));
        mRecyclerView.setAdapter(mAdapter = new mBaseQuickAdapter());
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is valid for mList because the adapter shows that same list.
                WalletModel.DataBean.UserBanksBean bankBean = mList.get(position);
                EventBus.getDefault().post(new SelectBankEvent(bankBean));
                finish();
            }
        });
    }

    @Override
    public void initData() {
        UserService.me.mineWallet(mActivity, App.userId).execute(new HttpCallBack<WalletModel>() {
            @Override
            public void onError(Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WalletModel model) {
                if (model.getCode() == 200) {
                    // addData appends the wallet's cards to the shared list and refreshes it.
                    // Cards from a second load would be added after the first.
                    mAdapter.addData(model.getData().getUserBanks());
                } else {
                    ToastUtil.longToast(mActivity, model.getMsg());
                }
            }
        });
    }


    /**
     * Binds one saved card per row, using the item_bank_card layout.
     */
    private class mBaseQuickAdapter extends BaseQuickAdapter<WalletModel.DataBean.UserBanksBean, BaseViewHolder> {

        public mBaseQuickAdapter() {
            super(R.layout.item_bank_card, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, WalletModel.DataBean.UserBanksBean bankBean) {
            helper.setText(R.id.item_bank_card_bank, bankBean.getBankName());
            helper.setText(R.id.item_bank_card_name, bankBean.getName());
            helper.setText(R.id.item_bank_card_num, bankBean.getCardNo());
            helper.setText(R.id.item_bank_card_user_name, "持卡人：" + bankBean.getUserName());
            // Passing false hides the delete button and the tip view, which a picker has no use
            // for.
            helper.setGone(R.id.item_bank_card_del, false);
            helper.setGone(R.id.item_bank_card_tip, false);
        }
    }


    @OnClick(R.id.select_wx)
    private void selectWxClick() {
        // Authorisation only starts after the user confirms the notice.
        final TalkDialog mDialog = new TalkDialog(mActivity, "提现到微信须知", "提现至微信需要您授权获取微信信息");
        mDialog.show(new TalkDialog.Callback() {
            @Override
            public void onCallback() {
                mDialog.cancel();
                // The result of getPlatformInfo arrives in umAuthListener below.
                UMShareAPI.get(mActivity).getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN, umAuthListener);
            }
        });
    }

    @OnClick(R.id.select_zfb)
    private void selectZfbClick() {
        final TalkDialog mDialog = new TalkDialog(mActivity, "提现到支付宝须知", "提现至支付宝需要您授权获取支付宝信息");
        mDialog.show(new TalkDialog.Callback() {
            @Override
            public void onCallback() {
                mDialog.cancel();
                aliAuth();
            }
        });
    }

    /**
     * onStart shows the waiting indicator, and each of the three outcomes closes it.
     */
    UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            WaitingUtils.init(mActivity);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            WaitingUtils.cancel();
            // The "openid" entry of the returned map is posted as way 2, which becomes openId on
            // the withdraw screen.
            String openId = data.get("openid");
            EventBus.getDefault().post(new SelectBankEvent(2, openId));
            finish();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            WaitingUtils.cancel();
            Toast.makeText(mActivity, "错误" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            WaitingUtils.cancel();
            Toast.makeText(mActivity, "取消授权", Toast.LENGTH_LONG).show();
        }
    };


    //Alipay
    private final int SDK_AUTH_FLAG = 1;
    /**
     * Created on the main thread together with the activity, so handleMessage runs there and can
     * show toasts and finish. Only messages with what equal to SDK_AUTH_FLAG are acted on.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    authResult.getResult();
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mActivity, "授权成功", Toast.LENGTH_SHORT).show();
                        String userId = authResult.getUserId();
                        // The Alipay user id is sent as way 3 and is used as openId by the
                        // withdraw screen.
                        EventBus.getDefault().post(new SelectBankEvent(3, userId));
                        finish();
                    } else {
                        Toast.makeText(mActivity, "授权失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    //Alipay
    public void aliAuth() {
        // Gets from the server the auth string that authV2 needs. On a network error nothing is
        // shown.
        AliPayService.me.AuthInfo(mActivity).execute(new HttpCallBack<CommonRet>() {

            @Override
            public void onSuccess(CommonRet commonRet) {
                // The reply's data field is passed unchanged as the auth info.
                final String authInfo = commonRet.getData();
                Runnable authRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 构造AuthTask 对象
                        AuthTask authTask = new AuthTask(mActivity);
                        // 调用授权接口，获取授权结果
                        Map<String, String> result = authTask.authV2(authInfo, true);

                        // The worker thread cannot touch the views, so the result goes to mHandler
                        // as a message tagged SDK_AUTH_FLAG.
                        Message msg = new Message();
                        msg.what = SDK_AUTH_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                // 在子线程中调用授权接口
                Thread authThread = new Thread(authRunnable);
                // authV2 waits for the Alipay result before returning, so it runs on its own
                // thread instead of the main thread.
                authThread.start();
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }
}
