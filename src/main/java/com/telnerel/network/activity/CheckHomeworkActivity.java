/*
 * Displays a homework photo with a looping scan line while the same image path is sent for
 * arithmetic recognition. On a 200 reply it opens the result screen with the marked image path and
 * error count, closes itself, and then reports the result in a follow-up request that only logs
 * its code. A network error shows a message and leaves the screen open, while a non-200 reply
 * shows the server message and closes it.
 */
package com.telnerel.network.activity;

import android.content.Context;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnerel.baselibrary.base.AppManager;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.model.ArithmeticORC;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.service.YouTuService;
import com.telnerel.network.utils.ToastUtil;

public class CheckHomeworkActivity extends BaseBackActivity {

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.home_work_img)
    private ImageView mHomeWorkImg;
    @ViewById(R.id.scan_line)
    private ImageView mScanLine;

    /**
     * Read from the "picUrl" extra; it is both loaded into the image view and sent as the path to
     * recognise.
     */
    private String picUrl;
    private GlideHelper mGlideHelper;

    public static void show(Context context, String picUrl) {
        String[] keys = {"picUrl"};
        // The value array is a String[] holding just the picture URL under the key "picUrl".
        ToActivityUtil.toNextActivity(context, CheckHomeworkActivity.class, keys, new String[]{picUrl});
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_check_homework);
        mGlideHelper = new GlideHelper();
        picUrl = getIntent().getStringExtra("picUrl");
    }

    @Override
    protected void initHeader() {
        mTextTitle.setText("检查作业中");
    }

    @Override
    public void initView() {
        mGlideHelper.init(mContext, picUrl, mHomeWorkImg);

        // 初始化扫描动画
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(1500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        // The animation is attached with setAnimation and given no start time, so it begins when
        // the view is next drawn rather than being started explicitly.
        mScanLine.setAnimation(animation);
    }

    @Override
    public void initData() {
        // Recognition starts as soon as data init runs, using the same path that is shown.
        arithmeticocr(picUrl);
    }

    // 检查作业
    public void arithmeticocr(String filePath) {
        YouTuService.me.arithmeticocr(this, filePath).execute(new HttpCallBack<ArithmeticORC>() {
            @Override
            public void onError(Exception exception) {
                // On a network error only a message is shown; the screen and the scan animation
                // stay up.
                WaitingUtils.cancel();
                Log.e("arithmeticocr==>", String.valueOf(exception.getMessage()));
                Toast.makeText(mContext, "检查作业出现错误，请稍后再试！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ArithmeticORC result) {
                WaitingUtils.cancel();
                if (result.getCode() == 200) {
                    // The result screen is opened before this activity is finished by class
                    // through AppManager.
                    CheckResultActivity.show(mContext, result.getData().getImgPath(), result.getData().getErrorCount());
                    AppManager.getAppManager().finishActivity(CheckHomeworkActivity.class);
                    // 上报检查结果
                    YouTuService.me.checkHomework(CheckHomeworkActivity.this, result.getData().getImgPath(), App.USER_INFO.getData().getId(), result.getData().getErrorCount()).execute(new HttpCallBack<CommonRet>() {
                        @Override
                        public void onError(Exception exception) {

                        }

                        @Override
                        public void onSuccess(CommonRet result) {
                            Log.e("checkHomework", "" + result.getCode());
                        }
                    });
                } else {
                    // A non-200 reply shows the server message and closes the screen, unlike a
                    // network error.
                    ToastUtil.longToast(mContext, result.getMsg());
                    finish();
                }
            }
        });
    }

}
