/*
 * Binds a phone number to an account that signed in through a third-party login identified by
 * unionid, then logs the student in. The launching screen passes the profile fields through show,
 * createView reads them back from the Intent, and doLogin later sends them along with the phone
 * and SMS code. Tapping send requests a code and locks the send label for a 60-second countdown.
 * Tapping bind disables the button, shows a wait dialog and runs a small input check whose result
 * leads to either a toast or doLogin. A successful login writes the user into App statics and
 * SharedPreferences, registers the push alias and opens the main screen.
 */
package com.telnerel.network.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.util.SPUtils;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadStudentEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.Students;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.service.StudentsService;
import com.telnerel.network.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信登录绑定手机
 */

public class WxBindPhoneActivity extends BaseBackActivity {
    @ViewById(R.id.leftClickLayout)
    private LinearLayout mLeftClickLayout;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.bind_tips)
    private TextView mBindTips;
    /**
     * Set from the "type" extra, default 0; only the value 1 changes the screen, by showing the
     * bind tip in initView.
     */
    private int type = 0;
    @ViewById(R.id.bind_phone_phone)
    private EditText mBindPhonePhone;
    @ViewById(R.id.bind_phone_code)
    private EditText mBindPhoneCode;
    @ViewById(R.id.bind_phone_send)
    private TextView mBindPhoneSend;
    @ViewById(R.id.bind_phone_do)
    private Button mBindPhoneDo;
    //微信 open_id
    private String unionid;
    /**
     * name, avatar, location and gender are forwarded unchanged to bindPhoneAndLogin; each is null
     * when its extra was not supplied.
     */
    private String name;
    private String avatar;
    private String location;
    private String gender;
    /**
     * Assigned in createView and used as the context for toasts, requests and the wait dialog, so
     * no handler may run before createView.
     */
    private Activity mActivity;

    /**
     * Keys and values are paired by index, so both arrays must keep the same length and order, and
     * createView must read back the same keys.
     */
    public static void show(Context mContext, int type, String unionid, String name, String avatar, String location, String gender) {
        String[] str = {"type", "unionid", "name", "avatar", "location", "gender",};
        Object[] obj = {type, unionid, name, avatar, location, gender};
        ToActivityUtil.toNextActivity(mContext, WxBindPhoneActivity.class, str, obj);
    }

    @OnClick(R.id.bind_phone_send)
    private void bindPhoneSendClick() {//发送验证码
        String mobile = mBindPhonePhone.getText().toString();
        // A blank number stops here, before any request is made.
        if (StringUtils.isBlank(mobile)) {
            Toast.makeText(mActivity, "请先输入手机号！", Toast.LENGTH_LONG).show();
        } else {
            CommonService.me.sendMsg(mActivity, mobile, 2).execute(new HttpCallBack<CommonRet>() {
                @Override
                public void onSuccess(CommonRet msgRet) {
                    // Only code 200 starts the countdown; any other code shows the server message
                    // and leaves the label usable.
                    if (msgRet.getCode() == 200) {
                        mBindPhoneSend.setTextColor(getResources().getColor(R.color.text_color_gray));
                        // Disabled so that a second request cannot start while the countdown runs.
                        mBindPhoneSend.setEnabled(false);
                        // Runs 60000 ms in total and ticks every 1000 ms.
                        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Example: 42300 ms left gives 42300 / 1000 = 42, and 42 % 60 =
                                // 42, so the label reads "42秒后重新获取"; because the total never
                                // exceeds 60000 ms, the modulo never changes the value.
                                long time2 = (millisUntilFinished / 1000) % 60;
                                mBindPhoneSend.setText(time2 + "秒后重新获取");
                            }

                            @Override
                            public void onFinish() {
                                // Restores the text, colour and enabled state so that another code
                                // can be requested.
                                mBindPhoneSend.setText("获取验证码");
                                mBindPhoneSend.setTextColor(getResources().getColor(R.color.indexTextColor));
                                mBindPhoneSend.setEnabled(true);
                            }
                        };
                        countDownTimer.start();
                    } else {
                        ToastUtil.longToast(mContext, msgRet.getMsg());
                    }
                }

                @Override
                public void onError(Exception error) {
                    Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @OnClick(R.id.bind_phone_do)
    private void bindPhoneDoClick() {//绑定并登录
        String mobile = mBindPhonePhone.getText().toString();
        String code = mBindPhoneCode.getText().toString();
        // The button is locked and the wait dialog shown before the check starts; onPostExecute
        // undoes this when the check fails, otherwise doLogin's callbacks do.
        mBindPhoneDo.setEnabled(false);
        WaitingUtils.init(mActivity);
        submitAsyncTask asyncTask = new submitAsyncTask();
        // The texts are read here on the UI thread and handed to the task as parameters.
        asyncTask.execute(mobile, code);
    }

    //输入检查任务
    private class submitAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Saved in doInBackground so that onPostExecute can pass them to doLogin.
         */
        String mobile;
        String code;


        @Override
        protected String doInBackground(String... params) {
            // Returns a tag naming the first empty field, with mobile checked before code, or null
            // when both are filled.
            mobile = params[0];
            code = params[1];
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
            // A non-blank tag means the check failed, so the button and the dialog are released
            // here; on success they stay locked until the login request answers.
            if (!StringUtils.isBlank(result)) {
                mBindPhoneDo.setEnabled(true);
                WaitingUtils.cancel();
            }
            if (StringUtils.isEquals("NO_MOBILE", result)) {
                Toast.makeText(mActivity, "请输入手机号！", Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isEquals("NO_CODE", result)) {
                Toast.makeText(mActivity, "请输入验证码！", Toast.LENGTH_SHORT).show();
            } else {
                // Reached when neither tag matched, that is, when both fields were filled.
                doLogin(mobile, code);
            }
        }
    }

    /**
     * Sends the phone, the code and the profile fields read in createView. Both callbacks
     * re-enable the button and close the dialog before anything else.
     */
    public void doLogin(String mobile, String code) {
        StudentsService.me.bindPhoneAndLogin(mActivity, mobile, code, unionid, name, avatar, location, gender).execute(new HttpCallBack<Students>() {
            @Override
            public void onSuccess(Students sRet) {
                mBindPhoneDo.setEnabled(true);
                WaitingUtils.cancel();
                if (sRet.getCode() == 200) {
                    // The in-memory login state is set first and then persisted below; login type
                    // 1 is written both here and under "TelneRel_Login_Type".
                    App.USER_INFO = sRet;
                    App.LOGIN_TYPE = 1;
                    int id = sRet.getData().getId();
                    App.userId = id;
                    SPUtils.put(mContext, "TelneRel_Login_OpenId", unionid);
                    // The whole response is stored as JSON through Gson, so it can be restored
                    // into a Students object.
                    SPUtils.put(mContext, "TelneRel_Studemt_Info", new Gson().toJson(sRet));
                    SPUtils.put(mContext, "TelneRel_Login_Type", 1);
                    //极光推送，按用户id设置别名用于推送消息
                    SPUtils.put(mContext, App.jPushSPName, id);
                    // The alias is built from the same id stored just above, and that id is also
                    // passed to setAlias as its sequence number before pushes are resumed.
                    String alias = App.getJPushAliasName(id);
                    JPushInterface.setAlias(mContext.getApplicationContext(), id, alias);
                    JPushInterface.resumePush(mContext);
                    Toast.makeText(mActivity, "登录成功！", Toast.LENGTH_SHORT).show();
                    //登录成功后通知刷新学生信息
                    EventBus.getDefault().post(new ReloadStudentEvent());
                    // The reload event is posted before the main screen opens.
                    MainActivity.show(mContext);
                } else {
                    // On a non-200 code nothing is stored; only the server message is shown.
                    ToastUtil.longToast(mContext, sRet.getMsg());
                }
            }

            @Override
            public void onError(Exception error) {
                mBindPhoneDo.setEnabled(true);
                WaitingUtils.cancel();
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_bind_phone);
        mActivity = WxBindPhoneActivity.this;
        Intent intent = getIntent();
        // Falls back to 0 when the extra is missing, which keeps the tip hidden.
        type = intent.getIntExtra("type", 0);
        unionid = intent.getStringExtra("unionid");
        name = intent.getStringExtra("name");
        avatar = intent.getStringExtra("avatar");
        location = intent.getStringExtra("location");
        gender = intent.getStringExtra("gender");
    }

    @Override
    protected void initHeader() {
        mTextTitle.setText("绑定手机");
        // The back control is hidden on this screen.
        mLeftClickLayout.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        // The tip is shown only for type 1; for any other value it keeps the visibility set in the
        // layout.
        if (type == 1) {
            mBindTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {

    }
}
