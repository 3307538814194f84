/*
 * Runs a real-name verification flow through the CDPDataApi singleton, which is initialised with
 * the app key when the view is created. Scanning opens IDCardTakeActivity; its photo comes back as
 * a PhotoEvent over EventBus, is rotated and cropped, and is sent for OCR to prefill the name and
 * ID-number fields. Pressing next checks both fields, and a verification result of "1" starts the
 * SDK's interactive activity. That activity's result in onActivityResult supplies a bitmap for a
 * face comparison, and a rounded score of at least 0.7 is saved through UserV2Service. The next
 * button stays disabled while the chain it starts is pending, and every failure path enables it
 * again.
 */
package com.telnerel.network.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.cdpauth.BaseModel;
import com.telnerel.network.cdpauth.CheckUserModel;
import com.telnerel.network.cdpauth.GsonUtils;
import com.telnerel.network.cdpauth.IDCardTakeActivity;
import com.telnerel.network.cdpauth.IdCardOcrModel;
import com.telnerel.network.cdpauth.ImageCompareModel;
import com.telnerel.network.cdpauth.PhotoEvent;
import com.telnerel.network.cdpauth.RealNameAuthModel;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;

import java.text.DecimalFormat;
import java.text.ParseException;

import library.cdpdata.com.cdplibrary.CDPDataApi;
import library.cdpdata.com.cdplibrary.call.CallBackListener;
import library.cdpdata.com.cdplibrary.util.ImageUtils;
import library.cdpdata.com.cdplibrary.util.IntentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RealNameAuthActivity extends BaseBackActivity {

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.auth_true_name)
    private EditText mAuthTrueName;
    @ViewById(R.id.auth_id_card_num)
    private EditText mAuthIdCardNum;
    @ViewById(R.id.auth_next)
    private Button mAuthNext;

    /**
     * Last OCR response; uploadImage writes it and is the only place that reads it.
     */
    private BaseModel<IdCardOcrModel> data;

    /**
     * Bitmap read from IntentUtils after the interactive activity returns RESULT_OK; imageCompare
     * refuses to run while it is null.
     */
    private Bitmap mActiveBitmap;
    private Activity mActivity;

    /**
     * Key passed to CDPDataApi.init in createView.
     */
    private String mAppKey = "YOUR_CDP_APP_KEY";

    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, RealNameAuthActivity.class);
    }

    @Override
    public void createView() {
        // The guard stops a repeated createView from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_real_name_auth);
        mActivity = this;

        // A success reply is only parsed and logged; a failure shows the returned text as a toast.
        CDPDataApi.getInstance().init(getApplicationContext(), mAppKey, new CallBackListener() {
            @Override
            public void onSuccess(String result) {
                Log.d("hyq", "init:" + result);

                BaseModel<CheckUserModel> baseModel = GsonUtils.getInstance().fromJson(result, CheckUserModel.class);
                if (baseModel != null && baseModel.data != null) {
                    if (baseModel.data.interfaceProductOne != null) {
                        baseModel.data.interfaceProductOne.size();
                    }
                    if (baseModel.data.interfaceProductTwo != null) {
                        baseModel.data.interfaceProductTwo.size();
                    }
                }

            }

            @Override
            public void onFailure(String result) {
                Log.d("hyq", "init:" + result);

                ToastUtil.longToast(mContext, result);

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in createView, so the destroyed activity no longer receives
        // PhotoEvent posts.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("实名认证");
    }

    @OnClick(R.id.auth_scan_card)
    private void authScanCardClick() {
        // Started without a request code; the captured photo returns as a PhotoEvent, not through
        // onActivityResult.
        startActivity(new Intent(this, IDCardTakeActivity.class));
    }

    /**
     * The default EventBus mode delivers on the posting thread, and the handler decodes, crops and
     * uploads the bytes straight away.
     */
    @Subscribe
    public void onPhotoTake(PhotoEvent event) {
        renderTakePhoto(event.datas);
    }

    @OnClick(R.id.auth_next)
    private void authNextClick() {
        // The name is checked before the ID number, so with both blank only the name prompt shows.
        String authTrueName = mAuthTrueName.getText().toString();
        String authIdCardNum = mAuthIdCardNum.getText().toString();
        if (StringUtils.isEmpty(authTrueName)) {
            ToastUtil.longToast(mContext, "请输入真实姓名");
            return;
        }
        if (StringUtils.isEmpty(authIdCardNum)) {
            ToastUtil.longToast(mContext, "请输入身份证号");
            return;
        }

        WaitingUtils.init(mActivity);

        // Disabled before the call to block a second submission. Every branch except result "1"
        // enables it again, which leaves that path to onActivityResult and imageCompare.
        mAuthNext.setEnabled(false);

        CDPDataApi.getInstance().callRealNameAuthApi(authTrueName, authIdCardNum, 1, new CallBackListener() {
            @Override
            public void onSuccess(String result) {
                WaitingUtils.cancel();
                BaseModel<RealNameAuthModel> baseModel = GsonUtils.getInstance().fromJson(result, RealNameAuthModel.class);
                Log.d("hyq", "callRealNameAuthApi:" + result);
                if (baseModel.data == null) {
                    ToastUtil.longToast(mContext, baseModel.msg);
                    mAuthNext.setEnabled(true);
                } else {
                    // Result "1" launches the SDK's interactive activity, whose outcome arrives in
                    // onActivityResult; "2" and any other value end the attempt with a toast.
                    if (baseModel.data.result.equals("1")) {
                        CDPDataApi.getInstance().startInteractiveActivity(mActivity, getApplicationContext());
                    } else if (baseModel.data.result.equals("2")) {
                        ToastUtil.longToast(mContext, "实名认证失败");
                        mAuthNext.setEnabled(true);
                    } else {
                        ToastUtil.longToast(mContext, "实名认证异常");
                        mAuthNext.setEnabled(true);
                    }
                }
            }

            @Override
            public void onFailure(String result) {
                Log.d("hyq", "callRealNameAuthApi:" + result);
                WaitingUtils.cancel();
                ToastUtil.longToast(mContext, result);
                mAuthNext.setEnabled(true);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode only and ignores requestCode. RESULT_OK (-1) reads the saved
        // bitmap and starts the comparison, and every other code, including RESULT_CANCELED (0),
        // goes to showErrorMessage.
        switch (resultCode) {
            case RESULT_OK:
                mActiveBitmap = IntentUtils.getBimmapFromPath();
                imageCompare();
                break;
            default:
                showErrorMessage(resultCode);
                mAuthNext.setEnabled(true);
                break;
        }
    }


    private void imageCompare() {
        // Fields are read again here rather than carried over from authNextClick, so the
        // comparison uses whatever they hold when the result arrives.
        String mIdCardName = mAuthTrueName.getText().toString();
        String mIdCardIDCard = mAuthIdCardNum.getText().toString();
        if (StringUtils.isEmpty(mIdCardName)) {
            ToastUtil.longToast(mContext, "请输入真实姓名");
            mAuthNext.setEnabled(true);
            return;
        }
        if (StringUtils.isEmpty(mIdCardIDCard)) {
            ToastUtil.longToast(mContext, "请输入身份证号");
            mAuthNext.setEnabled(true);
            return;
        }
        if(mActiveBitmap==null)
        {
            ToastUtil.longToast(mContext, "请选择照片");
            mAuthNext.setEnabled(true);
            return;
        }

        WaitingUtils.init(mActivity);

        CDPDataApi.getInstance().callImageCompareGroupApi(mIdCardName, mIdCardIDCard, mActiveBitmap, 1, new CallBackListener() {
            @Override
            public void onSuccess(String result) {
                WaitingUtils.cancel();
                BaseModel<ImageCompareModel> baseModel = GsonUtils.getInstance().fromJson(result, ImageCompareModel.class);
                Log.d("hyq", result);
                if (baseModel.data != null) {

                    // A score of exactly zero skips rounding and the threshold and goes straight
                    // to the failure toast, which shows 0.00.
                    if (baseModel.data.score != 0) {
                        // The pattern gives at least one integer digit and exactly two fraction
                        // digits, so format-then-parse rounds the score. For example, 0.6951
                        // becomes "0.70" and passes the 0.7 check, while 0.6949 becomes "0.69" and
                        // fails.
                        DecimalFormat df = new DecimalFormat("######0.00");
                        double score = 0;

                        try {
                            score = df.parse(df.format(baseModel.data.score)).doubleValue();
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // On a parse error the score stays 0, so the check below fails and the
                            // failure branch enables the button again.
                            ToastUtil.longToast(mContext, e.getLocalizedMessage());
                        }
                        if (score >= 0.7) {
                            // The rounded score, not the raw one, is sent with the name and ID
                            // number for App.userId.
                            UserV2Service.me.setUserStatus(mActivity, App.userId, mIdCardName, mIdCardIDCard, score).execute(new HttpCallBack<CommonRet>() {
                                @Override
                                public void onError(Exception e) {
                                    mAuthNext.setEnabled(true);
                                    ToastUtil.longToast(mContext, R.string.net_error);
                                }

                                @Override
                                public void onSuccess(CommonRet t) {
                                    // Only code 200 counts as saved, and the activity then closes;
                                    // any other code shows the server message and allows a retry.
                                    if (t.getCode() == 200) {
                                        ToastUtil.longToast(mContext, "实名认证成功，你可以开设直播课了！");
                                        finish();
                                    } else {
                                        ToastUtil.longToast(mContext, t.getMsg());
                                        mAuthNext.setEnabled(true);
                                    }
                                }
                            });
                        } else {
                            DecimalFormat df1 = new DecimalFormat("######0.00");
                            ToastUtil.longToast(mContext, "实名认证失败，匹配相似度：" + df1.format(baseModel.data.score));
                            mAuthNext.setEnabled(true);
                        }

                    } else {
                        DecimalFormat df1 = new DecimalFormat("######0.00");
                        ToastUtil.longToast(mContext, "实名认证失败，匹配相似度：" + df1.format(baseModel.data.score));
                        mAuthNext.setEnabled(true);
                    }

                } else {
                    ToastUtil.longToast(mContext, baseModel.msg);
                    mAuthNext.setEnabled(true);
                }

            }

            @Override
            public void onFailure(String result) {
                WaitingUtils.cancel();
                Log.d("hyq", result);
                ToastUtil.longToast(mContext, result);
                mAuthNext.setEnabled(true);
            }
        });
    }

    private void showErrorMessage(int errorCode) {
        // Codes without a case, such as 1 or 13, leave -1 and no toast is shown; 8, 17 and 18
        // share one message.
        int idRes = -1;
        switch (errorCode) {
            case 0:
                idRes = R.string.txt_error_canceled;
                break;
            case 2:
                idRes = R.string.txt_error_permission;
                break;
            case 3:
                idRes = R.string.txt_error_camera;
                break;
            case 4:
                idRes = R.string.txt_error_license_not_found;
                break;
            case 5:
                idRes = R.string.txt_error_state;
                break;
            case 6:
                idRes = R.string.txt_error_license_expire;
                break;
            case 7:
                idRes = R.string.txt_error_license_package_name;
                break;
            case 8:
            case 17:
            case 18:
                idRes = R.string.txt_error_license;
                break;
            case 9:
                idRes = R.string.txt_error_timeout;
                break;
            case 10:
                idRes = R.string.txt_error_model;
                break;
            case 11:
                idRes = R.string.txt_error_model_not_found;
                break;
            case 12:
                idRes = R.string.error_api_key_secret;
                break;
            case 14:
                idRes = R.string.error_server;
                break;
            case 16:
                idRes = R.string.txt_error_action_over;
                break;
            case 19:
                idRes = R.string.txt_error_face_cover_detecting;
                break;
            case 20:
                idRes = R.string.txt_error_server_timeout;
                break;
            case 22:
                idRes = R.string.invalid_arguments;
                break;
            case 23:
                idRes = R.string.txt_error_action_fail;
                break;
        }
        if (idRes > -1) {
            ToastUtil.longToast(mContext, idRes);
        }
    }

    private void renderTakePhoto(byte[] datas) {
        // The decoded bytes are turned 90 degrees, so a 1920x1080 source becomes 1080x1920.
        Bitmap bmpTemp = ImageUtils.Bytes2Bimap(datas);
        Matrix matrix = new Matrix();
        int w = bmpTemp.getWidth();
        int h = bmpTemp.getHeight();
        matrix.setRotate(90);// 设置旋转的角度
        bmpTemp = Bitmap.createBitmap(bmpTemp, 0, 0, w, h, matrix, true);// 重新绘制Bitmap
        //裁剪
        int offsetWidth = bmpTemp.getWidth() * 3 / 4;
        // The crop keeps a centred box three quarters of the rotated width wide, with height
        // width/1.58. For 1080x1920 that gives width 810 and height (int)(810/1.58) = 512, with
        // left 135 and top 704, so the box spans 135..945 across and 704..1216 down.
        int offsetHeight = (int) (offsetWidth / 1.58);
        int leftStart = (bmpTemp.getWidth() - offsetWidth) / 2;
        int topStart = (bmpTemp.getHeight() - offsetHeight) / 2;
        int leftEnd = (bmpTemp.getWidth() + offsetWidth) / 2;
        int rightEnd = (bmpTemp.getHeight() + offsetHeight) / 2;
        bmpTemp = Bitmap.createBitmap(bmpTemp, leftStart, topStart, leftEnd - leftStart, rightEnd - topStart);
        // The cropped bitmap, not the full photo, is what goes to OCR.
        uploadImage(bmpTemp);
    }

    private void uploadImage(Bitmap mOpenCardBitmap) {
        WaitingUtils.init(mActivity);
        // Only a code of "10000" fills the name and ID fields; other codes show the message, and a
        // transport failure is logged with no toast.
        CDPDataApi.getInstance().callCardOcrGroupApi(mOpenCardBitmap, new CallBackListener() {
            @Override
            public void onSuccess(String result) {
                Log.d("hyq", result.toString());
                WaitingUtils.cancel();
                // The response is stored in the data field and replaces any earlier scan.
                data = GsonUtils.getInstance().fromJson(result, IdCardOcrModel.class);
                if (data.code.equals("10000")) {
                    mAuthTrueName.setText(data.data.name);
                    mAuthIdCardNum.setText(data.data.idcard);
                } else {
                    ToastUtil.longToast(mContext, data.msg);
                }
            }

            @Override
            public void onFailure(String result) {
                WaitingUtils.cancel();
                Log.e("hyq", result.toString());
            }
        });
    }


}
