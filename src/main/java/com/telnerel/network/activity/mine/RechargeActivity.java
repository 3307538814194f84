/*
 * Runs the coin recharge screen: it shows the wallet balance, a grid of preset tiers and a custom
 * amount box, and starts a paid order through WeChat or Alipay. initData starts a chain of
 * requests (wallet, first-recharge flag, discount switches, tier list, tips text), and each step
 * calls the next from both its success and error callbacks, so a failed step does not stop the
 * chain. The grid, the text box and rechargeClick share select, selectPosition and isCustom to
 * track which input is active. rechargeClick turns that choice into rmbMoney and opens a pay-type
 * dialog. getOrder then creates a server order and passes the returned data to the Alipay or
 * WeChat path.
 */
package com.telnerel.network.activity.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.telnerel.baselibrary.base.AppManager;
import com.telnerel.baselibrary.dialog.AlertDialog;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.recyclerview.LinearLayoutItemDecoration;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.activity.pay.PayResponse;
import com.telnerel.network.activity.pay.PayResult;
import com.telnerel.network.activity.pay.WxOrderInfo;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadWalletEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.ConfigModel;
import com.telnerel.network.model.GroupConfigModel;
import com.telnerel.network.model.WalletModel;
import com.telnerel.network.service.AliPayService;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.service.UserService;
import com.telnerel.network.service.WxPayService;
import com.telnerel.network.utils.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：充值学币页面
 */
public class RechargeActivity extends BaseBackActivity {

    /**
     * Opens this screen through ToActivityUtil.toNextActivity, passing the caller's context and
     * this class.
     */
    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, RechargeActivity.class);
    }

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    private Activity mActivity;

    @ViewById(R.id.recharge_recycler_view)
    private RecyclerView mRecyclerView;
    private mBaseQuickAdapter mAdapter;
    private List<GroupConfigModel.DataBean> mList;
    /**
     * In tier mode this holds the tier's name, which the grid displays multiplied by 10; in custom
     * mode rechargeClick fills it with the typed coin count. An empty string means nothing is
     * chosen yet.
     */
    private String select = "";
    /**
     * Read only when isCustom is false. Typing in the custom box resets it to 0.
     */
    private int selectPosition = 0;//item的下标
    @ViewById(R.id.custom_currency)
    private EditText mCustomCurrency;//自定义充值价格
    @ViewById(R.id.recharge)
    private Button mRecharge;//充值按钮
    @ViewById(R.id.recharge_currency)
    private TextView mRechargeCurrency;//现有学币
    @ViewById(R.id.recharge_tips)
    private TextView mRechargeTips;//充值规则
    /**
     * These flags start false and are filled only by initIsFirstTime and initGroupConfig1. If
     * those requests fail, the flags stay false and full price is charged.
     */
    private boolean isFirstTime = false;//是否首充
    private boolean isOpenDiscount = false;//是否开启优惠活动配置
    private boolean isOpenFirstDiscount = false;//是否开启首冲优惠
    private boolean isCustom = false;//是否自定义充值
    /**
     * Computed by rechargeClick before the pay dialog opens, then sent to the server by getOrder.
     */
    private double rmbMoney = 0;//实付金额
    /**
     * Stays 0 when the wallet response has no fr object, so the screen then shows 0.
     */
    private double balance = 0;//现有学币
    private IWXAPI api;
    /**
     * Tags the message that the Alipay thread sends back to mHandler.
     */
    private final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj is the result map that PayTask.payV2 returned in payV2's worker
                    // thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为"9000"则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        PayResponse response = new Gson().fromJson(resultInfo, PayResponse.class);
                        // Tells subscribers to reload the wallet, then closes this screen through
                        // AppManager.
                        EventBus.getDefault().post(new ReloadWalletEvent());
                        AppManager.getAppManager().finishActivity(RechargeActivity.class);

                    } else {
                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void createView() {
        setContentView(R.layout.activity_recharge);
        mActivity = this;
        mList = new ArrayList<>();
        // The WeChat API object is registered here so that wxPay can send PayReq objects through
        // it later.
        api = WXAPIFactory.createWXAPI(mActivity, App.AppID);
        api.registerApp(App.AppID);
    }


    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("充值学币");
    }

    @Override
    public void initView() {
        // Lays the tiers out in three vertical columns.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRecyclerView.addItemDecoration(new LinearLayoutItemDecoration(mActivity, 1, R.drawable.white_height_divider));
        mRecyclerView.addItemDecoration(new LinearLayoutItemDecoration(mActivity, 0, R.drawable.white_height_divider));
        // The adapter is built over mList, which rechargeClick also reads for tier names and
        // rates.
        mRecyclerView.setAdapter(mAdapter = new mBaseQuickAdapter());

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a tier leaves custom mode. The redraw makes convert highlight only the
                // items whose name equals the new select.
                isCustom = false;
                select = mList.get(position).getName();
                selectPosition = position;
                mAdapter.notifyDataSetChanged();
            }
        });

        mCustomCurrency.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including clearing the box, switches to custom mode and drops the tier
                // highlight. With an empty box, rechargeClick then finds select empty and shows
                // the "choose first" toast.
                isCustom = true;
                select = "";
                selectPosition = 0;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initData() {
        // First link of the loading chain. Both callbacks call initIsFirstTime, so the later
        // config requests run even if the wallet request fails.
        UserService.me.mineWallet(mActivity, App.userId).execute(new HttpCallBack<WalletModel>() {

            @Override
            public void onError(Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                initIsFirstTime();
            }

            @Override
            public void onSuccess(WalletModel ret) {
                initIsFirstTime();
                if (ret.getCode() == 200) {
                    if (ret.getData().getFr() != null) {
                        balance = ret.getData().getFr().getBalance();
                    }
                    // The pattern "###" prints the balance without decimals, so 125.6 becomes
                    // "126".
                    DecimalFormat decimalFormat = new DecimalFormat("###");
                    mRechargeCurrency.setText(decimalFormat.format(balance));
                } else
                    ToastUtil.longToast(mActivity, ret.getMsg());
            }
        });
    }

    /**
     * 首次充值标识
     */
    public void initIsFirstTime() {
        UserService.me.isFirstTimeRecharge(mActivity, App.userId).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onSuccess(CommonRet ret) {
                // Called before the response code is checked, so the chain goes on whatever this
                // request returns.
                initGroupConfig1();
                // Boolean.valueOf gives true only for the text "true" (any letter case). Any other
                // data leaves isFirstTime false.
                if (ret.getCode() == 200)
                    isFirstTime = Boolean.valueOf(ret.getData());
                else
                    ToastUtil.longToast(mActivity, ret.getMsg());
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                initGroupConfig1();
            }
        });
    }

    /**
     * 优惠活动配置
     */
    public void initGroupConfig1() {
        // Group 5 holds the discount switches. Type 10 is the general discount and type 11 is the
        // first-recharge discount; other types are ignored.
        CommonService.me.getGroupConfig(mActivity, 5).execute(new HttpCallBack<GroupConfigModel>() {
            @Override
            public void onSuccess(GroupConfigModel ret) {
                initGroupConfig2();
                if (ret.getCode() == 200) {
                    for (GroupConfigModel.DataBean bean : ret.getData()) {
                        if (bean.getType() == 10) {
                            isOpenDiscount = Boolean.valueOf(bean.getValue());
                        } else if (bean.getType() == 11) {
                            isOpenFirstDiscount = Boolean.valueOf(bean.getValue());
                        }
                    }
                } else
                    ToastUtil.longToast(mActivity, ret.getMsg());
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                initGroupConfig2();
            }
        });
    }

    /**
     * 充值档位配置
     */
    public void initGroupConfig2() {
        // Group 6 supplies the tiers. Each item's name is a base amount and its value is the price
        // multiplier used when a discount is active.
        CommonService.me.getGroupConfig(mActivity, 6).execute(new HttpCallBack<GroupConfigModel>() {
            @Override
            public void onSuccess(GroupConfigModel ret) {
                initConfig();
                if (ret.getCode() == 200) {
                    // Clearing first keeps a repeated load from adding duplicate tiers.
                    mList.clear();
                    mAdapter.addData(ret.getData());
                } else
                    ToastUtil.longToast(mActivity, ret.getMsg());
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                initConfig();
            }
        });
    }

    /**
     * 获取充值描述
     */
    public void initConfig() {
        // Config 21 holds HTML text for the tips area, rendered with Html.fromHtml.
        CommonService.me.getConfig(mActivity, 21).execute(new HttpCallBack<ConfigModel>() {
            @Override
            public void onSuccess(ConfigModel ret) {
                if (ret.getCode() == 200) {
                    mRechargeTips.setText(Html.fromHtml(ret.getData().getValue()));
                } else
                    ToastUtil.longToast(mActivity, ret.getMsg());
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
            }
        });
    }

    @OnClick(R.id.recharge)
    private void rechargeClick() {
        // A custom amount is used only in custom mode with a non-empty box, and it must be a
        // multiple of 10. For example, 150 passes and 155 is rejected with a toast.
        if (isCustom && !"".equals(mCustomCurrency.getText().toString())) {
            select = mCustomCurrency.getText().toString();
            if (Integer.valueOf(select) % 10 != 0) {
                Toast.makeText(mActivity, "请输入10的倍数！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Empty here means neither a tier nor a custom amount was given.
        if (select.equals("")) {
            Toast.makeText(mActivity, "请先选择充值数目或自定义输入！", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("rechargeClick", isCustom + "  " + isOpenDiscount + "  " + isOpenFirstDiscount + "  " + isFirstTime);
            if (isCustom) {
                // A discount applies when the general discount is on, or when the first-recharge
                // discount is on and this is the user's first recharge. For custom amounts, the
                // loop walks mList in order and keeps the rate of the last tier whose name×10 is
                // at or below the amount, stopping at the first tier above it. With tiers 10
                // (0.95) and 50 (0.9), 300 coins gets rate 0.95, so the price is 30×0.95 = 28.5.
                // An amount of 50 stops at once, falls back to 0.98 and costs 4.9.
                if (isOpenDiscount || (isOpenFirstDiscount && isFirstTime)) {//打开优惠活动配置
                    String rate = "";
                    for (GroupConfigModel.DataBean bean : mList) {
                        if (Integer.parseInt(select) >= (Integer.parseInt(bean.getName()) * 10)) {
                            rate = bean.getValue();
                        } else if (Integer.parseInt(select) < (Integer.parseInt(bean.getName()) * 10)) {
                            break;
                        }
                    }
                    if ("".equals(rate)) {
                        rate = "0.98";
                    }
                    rmbMoney = (Double.parseDouble(select) / 10) * Double.parseDouble(rate);
                } else
                    rmbMoney = Double.parseDouble(select) / 10;
            } else {
                if (isOpenDiscount || (isOpenFirstDiscount && isFirstTime)) {
                    // For a tier, the name times the rate gives the price: name 50 with value 0.9
                    // costs 45.0, and 50.0 without a discount.
                    rmbMoney = Double.parseDouble(mList.get(selectPosition).getName()) * Double.parseDouble(mList.get(selectPosition).getValue());
                } else
                    rmbMoney = Double.parseDouble(mList.get(selectPosition).getName());
            }
            // Opens a bottom-anchored dialog at full width and height. Its two pay buttons call
            // getOrder with type 1 (WeChat) or 2 (Alipay).
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.layout.dialog_select_paytype).gravity(true, Gravity.BOTTOM);
            builder.fullHeight();
            builder.fullWidth();
            final AlertDialog dialog = builder.show();

            dialog.setOnClickListener(R.id.wx_pay, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getOrder(1);//微信
                }
            });
            dialog.setOnClickListener(R.id.zfb_pay, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getOrder(2);//支付宝
                }
            });
            dialog.setOnClickListener(R.id.dialog_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * 获取订单号
     *
     * @param type 支付方式 1微信，2支付宝
     */
    public void getOrder(final int type) {
        // Custom select already holds coins, while a tier name is multiplied by 10 to match the
        // grid. For example, tier "50" becomes 500 coins.
        int Amount;//充值学币数
        if (isCustom) {
            Amount = Integer.valueOf(select);
        } else {
            Amount = Integer.valueOf(select) * 10;
        }
        // Sends the coin count together with the rmbMoney that rechargeClick computed. The
        // response data is passed as the order number to the chosen pay path, and any type other
        // than 1 or 2 only shows a toast.
        UserService.me.recharge(mActivity, App.userId, Amount, rmbMoney).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onSuccess(CommonRet ret) {
                if (ret.getCode() == 200) {
                    if (type == 2) {
                        payV2(ret.getData());
                    } else if (type == 1) {
                        wxPay(ret.getData());
                    } else {
                        Toast.makeText(mActivity, "支付方式有误", Toast.LENGTH_SHORT).show();
                    }
                } else
                    ToastUtil.longToast(mActivity, ret.getMsg());
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 支付宝支付业务
     *
     * @param OrderNumber 订单号
     */
    public void payV2(String OrderNumber) {
        // Fetches the Alipay order string for this order number from the server before starting
        // the SDK.
        AliPayService.me.OrderInfo(mActivity, OrderNumber).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onSuccess(CommonRet ret) {
                final String orderInfo = ret.getData();
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on its own
                        // thread instead of the main thread.
                        PayTask alipay = new PayTask(RechargeActivity.this.mActivity);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Log.i("msp", result.toString());

                        // Hands the result map to mHandler, which shows the outcome and refreshes
                        // the wallet on the main thread.
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        });
    }

    /**
     * 微信支付
     *
     * @param OrderNum 订单号
     */
    public void wxPay(final String OrderNum) {
        try {
            // The server returns the WeChat prepay fields, which are copied one by one into the
            // PayReq.
            WxPayService.me.getprepayid(mActivity, OrderNum).execute(new HttpCallBack<WxOrderInfo>() {
                @Override
                public void onError(Exception e) {
                    Toast.makeText(mActivity, "服务器请求错误", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(WxOrderInfo ret) {
                    PayReq request = new PayReq();
                    request.appId = ret.getData().getAppid();
                    request.partnerId = ret.getData().getPartnerid();
                    request.prepayId = ret.getData().getPrepayid();
                    request.nonceStr = ret.getData().getNoncestr();
                    request.timeStamp = ret.getData().getTimestamp();
                    request.packageValue = ret.getData().getPackagestr();
                    request.sign = ret.getData().getSign();
                    // The order number goes in extData so that it comes back with WeChat's payment
                    // response.
                    request.extData = OrderNum;
                    // Sent through the api object registered in createView.
                    api.sendReq(request);
                }
            });
        } catch (Exception e) {
            Toast.makeText(mActivity, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @OnClick(R.id.recharge_treaty)
    private void rechargeTreatyClick() {
        // Opens the recharge rules page, built from BaseService.BaseUrl with type=5, in the app's
        // web view.
        UIHelper.showWebView(mActivity, BaseService.BaseUrl + "treaty?type=5");//充值规则
    }


    /**
     * Each cell shows a tier's coin count (name×10) and its price. Items are matched to the
     * selection by name, so every tier whose name equals select is highlighted.
     */
    private class mBaseQuickAdapter extends BaseQuickAdapter<GroupConfigModel.DataBean, BaseViewHolder> {

        public mBaseQuickAdapter() {
            super(R.layout.item_currency, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, GroupConfigModel.DataBean item) {

            // In custom mode, select is usually empty or a coin count, so normally no tier matches
            // while the user types.
            if (item.getName().equals(select)) {
                helper.setTextColor(R.id.item_currency, getResources().getColor(R.color.white));
                helper.setTextColor(R.id.item_currency_tv, getResources().getColor(R.color.white));
                helper.setTextColor(R.id.item_currency_rmb, getResources().getColor(R.color.white));
                helper.setBackgroundRes(R.id.item_currency_ll, R.drawable.orange_small_btn_radio_bg);
            } else {
                helper.setTextColor(R.id.item_currency, getResources().getColor(R.color.text_color_orange));
                helper.setTextColor(R.id.item_currency_tv, getResources().getColor(R.color.text_color_orange));
                helper.setTextColor(R.id.item_currency_rmb, getResources().getColor(R.color.text_color_orange));
                helper.setBackgroundRes(R.id.item_currency_ll, R.drawable.orange_border_white_bg);
            }
            helper.setText(R.id.item_currency, String.valueOf(Integer.valueOf(item.getName()) * 10));
            // The discount badge is hidden first and shown again only when a discount applies, so
            // a reused cell does not keep the previous tier's state.
            helper.setGone(R.id.item_currency_discount, false);
            DecimalFormat df = new DecimalFormat("#.00");
            if (isOpenDiscount || (isOpenFirstDiscount && isFirstTime)) {
                helper.setGone(R.id.item_currency_discount, true);
                // The price is rate × name with the "#.00" pattern: value 0.9 and name 50 show
                // "￥45.00". Without a discount, name 50 shows "￥50.00".
                helper.setText(R.id.item_currency_rmb, "￥" + df.format(Double.valueOf(item.getValue()) * Integer.valueOf(item.getName())));//实付金额
            } else {
                helper.setText(R.id.item_currency_rmb, "￥" + df.format(Integer.valueOf(item.getName())));//初始金额
            }
        }
    }

}
