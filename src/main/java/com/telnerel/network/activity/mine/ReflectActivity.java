/*
 * Withdrawal screen: it shows the balance passed in at launch, previews the amount that will
 * arrive after a fee as the user types, and takes the payout method from a SelectBankEvent sent
 * back by the selection screen. The chosen method is kept in the fields way, bankId and openId.
 * The event handler sets these fields and the submit task reads them. Pressing submit runs the
 * input checks in an AsyncTask and shows a toast for the first check that fails. Otherwise it
 * sends the withdrawal request, and on a 200 reply it posts ReloadWalletEvent and closes the
 * screen.
 */
package com.telnerel.network.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadWalletEvent;
import com.telnerel.network.event.SelectBankEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.service.UserService;
import com.telnerel.network.utils.Des;
import com.telnerel.network.utils.ToastUtil;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReflectActivity extends BaseBackActivity {

    @ViewById(R.id.reflect_bank_name)
    private TextView mReflectBankName;
    @ViewById(R.id.reflect_bank_no)
    private TextView mReflectBankNo;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.reflect_bank_select)
    private RelativeLayout mReflectBankSelect;
    @ViewById(R.id.reflect_bank_no_select)
    private TextView mReflectBankNoSelect;
    @ViewById(R.id.reflect_bank)
    private TextView mReflectBank;
    //金额
    @ViewById(R.id.reflect_input)
    private EditText mReflectInput;
    //可提现余额
    @ViewById(R.id.reflect_currency)
    private TextView mReflectCurrency;
    //到账
    @ViewById(R.id.reflect_rmb)
    private TextView mReflectRmb;
    @ViewById(R.id.reflect_wx_select)
    private LinearLayout mReflectWxSelect;
    @ViewById(R.id.reflect_name_input)
    private EditText mReflectNameInput;
    /**
     * Balance handed in by show(). It defaults to 0 when the extra is absent, and the all-amount
     * button copies it into the input.
     */
    private double money;
    /**
     * Payout method: 0 until an event arrives, then 1 for a bank card, 2 for WeChat or 3 for
     * Alipay, matching the texts the handler sets.
     */
    private int way = 0;
    /**
     * Id of the chosen card. 0 means no card, and submit rejects way 1 with NO_BANK while it is 0.
     */
    private int bankId = 0;
    /**
     * Account id for ways 2 and 3. It is cleared whenever a bank card is chosen.
     */
    private String openId = "";
    private Activity mActivity;

    public static void show(Context context, double money) {
        String[] keys = {"money"};
        // The key must match the one createView reads back with getDoubleExtra.
        ToActivityUtil.toNextActivity(context, ReflectActivity.class, keys, new Object[]{money});
    }

    @Override
    public void createView() {
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        // Registering here lets this screen receive the SelectBankEvent posted by the selection
        // screen it opens later.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_reflect);
        // With no "money" extra the balance shows as 0.0 and the all button fills in "0.0".
        money = getIntent().getDoubleExtra("money", 0);
        mActivity = this;
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("我要提现");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread, so it can change the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(SelectBankEvent event) {
        way = event.getWay();
        // Ways 2 and 3 first drop any card chosen earlier and show the text line that will say
        // which account was picked.
        if (way == 2 || way == 3) {
            bankId = 0;
            mReflectBank.setText("");
            mReflectBankName.setText("");
            mReflectBankNo.setText("");
            mReflectBankNoSelect.setVisibility(View.VISIBLE);
        }
        // Choosing a card clears the WeChat/Alipay id and name, hides the name row and the text
        // line, and fills the card block from the event.
        if (way == 1) {
            openId = "";
            mReflectNameInput.setText("");
            mReflectWxSelect.setVisibility(View.GONE);
            mReflectBankNoSelect.setVisibility(View.GONE);
            mReflectBankSelect.setVisibility(View.VISIBLE);
            mReflectBank.setText(event.getBank().getBankName());
            mReflectBankName.setText(event.getBank().getName());
            mReflectBankNo.setText(event.getBank().getCardNo());
            bankId = event.getBank().getId();
        } else if (way == 2) {
            // For WeChat and Alipay the name row is shown, but submit only requires a name for way
            // 2.
            openId = event.getOpenId();
            mReflectBankNoSelect.setText("已选择提现至微信");
            mReflectWxSelect.setVisibility(View.VISIBLE);
        } else if (way == 3) {
            openId = event.getOpenId();
            mReflectBankNoSelect.setText("已选择提现至支付宝");
            mReflectWxSelect.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initView() {
        mReflectCurrency.setText("可提现余额：￥" + money);
        mReflectInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputTxt = s.toString();
                // A leading dot such as ".5" becomes "0.5" so it parses as a number.
                if (inputTxt.startsWith(".")) {
                    inputTxt = "0" + inputTxt;
                }
                if (!StringUtils.isBlank(inputTxt)) {
                    double inputMoney = Double.parseDouble(inputTxt);
                    // The fee is 0.1% of the input with a floor of 0.1. For example, 50 gives f =
                    // 0.05, so the fee is 0.1 and 49.90 is shown. An input of 0.05 shows -0.05.
                    double f = inputMoney * 0.001;
                    double poundage;
                    if (f < 0.1) {
                        poundage = 0.1;
                    } else {
                        poundage = f;
                    }
                    // Formats to two decimals, so 500 gives a fee of 0.5 and shows 499.50.
                    DecimalFormat df = new DecimalFormat("0.00");
                    //设置保留位数
                    mReflectRmb.setText("到账金额：￥" + df.format(inputMoney - poundage));
                } else {
                    mReflectRmb.setText("到账金额：￥0.00");
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.reflect_bank_select)
    private void bankSelectClick() {
        SelectBankActivity.show(mContext);
    }

    @OnClick(R.id.reflect_all)
    private void reflectAllClick() {
        // Setting the text fires the watcher above, so the arrival line is recalculated as well. A
        // balance of 12.5 fills in "12.5".
        mReflectInput.setText(String.valueOf(money));
    }

    @OnClick(R.id.reflect_btn)
    private void reflectBtnClick() {
        String name = mReflectNameInput.getText().toString();
        String money = mReflectInput.getText().toString();
        // The local money here is the typed text, not the balance field it shadows.
        new submitAsyncTask().execute(name, money);
    }

    private class submitAsyncTask extends AsyncTask<String, Void, String> {
        String name;
        String money;

        /**
         * Returns a code for the first failing check, tested in this order: no method, no card for
         * way 1, no name for way 2, blank amount, unparseable amount, zero, below 1. It returns
         * null when every check passes. For example, "0.5" passes parsing and is not zero, so it
         * gives LOW_MONEY.
         */
        @Override
        protected String doInBackground(String... params) {
            this.name = params[0];
            this.money = params[1];
            if (way == 0) {
                return "NO_WAY";
            }
            if (way == 1 && bankId == 0) {
                return "NO_BANK";
            }
            if (way == 2 && StringUtils.isBlank(name)) {
                return "NO_NAME";
            }
            if (StringUtils.isBlank(money)) {
                return "NO_MONEY";
            }
            double amount;
            try {
                amount = Double.parseDouble(money);
            } catch (NumberFormatException e) {
                return "ERROR_MONEY";
            }
            // Zero is tested before the minimum, so "0" reports ERROR_MONEY rather than LOW_MONEY.
            if (amount == 0) {
                return "ERROR_MONEY";
            }
            if (amount < 1) {
                return "LOW_MONEY";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-blank result means a check failed, so any waiting indicator is closed before
            // the toast appears.
            if (!StringUtils.isBlank(result)) {
                WaitingUtils.cancel();
            }
            if (StringUtils.isEquals("NO_WAY", result)) {
                Toast.makeText(mActivity, "请选择提现方式！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_BANK", result)) {
                Toast.makeText(mActivity, "请选择银行卡！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_NAME", result)) {
                Toast.makeText(mActivity, "请输入真实姓名！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_MONEY", result)) {
                Toast.makeText(mActivity, "请输入提现金额！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("ERROR_MONEY", result)) {
                Toast.makeText(mActivity, "输入提现金额有误！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("LOW_MONEY", result)) {
                Toast.makeText(mActivity, "提现金额不能少于1元！", Toast.LENGTH_SHORT).show();
            } else {
                // Only a null result reaches this branch, so the amount string is known to parse.
                doReflect(name, money);
            }
        }
    }

    private void doReflect(String name, String money) {
        // The user id is sent in encrypted form, not as plain text.
        String encode = Des.pwdEncrypt(String.valueOf(App.userId));
        // Double.valueOf cannot fail here because doInBackground already parsed the same string.
        UserService.me.reflect(mActivity, encode, Double.valueOf(money), bankId, way, openId, name).execute(new HttpCallBack<CommonRet>() {

            @Override
            public void onError(Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(CommonRet commonRet) {
                if (commonRet.getCode() == 200) {
                    Toast.makeText(mActivity, "提现申请已提交，请耐心等待！", Toast.LENGTH_SHORT).show();
                    // Tells any wallet subscriber to reload its balance before this screen closes.
                    EventBus.getDefault().post(new ReloadWalletEvent());
                    finish();
                } else {
                    // For any code other than 200, the server's own message is shown and the
                    // screen stays open.
                    ToastUtil.longToast(mActivity, commonRet.getMsg());
                }
            }
        });
    }
}
