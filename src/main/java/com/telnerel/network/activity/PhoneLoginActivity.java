/*
 * Signs a student in either with a phone number and SMS code or through WEIXIN authorization. The
 * static show clears any saved session, cached preferences and push alias before opening the
 * screen, so a session started through it begins logged out. The send button requests a code and
 * then runs a 60-second cooldown. The login button validates input in submitAsyncTask, whose
 * result string either names an error or leads to doLogin. The WEIXIN path runs from UMShareAPI
 * through umAuthListener to toWxLogin, and both successful paths fill the static App session
 * fields, cache them with SPUtils, bind a JPush alias, post ReloadStudentEvent and finish.
 */
package com.telnerel.network.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.util.SPUtils;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.ValidateUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadStudentEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.Students;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.service.StudentsService;
import com.telnerel.network.utils.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;

/**
 * CancelAdapt marks this activity to be left out of AutoSize screen adaptation.
 */
public class PhoneLoginActivity extends BaseBackActivity implements CancelAdapt{

    /**
     * Set in createView and used as the Context for toasts, services and WaitingUtils, so it is
     * null until createView has run.
     */
    private Activity mActivity;

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.phone_login_phone)
    private EditText mPhoneLoginPhone;
    @ViewById(R.id.phone_login_send)
    private TextView mPhoneLoginSend;
    /**
     * Holds the SMS verification code despite its name: submitAsyncTask reads it as code, and
     * doLogin sends it as the password argument.
     */
    @ViewById(R.id.phone_login_pwd)
    private EditText mPhoneLoginPwd;
    @ViewById(R.id.phone_login_do)
    private Button mPhoneLoginDo;
    @ViewById(R.id.phone_login_wx)
    private TextView mPhoneLoginWx;

    /**
     * Works as a logout: it resets the static App session to no user with login type 1 before the
     * screen opens.
     */
    public static void show(Context context){
        App.USER_INFO = null;
        App.TEACHERS_INFO = null;
        App.LOGIN_TYPE = 1;
        App.userId = 0;

        // Removes each key that doLogin and toWxLogin write, so no earlier login is left in
        // preferences.
        SPUtils.remove(context, "TelneRel_Login_Phone");
        SPUtils.remove(context, "TelneRel_Login_Pwd");
        SPUtils.remove(context, "TelneRel_Studemt_Info");
        SPUtils.remove(context, "TelneRel_Login_Type");
        SPUtils.remove(context, "TelneRel_Login_OpenId");

        // The value is the user id saved under jPushSPName at login, and 0 means no alias is
        // bound; it is reset to 0 first, so a repeated call skips the alias deletion.
        int jPushId = (int)SPUtils.get(context, App.jPushSPName,0);
        if(jPushId != 0){
            SPUtils.put(context, App.jPushSPName,0);
            JPushInterface.deleteAlias(context, jPushId);
            JPushInterface.stopPush(context);
        }

        ToActivityUtil.toNextActivity(context,PhoneLoginActivity.class);
    }

    @Override
    public void createView() {
        // The layout must be set here, because the annotated view fields and the later click
        // handlers depend on it.
        setContentView(R.layout.activity_phone_login);
        mActivity = this;
    }

    @Override
    protected void initHeader() {
        mTextTitle.setText("手机登录");
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    /**
     * Checks the number on the UI thread before any request: a blank number is reported first,
     * then an invalid one.
     */
    @OnClick(R.id.phone_login_send)
    private void phoneLoginSendClick(){
        String phone = mPhoneLoginPhone.getText().toString();
        if(StringUtils.isBlank(phone)){
            Toast.makeText(mActivity,"请先输入手机号！",Toast.LENGTH_LONG).show();
            return;
        }
        if(!ValidateUtil.isValidMobilePhone(phone)){
            Toast.makeText(mActivity,"请先输入正确有效的手机号！",Toast.LENGTH_LONG).show();
            return;
        }
        CommonService.me.sendMsg(mActivity,phone,1).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onSuccess(CommonRet ret) {
                // The cooldown starts only on code 200; any other code shows the server message
                // and leaves the button enabled.
                if (ret.getCode() == 200) {
                    // The button stays disabled until onFinish, which blocks repeat requests for
                    // 60 seconds.
                    mPhoneLoginSend.setEnabled(false);
                    CountDownTimer timer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // With 45300 ms left, 45300 / 1000 = 45 and 45 % 60 = 45, so the label
                            // reads 45 followed by the countdown text.
                            long seconds = (millisUntilFinished / 1000) % 60;
                            mPhoneLoginSend.setText(seconds + "秒后重新获取");
                        }

                        @Override
                        public void onFinish() {
                            // Restores the original label and re-enables sending once the 60
                            // seconds have passed.
                            mPhoneLoginSend.setText("获取短信验证码");
                            mPhoneLoginSend.setEnabled(true);
                        }
                    };
                    timer.start();
                } else {
                    ToastUtil.longToast(mContext, ret.getMsg());
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
            }
        });
    }

    @OnClick(R.id.phone_login_do)
    private void phoneLoginDoClick(){
        String phone = mPhoneLoginPhone.getText().toString();
        String pwd = mPhoneLoginPwd.getText().toString();
        // The waiting dialog and the disabled button are set before validation; every task error,
        // and both doLogin callbacks, undo them.
        WaitingUtils.init(mActivity);
        mPhoneLoginDo.setEnabled(false);
        new submitAsyncTask().execute(phone,pwd);
    }

    @OnClick(R.id.phone_login_wx)
    private void phoneLoginWxClick(){
        // The result arrives in umAuthListener, which depends on onActivityResult forwarding to
        // UMShareAPI.
        UMShareAPI.get(mActivity).getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    /**
     * 第三方登录回调。
     */
    UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            WaitingUtils.init(mActivity);
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            WaitingUtils.cancel();
            Log.e("data",map.keySet().toString());
            // The "unionid" entry becomes the openId that toWxLogin sends, caches and passes on
            // for binding.
            String openId = map.get("unionid");
            String nickName = map.get("name");
            try {
                // On an encoding failure the raw name is kept and the flow continues.
                nickName = URLEncoder.encode(nickName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String headerImg = map.get("iconurl");
            String country = map.get("country");
            String province = map.get("province");
            String city = map.get("city");
            String sex = map.get("gender");
            // A country A, province B and city C give the location "A,B,C".
            String location = country + "," + province + "," + city;

            toWxLogin(openId,nickName,headerImg,location,sex);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            WaitingUtils.cancel();
            Toast.makeText(mActivity, "错误" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            WaitingUtils.cancel();
            Toast.makeText(mActivity, "取消授权", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, UMShareAPI cannot deliver the authorization result back to
        // umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the UMShareAPI resources held for this activity once it is destroyed.
        UMShareAPI.get(this).release();
    }

    /**
     * Validates the two inputs and returns an error tag, or null when all checks pass;
     * onPostExecute then acts on it on the UI thread.
     */
    private class submitAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs strictly after
         * it.
         */
        String mobile;
        String code;

        @Override
        protected String doInBackground(String... params) {
            mobile = params[0];
            code = params[1];

            // Checks run in this order and the first failure wins, so a blank mobile with a blank
            // code reports only NO_MOBILE.
            if(StringUtils.isBlank(mobile)) return "NO_MOBILE";
            if(!ValidateUtil.isValidMobilePhone(mobile)) return "ERROR_MOBILE";
            if(StringUtils.isBlank(code)) return "NO_CODE";
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means login continues, so the button stays disabled and the dialog
            // stays up until a doLogin callback clears them.
            if(!StringUtils.isBlank(result)){
                mPhoneLoginDo.setEnabled(true);
                WaitingUtils.cancel();
            }
            if(StringUtils.isEquals("NO_MOBILE",result)){
                Toast.makeText(mActivity,"请输入手机号！",Toast.LENGTH_SHORT).show();
            }else if(StringUtils.isEquals("ERROR_MOBILE",result)){
                Toast.makeText(mActivity,"请输入正确有效的手机号！",Toast.LENGTH_SHORT).show();
            }else if(StringUtils.isEquals("NO_CODE",result)){
                Toast.makeText(mActivity,"请输入验证码！",Toast.LENGTH_SHORT).show();
            }else{
                doLogin(mobile,code);
            }

        }

    }

    /**
     * Logs in with the WEIXIN openId; the profile arguments are used only when the account still
     * has to be bound to a phone.
     */
    private void toWxLogin(final String openId,final String nickName,final String headerImg,final String location,final String sex){
        StudentsService.me.WxLogin(mActivity,openId).execute(new HttpCallBack<Students>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(Students data) {
                if(data.getCode() == 200){
                    App.USER_INFO = data;
                    App.LOGIN_TYPE = 1;
                    // The returned student's id becomes both the session user id and the JPush
                    // alias sequence.
                    App.userId = data.getData().getId();

                    //本地缓存登录信息
                    SPUtils.put(mContext,"TelneRel_Login_OpenId",openId);
                    SPUtils.put(mContext, "TelneRel_Studemt_Info",new Gson().toJson(data));
                    SPUtils.put(mContext, "TelneRel_Login_Type",1);

                    // Saved so that show can later find a nonzero id, delete this alias and stop
                    // push.
                    SPUtils.put(mContext,App.jPushSPName,App.userId);
                    String aliasName = App.getJPushAliasName(App.userId);
                    // The user id serves as the sequence number, and the alias name is derived
                    // from it by App.getJPushAliasName.
                    JPushInterface.setAlias(mContext.getApplicationContext(),App.userId, aliasName);
                    JPushInterface.resumePush(mContext);

                    Toast.makeText(mActivity, "登录成功！", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new ReloadStudentEvent());
                    finish();
                }else if (data.getCode() == 500 && data.getMsg().equals("微信未绑定账号！")){
                    WxBindPhoneActivity.show(mContext,1,openId,nickName,headerImg,location,sex);
                }else {
                    ToastUtil.longToast(mContext, data.getMsg());
                }
            }
        });
    }

    @OnClick(R.id.loginTreaty)
    private void loginTreatyClick(){
        // Opens the agreement page from the service base URL in a web view.
        UIHelper.showWebView(mActivity, BaseService.BaseUrl + "treaty?type=4");
    }

    /**
     * Sends the phone login request; both callbacks first re-enable the login button and close the
     * waiting dialog started by phoneLoginDoClick.
     */
    public void doLogin(final String mobile, String password){
        StudentsService.me.phoneLogin(mActivity,mobile,password).execute(new HttpCallBack<Students>() {
            @Override
            public void onError(Exception e) {
                mPhoneLoginDo.setEnabled(true);
                WaitingUtils.cancel();
                Toast.makeText(mActivity, "网络错误，请稍候后再试！", Toast.LENGTH_SHORT).show();
                Log.e("login>>>>>>>",String.valueOf(e.getMessage()));
            }

            @Override
            public void onSuccess(Students data) {
                mPhoneLoginDo.setEnabled(true);
                WaitingUtils.cancel();
                if(data.getCode() == 200){
                    App.USER_INFO = data;
                    App.LOGIN_TYPE = 1;
                    App.userId = data.getData().getId();

                    //本地缓存登录信息
                    SPUtils.put(mContext,"TelneRel_Login_Phone",mobile);
                    SPUtils.put(mContext, "TelneRel_Studemt_Info",new Gson().toJson(data));
                    SPUtils.put(mContext, "TelneRel_Login_Type",1);

                    SPUtils.put(mContext,App.jPushSPName,App.userId);
                    String aliasName = App.getJPushAliasName(App.userId);
                    JPushInterface.setAlias(mContext.getApplicationContext(),App.userId, aliasName);
                    JPushInterface.resumePush(mContext);

                    Toast.makeText(mActivity, "登录成功！", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new ReloadStudentEvent());
                    finish();
                }else{
                    // Failed logins leave the session and cache untouched, and the screen stays
                    // open for another try.
                    ToastUtil.longToast(mContext, data.getMsg());
                }
            }
        });
    }

}
