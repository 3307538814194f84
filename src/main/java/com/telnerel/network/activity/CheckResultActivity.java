/*
 * Shows a checked homework image with a message that depends on how many errors were found, and
 * can run a new check on a freshly chosen picture. show passes the image path and error count as
 * extras, createView reads them, and initView renders them; after a new check the same fields are
 * overwritten and initView is called again. A picture returned to onActivityResult goes to
 * submitAsyncTask, which uploads it off the main thread, and then to arithmeticocr, which sends
 * the uploaded result for recognition and reports the outcome through checkHomework. A
 * WaitingUtils dialog covers the upload and the recognition request.
 */
package com.telnerel.network.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.image.entity.ImageEntity;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.service.UploadService;
import com.telnerel.framelibrary.util.JSONUtils;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.app.App;
import com.telnerel.network.model.ArithmeticORC;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.service.YouTuService;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckResultActivity extends BaseBackActivity {

    @ViewById(R.id.check_result_iv)
    private ImageView mCheckResultIv;
    @ViewById(R.id.check_result_tv)
    private TextView mCheckResultTv;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    private Activity mActivity;
    private String imgPath;
    private int errorCount;
    private GlideHelper mGlideHelper;
    private ImageEntity mPic;
    private static final int IMAGE_SELECT_CODE = 500;

    public static void show(Context context, String imgPath, int errorCount) {
        String[] str_key = {"imgPath", "errorCount"};
        Object[] obj_value = {imgPath, errorCount};
        ToActivityUtil.toNextActivity(context, CheckResultActivity.class, str_key, obj_value);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_check_result);
        mActivity = this;
        mGlideHelper = new GlideHelper();
        imgPath = getIntent().getStringExtra("imgPath");
        // A missing extra defaults to 0, which initView treats as all correct.
        errorCount = getIntent().getIntExtra("errorCount", 0);
    }

    @Override
    protected void initHeader() {
        mTextTitle.setText("检查详情");
    }

    @Override
    public void initView() {
        mGlideHelper.init(mContext, imgPath, mCheckResultIv);
        // The count only picks the message: any value above zero asks the user to check the
        // red-boxed questions, and 0 shows praise.
        if (errorCount > 0) {
            mCheckResultTv.setText("请认真检查红色方框中的题目!");
        } else {
            mCheckResultTv.setText("全部正确，太棒了，继续保持哦！");
        }
    }

    @OnClick(R.id.check_result_retake)
    private void checkResultRetakeClick() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == IMAGE_SELECT_CODE) {
            // Only the first selected image is used; submitAsyncTask reads its path and time from
            // the mPic field.
            ArrayList<ImageEntity> mPicList = (ArrayList<ImageEntity>) data.getSerializableExtra("EXTRA_RESULT");
            mPic = mPicList.get(0);
            // The waiting dialog stays up until onPostExecute or the recognition callback cancels
            // it.
            WaitingUtils.init(mActivity);
            new submitAsyncTask().execute(mPic.getPath());
        }
    }


    @OnClick(R.id.check_result_iv)
    private void checkResultIvClick() {
        List<String> imageUrls = new ArrayList<>();
        // Prefixes BaseImgUrl to imgPath and opens a one-item gallery at index 0.
        imageUrls.add(BaseService.BaseImgUrl + imgPath);
        UIHelper.showImageGalleryByString(mActivity, imageUrls, 0);
    }

    public void arithmeticocr(String imgUrl) {
        YouTuService.me.arithmeticocr(mActivity, imgUrl).execute(new HttpCallBack<ArithmeticORC>() {
            @Override
            public void onError(Exception e) {
                WaitingUtils.cancel();
                Toast.makeText(mContext, "检查作业出现错误，请稍后再试！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ArithmeticORC response) {
                WaitingUtils.cancel();
                if (response.getCode() == 200) {
                    // Replaces the shown image path and count with the recognised result before
                    // initView redraws the screen below.
                    imgPath = response.getData().getImgPath();
                    errorCount = response.getData().getErrorCount();
                    // Its result is only logged and a failure is ignored, so this call never holds
                    // up showing the new result.
                    YouTuService.me.checkHomework(mActivity, imgPath, App.USER_INFO.getData().getId(), errorCount).execute(new HttpCallBack<CommonRet>() {
                        @Override
                        public void onSuccess(CommonRet response) {
                            Log.e("checkHomework", response.getCode() + "");
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                    // Called after the fields change so the new image and message replace the old
                    // ones.
                    initView();
                } else {
                    ToastUtil.longToast(mContext, response.getMsg());
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    private class submitAsyncTask extends AsyncTask<String, Void, String> {
        String picUrl;

        @Override
        protected String doInBackground(String... url) {
            //图片上传
            if (mPic.getTime() > 0) {
                String result = UploadService.me.uploadImage(mPic.getPath(), "homework");
                // picUrl is set only when the upload response has code 200; its data string is
                // what arithmeticocr is later given.
                if (JSONUtils.getInt(result, "code", 0) == 200) {
                    picUrl = JSONUtils.getString(result, "data", "");
                }
            }
            if (StringUtils.isBlank(picUrl)) {
                // A marker rather than a message: onPostExecute compares against it to pick the
                // error branch, and null means success.
                return "ERROR_HEAD_PIC";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String showMsg) {
            // The dialog is cancelled only on failure; on success it is opened again for the
            // recognition request, whose callback cancels it.
            if (!StringUtils.isBlank(showMsg)) {
                WaitingUtils.cancel();
            }
            if (StringUtils.isEquals("ERROR_HEAD_PIC", showMsg)) {
                Toast.makeText(mContext, "图片上传错误!", Toast.LENGTH_SHORT).show();
            } else {
                WaitingUtils.init(mActivity);
                arithmeticocr(picUrl);
            }
            super.onPostExecute(showMsg);
        }
    }
}
