/*
 * Lets the user withdraw commission. It shows the withdrawable balance handed in by show and
 * previews the amount received as an amount is typed. The payout method arrives as a
 * SelectBankEvent on the EventBus, which stays subscribed from createView until onDestroy. A
 * submit click sets submitting and runs submitAsyncTask to check the method, name and amount; when
 * every check passes, doReflect sends the request through UserV2Service. A 200 reply posts
 * ReloadBursaryEvent and closes the screen, while every failure path clears submitting so the user
 * can try again.
 */
package com.telnerel.network.activity.mine.promote;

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
import com.telnerel.network.activity.mine.SelectBankActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.app.Constant;
import com.telnerel.network.event.ReloadBursaryEvent;
import com.telnerel.network.event.SelectBankEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.Des;
import com.telnerel.network.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BursaryReflectActivity extends BaseBackActivity {
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.reflect_input)
    private EditText mReflectInput;
    @ViewById(R.id.reflect_currency)
    private TextView mReflectCurrency;
    @ViewById(R.id.reflect_rmb)
    private TextView mReflectRmb;
    @ViewById(R.id.reflect_name_input)
    private EditText mReflectNameInput;
    @ViewById(R.id.reflect_bank_no_select)
    private TextView mReflectBankNoSelect;
    @ViewById(R.id.reflect_bank_select)
    private RelativeLayout mReflectBankSelect;
    @ViewById(R.id.reflect_wx_select)
    private LinearLayout mReflectWxSelect;
    @ViewById(R.id.reflect_bank)
    private TextView mReflectBank;
    @ViewById(R.id.reflect_bank_name)
    private TextView mReflectBankName;
    @ViewById(R.id.reflect_bank_no)
    private TextView mReflectBankNo;

    private Activity mActivity;
    private double money;                  // 当前可提现金额
    private int way = 0;                   // 提现方式 0:未设置、1:银行卡、 2:微信、 3:支付宝
    private int bankId = 0;               // 如果选择银行卡，则银行卡ID有用
    private String openId = "";           // 如果选择支付宝、微信，则openId有用
    private boolean submitting = false;

    /**
     * The balance goes in under the key "money", and createView reads it back with getDoubleExtra,
     * so the key must match on both sides; a missing extra gives a balance of 0.
     */
    public static void show(Context mContext, double money) {
        String[] key = {"money"};
        ToActivityUtil.toNextActivity(mContext, BursaryReflectActivity.class, key, new Object[]{money});
    }

    @Override
    public void createView() {
        // The payout method only comes back through SelectBankEvent, so the subscription must be
        // live before the user opens the selection screen; the check avoids registering the same
        // instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_bursary_reflect);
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
        // Unregistering here keeps the bus from holding and calling into a destroyed activity.
        if (EventBus.getDefault().isRegistered(BursaryReflectActivity.this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread because it changes views. Way 1 shows the card's bank, holder and
     * number and keeps its id for the request. Ways 2 and 3 keep the openId, clear the card text
     * and show a line naming the chosen account type. Any other value is stored in way but leaves
     * the views unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(SelectBankEvent event) {
        way = event.getWay();
        if (way == 1) {
            mReflectBankNoSelect.setVisibility(View.GONE);
            mReflectBankSelect.setVisibility(View.VISIBLE);
            mReflectWxSelect.setVisibility(View.GONE);
            mReflectBank.setText(event.getBank().getBankName());
            mReflectBankName.setText(event.getBank().getName());
            mReflectBankNo.setText(event.getBank().getCardNo());
            bankId = event.getBank().getId();
        } else if (way == 2) {
            openId = event.getOpenId();
            mReflectBankNoSelect.setText("已选择提现至微信");
            mReflectBankNoSelect.setVisibility(View.VISIBLE);
            mReflectBank.setText("");
            mReflectBankName.setText("");
            mReflectBankNo.setText("");
            mReflectWxSelect.setVisibility(View.VISIBLE);
        } else if (way == 3) {
            openId = event.getOpenId();
            mReflectBankNoSelect.setText("已选择提现至支付宝");
            mReflectBankNoSelect.setVisibility(View.VISIBLE);
            mReflectBank.setText("");
            mReflectBankName.setText("");
            mReflectBankNo.setText("");
            mReflectWxSelect.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initView() {
        mReflectCurrency.setText("可提现余额：￥" + Constant.TwoDecimal.format(money));

        // Only afterTextChanged does work; the preview is recomputed from the whole text on every
        // edit.
        mReflectInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String inputMoney = editable.toString();
                if (!StringUtils.isBlank(inputMoney)) {
                    double inputMoneyDou;
                    try {
                        inputMoneyDou = Double.parseDouble(inputMoney);
                    } catch (NumberFormatException e) {
                        mReflectRmb.setText("到账金额：￥0.00");
                        return;
                    }
                    // 手续费千分之一，最低0.1元
                    double tax = inputMoneyDou * 0.001;
                    // Worked example: typing 50 gives a fee of 0.05, raised to the 0.1 minimum,
                    // for a difference of 49.9; typing 500 gives a fee of 0.5 and a difference of
                    // 499.5. This is only a preview, because doReflect sends the typed amount, not
                    // this net figure.
                    if (tax < 0.1) {
                        tax = 0.1;
                    }
                    mReflectRmb.setText("到账金额：￥" + Constant.TwoDecimal.format(inputMoneyDou - tax));
                } else {
                    mReflectRmb.setText("到账金额：￥0.00");
                }
            }
        });
    }

    @Override
    public void initData() {
    }

    /**
     * 选择提现方式
     */
    @OnClick({R.id.reflect_bank_no_select})
    private void bankSelectClick() {
        SelectBankActivity.show(mContext);
    }

    /**
     * 全部提现
     */
    @OnClick({R.id.reflect_all})
    private void reflectAllClick() {
        // Filling the input also fires the TextWatcher, so the fee preview updates at once; a zero
        // or negative balance only shows a toast.
        if (Double.valueOf(money) > 0) {
            mReflectInput.setText(String.valueOf(money));
        } else {
            Toast.makeText(mActivity, "收益不足，无法提现！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 提交按钮点击事件
     */
    @OnClick({R.id.reflect_btn})
    private void reflectBtnClick() {
        // Blocks repeat taps while a submission is in flight. The flag is cleared by a validation
        // failure, a network error or a non-200 reply. It is not cleared on success, because the
        // screen then finishes.
        if (submitting) {
            return;
        }
        submitting = true;
        String name = mReflectNameInput.getText().toString();
        // This local holds the typed text and shadows the balance field of the same name.
        String money = mReflectInput.getText().toString();
        new submitAsyncTask().execute(name, money);
    }

    /**
     * 提交参数判断
     */
    private class submitAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Kept on the task so that onPostExecute can pass the same inputs to doReflect on the main
         * thread.
         */
        String name, money;

        /**
         * The checks run in order and stop at the first failure, returning a code that
         * onPostExecute turns into a toast; null means every check passed. For example, with no
         * method chosen "NO_WAY" wins even if the amount is blank. A real name is required only
         * for way 2. For the amount, "abc" and "0" give ERROR_MONEY, "0.5" gives LOW_MONEY, and
         * "1" passes.
         */
        @Override
        protected String doInBackground(String... strings) {
            name = strings[0];
            money = strings[1];
            if (way == 0) {
                return "NO_WAY";
            } else if (way == 1 && bankId == 0) {
                return "NO_BANK";
            } else if (way == 2 && StringUtils.isBlank(name)) {
                return "NO_NAME";
            } else if (StringUtils.isBlank(money)) {
                return "NO_MONEY";
            }
            double amount;
            try {
                amount = Double.parseDouble(money);
            } catch (NumberFormatException e) {
                return "ERROR_MONEY";
            }
            if (amount == 0) {
                return "ERROR_MONEY";
            } else if (amount < 1) {
                return "LOW_MONEY";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Only a returned code releases the lock here; when validation passes, submitting
            // stays set until doReflect's callback answers.
            if (!StringUtils.isBlank(s)) {
                submitting = false;
                WaitingUtils.cancel();
            }
            if (StringUtils.isEquals("NO_WAY", s)) {
                Toast.makeText(mActivity, "请选择提现方式！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_BANK", s)) {
                Toast.makeText(mActivity, "请选择银行卡！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_NAME", s)) {
                Toast.makeText(mActivity, "请输入真实姓名！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_MONEY", s)) {
                Toast.makeText(mActivity, "请输入提现金额！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("ERROR_MONEY", s)) {
                Toast.makeText(mActivity, "输入提现金额有误！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("LOW_MONEY", s)) {
                Toast.makeText(mActivity, "提现金额不能少于1元！", Toast.LENGTH_SHORT).show();
            } else {
                doReflect(name, money);
            }
        }
    }

    /**
     * 发送提现申请
     **/
    private void doReflect(String userName, String money) {
        // The user id is passed through Des.pwdEncrypt before sending. The amount is parsed again
        // from the already validated text, and bankId, way and openId are all sent whatever method
        // was chosen.
        String userId = Des.pwdEncrypt(String.valueOf(App.userId));
        UserV2Service.me.bursaryReflect(mActivity, userId, Double.valueOf(money), bankId, way, openId, userName).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception e) {
                submitting = false;
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(CommonRet ret) {
                // On a 200 code, the ReloadBursaryEvent lets any subscriber refresh its balance
                // before this screen closes; other codes show the server's message and reopen
                // submission.
                if (ret.getCode() == 200) {
                    Toast.makeText(mActivity, "提现申请已提交，请耐心等待！", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new ReloadBursaryEvent());
                    finish();
                } else {
                    submitting = false;
                    ToastUtil.longToast(mActivity, ret.getMsg());
                }
            }
        });
    }
}
