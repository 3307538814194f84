/*
 * Binds a phone number to the signed-in user in two steps: request an SMS code for the typed
 * number, then submit the number and code for the current user id. A successful send disables the
 * send button and runs a 60-second countdown before it can be used again. The bind button is
 * disabled, blank fields are checked in an AsyncTask, and only then does doLogin send the request.
 * On success a ReloadStudentEvent is posted, and the launch type decides whether the screen just
 * closes or opens the main screen.
 */
package com.telnerel.network.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.telnerel.network.event.ReloadStudentEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.service.StudentsService;
import com.telnerel.network.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class BindPhoneActivity extends BaseBackActivity {

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.leftClickLayout)
    private LinearLayout mLeftClickLayout;
    @ViewById(R.id.bind_phone_phone)
    private EditText mBindPhonePhone;
    @ViewById(R.id.bind_phone_code)
    private EditText mBindPhoneCode;
    @ViewById(R.id.bind_phone_send)
    private TextView mBindPhoneSend;
    @ViewById(R.id.bind_phone_do)
    private Button mBindPhoneDo;
    @ViewById(R.id.bind_tips)
    private TextView mBindTips;

    private Activity mActivity;
    /**
     * Launch mode read from the "type" extra: 0 closes the screen after binding, any other value
     * opens the main screen, and 1 also shows the extra tips.
     */
    private int type = 0;

    /**
     * The value is stored under the key "type", which createView reads back with a default of 0.
     */
    public static void show(Context mContext, int type) {
        String[] keys = {"type"};
        ToActivityUtil.toNextActivity(mContext, BindPhoneActivity.class, keys, new Object[]{type});
    }

    @Override
    protected void initHeader() {
        // Does not call super.initHeader(); it sets the title itself and hides the left header
        // area.
        mTextTitle.setText("绑定手机");
        mLeftClickLayout.setVisibility(View.GONE);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_bind_phone);
        mActivity = this;
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    public void initView() {
        if (type == 1) {
            mBindTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {

    }

    // 发送验证码
    @OnClick(R.id.bind_phone_send)
    private void bindPhoneSendClick() {
        String tel = mBindPhonePhone.getText().toString();
        // Only a blank check is done before the request is sent; the number's format is not
        // validated here.
        if (StringUtils.isBlank(tel)) {
            Toast.makeText(mActivity, "请先输入手机号！", Toast.LENGTH_LONG).show();
        } else {
            // On a network error the button stays enabled and a network error message is
            // shown.
            CommonService.me.sendMsg(mActivity, tel, 2).execute(new HttpCallBack<CommonRet>() {
                @Override
                public void onError(Exception exception) {
                    Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(CommonRet result) {
                    // Only code 200 starts the countdown; any other code shows the server message
                    // and leaves the button enabled for another try.
                    if (result.getCode() == 200) {
                        mBindPhoneSend.setTextColor(getResources().getColor(R.color.text_color_gray));
                        mBindPhoneSend.setEnabled(false);
                        // The timer runs for 60000 ms with a tick each 1000 ms, and the button
                        // stays disabled until onFinish restores its text, colour and enabled
                        // state.
                        new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // The label shows whole seconds left; for example, with 45300 ms
                                // left, 45300 / 1000 = 45 and 45 % 60 = 45, giving "45秒后重新获取".
                                final long i = (millisUntilFinished / 1000) % 60;
                                mBindPhoneSend.setText(i + "秒后重新获取");
                            }

                            @Override
                            public void onFinish() {
                                mBindPhoneSend.setText("获取验证码");
                                mBindPhoneSend.setTextColor(getResources().getColor(R.color.indexTextColor));
                                mBindPhoneSend.setEnabled(true);
                            }
                        }.start();
                    } else {
                        ToastUtil.longToast(mContext, result.getMsg());
                    }
                }
            });
        }
    }

    // 绑定
    @OnClick(R.id.bind_phone_do)
    private void bindPhoneDoClick() {
        String tel = mBindPhonePhone.getText().toString();
        String code = mBindPhoneCode.getText().toString();
        // The button is disabled before validation; it is re-enabled in onPostExecute if
        // validation fails, or by doLogin's callbacks once the request ends.
        mBindPhoneDo.setEnabled(false);
        submitAsyncTask submitTask = new submitAsyncTask();
        // The argument order matters: doInBackground reads params[0] as the phone number and
        // params[1] as the code.
        submitTask.execute(tel, code);
    }

    /**
     * Sends the bind request for the user id held in App.USER_INFO. Both callbacks re-enable the
     * bind button and cancel the waiting indicator.
     */
    public void doLogin(String tel, String code) {
        StudentsService.me.bindPhone(mActivity, App.USER_INFO.getData().getId(), tel, code).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception exception) {
                mBindPhoneDo.setEnabled(true);
                WaitingUtils.cancel();
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(CommonRet result) {
                mBindPhoneDo.setEnabled(true);
                WaitingUtils.cancel();
                if (result.getCode() == 200) {
                    //发送EventBus广播
                    EventBus.getDefault().post(new ReloadStudentEvent());
                    if (type == 0) {
                        Toast.makeText(mActivity, "绑定成功！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(mActivity, "绑定成功，正在为你跳转到首页！", Toast.LENGTH_SHORT).show();
                        // For a non-zero type the main screen is opened, but this activity is not
                        // finished here.
                        MainActivity.show(mContext);
                    }
                } else {
                    ToastUtil.longToast(mContext, result.getMsg());
                }
            }
        });
    }

    /**
     * Runs the blank checks and returns "NO_MOBILE", "NO_CODE" or null. It keeps the inputs in
     * fields so that onPostExecute can pass them on to doLogin.
     */
    private class submitAsyncTask extends AsyncTask<String, Void, String> {

        String mobile;
        String code;

        @Override
        protected String doInBackground(String... params) {
            mobile = params[0];
            code = params[1];
            // The phone number is checked first, so if both fields are blank only the phone
            // message appears.
            if (StringUtils.isBlank(mobile)) {
                return "NO_MOBILE";
            }
            if (StringUtils.isBlank(code)) {
                return "NO_CODE";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-blank result means validation failed, so the button and indicator are
            // restored. A null result falls through to doLogin, which restores them itself.
            if (!StringUtils.isBlank(result)) {
                mBindPhoneDo.setEnabled(true);
                WaitingUtils.cancel();
            }
            if (StringUtils.isEquals("NO_MOBILE", result)) {
                Toast.makeText(mActivity, "请输入手机号！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_CODE", result)) {
                Toast.makeText(mActivity, "请输入验证码！", Toast.LENGTH_SHORT).show();
            } else {
                doLogin(mobile, code);
            }
        }
    }

}
