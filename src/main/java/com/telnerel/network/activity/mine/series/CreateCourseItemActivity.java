/*
 * Lets a signed-in user add a video course item to a series: the title is checked, storage
 * permission is requested, one mp4 is picked and queued in the VOD upload client, and the start
 * button fetches an upload credential and begins the upload. The upload callback reports progress
 * to the handler. On success it registers the item with the server under seriesCourseId and the
 * returned videoId, closes the screen and posts ReloadSeriesEvent. Click handlers, network
 * callbacks and the handler share the fields videoId, uploadAuth, uploadAddress and info, so
 * picking must come before starting, and starting must create info before any handler message.
 */
package com.telnerel.network.activity.mine.series;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.ess.filepicker.FilePicker;
import com.ess.filepicker.model.EssFile;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.baselibrary.permission.PermissionFail;
import com.telnerel.baselibrary.permission.PermissionHelper;
import com.telnerel.baselibrary.permission.PermissionSuccess;
import com.telnerel.framelibrary.BaseBarActivity;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.app.Constant;
import com.telnerel.network.event.ReloadSeriesEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.ItemInfo;
import com.telnerel.network.model.VodAuthModel;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.service.VodService;
import com.telnerel.network.utils.FileSizeUtil;
import com.telnerel.network.utils.FileUtils;
import com.telnerel.network.utils.ToastUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 上传课程界面
 */
public class CreateCourseItemActivity extends BaseBarActivity {

    /**
     * Both statics are read only in createView when the client is built, so changing them later
     * does not affect an uploader that already exists.
     */
    public static boolean VOD_RECORD_UPLOAD_PROGRESS_ENABLED = true;
    public static String VOD_REGION = "cn-shanghai";

    /**
     * Set in createView and used as the Activity for the permission helper and the service calls
     * made from inner callbacks.
     */
    private Activity mActivity;
    private String TAG = "CreateCourseItem";
    private int seriesCourseId = 0;
    private VODUploadClient uploader;
    private boolean isFree = false;
    /**
     * Progress holder read by the handler on every message; it is created only in
     * startUploadClick, so the upload callbacks and the handler rely on that click having run
     * first.
     */
    private ItemInfo info;
    /**
     * Filled from the credential response in startUploadClick; videoId is later sent to
     * createCourseItem, uploadAuth and uploadAddress are attached to the file in onUploadStarted,
     * and only uploadAuth is replaced when the token expires.
     */
    private String videoId;
    private String uploadAuth;
    private String uploadAddress;


    @ViewById(R.id.imageRight)
    private ImageView mImageRight;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.course_item_title)
    private EditText mCourseItemTitle;
    @ViewById(R.id.course_item_is_free)
    private Switch mCourseItemIsFree;
    @ViewById(R.id.course_item_create)
    private Button mCourseItemCreate;
    @ViewById(R.id.start_upload)
    private TextView mStartUpload;
    @ViewById(R.id.progress_lay)
    private LinearLayout mProgressLay;
    @ViewById(R.id.number_progress_bar)
    private NumberProgressBar mNumberProgressBar;

    /**
     * Only gives the bar its starting value in initView; onUploadProgress computes into its own
     * local variable of the same name.
     */
    private int progress = 0;

    /**
     * Built as user name, a space, the title and ".mp4"; it is rebuilt on each click and on token
     * expiry so it follows the current title text.
     */
    private String fileName = "";
    private String videoPath = "";

    private String courseName = "";

    /**
     * Passes seriesCourseId as an int extra under the key that createView reads back. With no
     * logged-in user it opens phone login instead, and later App.USER_INFO.getData() calls depend
     * on a user being set.
     */
    public static void show(Context mContext, int seriesCourseId) {
        if (App.USER_INFO != null) {
            String[] keyArr = {"seriesCourseId"};
            int[] valueArr = {seriesCourseId};
            ToActivityUtil.toNextActivity(mContext, CreateCourseItemActivity.class, keyArr, valueArr);
        } else {
            PhoneLoginActivity.show(mContext);
        }
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_create_course_item);
        // A missing extra yields 0.
        seriesCourseId = getIntent().getIntExtra("seriesCourseId", 0);
        mActivity = this;
        // One client per activity; region and resume setting are applied before any file is added.
        uploader = new VODUploadClientImpl(mContext);
        //指定区域
        uploader.setRegion(VOD_REGION);
        //是否使用断点续传
        uploader.setRecordUploadProgressEnabled(VOD_RECORD_UPLOAD_PROGRESS_ENABLED);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("上传课程");
        GlideHelper helper = new GlideHelper();
        helper.init(mContext, R.mipmap.wenhao, mImageRight);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // The switch state is copied into isFree, which starts false and is sent with
        // createCourseItem after a successful upload.
        mCourseItemIsFree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isFree = isChecked;
            }
        });
        mNumberProgressBar.setProgress(progress);
    }

    /**
     * 添加课程事件
     */
    @OnClick(R.id.course_item_create)
    private void courseItemCreateClick() {
        // A blank title stops here; otherwise the permission request starts, and a grant leads to
        // the picker through permissionSelectVideoSuccess.
        courseName = mCourseItemTitle.getText().toString();
        if (StringUtils.isBlank(courseName)) {
            ToastUtil.longToast(mContext, "请输入课程标题！");
        } else {
            fileName = App.USER_INFO.getData().getWeixinName() + " " + courseName + ".mp4";
            //选择视频
            getAuth();


        }
    }

    /**
     * 判断是否有读取手机内存权限
     */
    public void getAuth() {
        //校验权限
        PermissionHelper.with(mActivity)
                .requestCode(Video_SELECT_PERMISSION_CODE)
                .permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .request();
    }

    /**
     * 选择视频
     */
    private static final int Video_SELECT_CODE = 813;
    private static final int Video_SELECT_PERMISSION_CODE = 818;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only an OK result for the picker's request code is handled; other results are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        //选择视频
        if (resultCode == Activity.RESULT_OK && requestCode == Video_SELECT_CODE) {
            // The picker is single-select, so only the first entry of the returned list is used.
            ArrayList<EssFile> list = data.getParcelableArrayListExtra("extra_result_selection");
            videoPath = list.get(0).getAbsolutePath();

            // A size above 400 from FileSizeUtil is rejected with the 400MB toast. An accepted
            // file only shows the progress panel and is queued; nothing uploads until
            // startUploadClick.
            if (FileSizeUtil.getFileOrFilesSize(videoPath, 3) > 400) {
                ToastUtil.longToast(mContext, "视频文件不能大于400MB");
            } else {
                mProgressLay.setVisibility(View.VISIBLE);
                uploadVideo();
            }
        }

    }

    /**
     * 上传视频
     */
    public void uploadVideo() {
        // Clearing first keeps one file in the queue, so the last entry that startUploadClick
        // takes is this pick; the callback is registered by init at the end, after addFile.
        uploader.clearFiles();
        OSSLog.disableLog();
        uploader.addFile(videoPath, getVodInfo());
        OSSLog.logDebug("添加了一个文件：" + videoPath + fileName);
        Log.e(TAG, "添加了一个文件：" + videoPath + fileName);

        VODUploadCallback callback = new VODUploadCallback() {

            @Override
            public void onUploadSucceed(UploadFileInfo info) {
                OSSLog.logDebug("onsucceed ------------------" + info.getFilePath());
                // Message 0 only refreshes the bar, so both buttons stay disabled while the item
                // is registered.
                CreateCourseItemActivity.this.info.setProgress(100L);
                handler.sendEmptyMessage(0);

                courseName = mCourseItemTitle.getText().toString();

                // The duration is read from the local file at videoPath, and videoId is the one
                // stored from the credential response.
                UserV2Service.me.createCourseItem(mActivity,seriesCourseId,courseName,1,isFree,videoId, FileUtils.getLocalVideoDuration(videoPath)).execute(new HttpCallBack<CommonRet>() {
                    @Override
                    public void onError(Exception e) {
                        ToastUtil.shortToast(mContext, R.string.net_error);
                    }

                    @Override
                    public void onSuccess(CommonRet commonRet) {
                        //提交成功
                        if (commonRet.getCode().longValue() == 200L) {
                            ToastUtil.longToast(mContext, "上传成功！");
                            finish();
                            EventBus.getDefault().post(new ReloadSeriesEvent());
                        } else {
                            ToastUtil.longToast(mContext, commonRet.getMsg());
                        }
                    }
                });
            }

            @Override
            public void onUploadFailed(UploadFileInfo info, String code, String message) {
                OSSLog.logError("onfailed ------------------ " + info.getFilePath() + " " + code + " " + message);
                // Progress is reset to 0, and message 1 carries text, so the handler shows it and
                // re-enables both buttons for another try.
                CreateCourseItemActivity.this.info.setProgress(0L);
                handler.obtainMessage(1, "上传失败!").sendToTarget();
            }

            @Override
            public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
                OSSLog.logDebug("onProgress ------------------ " + info.getFilePath() + " " + uploadedSize + " " + totalSize);
                //更新进度
                try {
                    // The ratio goes through format and parse with Constant.TwoDecimal2 and is
                    // then scaled by 100; for example 50 of 200 bytes gives 0.25 before that round
                    // trip.
                    double progress = (Constant.TwoDecimal2.parse(Constant.TwoDecimal2.format(uploadedSize / new Double(totalSize))).doubleValue()) * 100;
                    // The long conversion truncates any fraction left after scaling.
                    CreateCourseItemActivity.this.info.setProgress(new Long(Double.valueOf(progress).longValue()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The message is sent even when parsing fails, so the bar then shows the last
                // stored value.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onUploadTokenExpired() {
                // A new credential is fetched with the current title as the first argument. Only
                // uploadAuth is replaced; videoId and uploadAddress keep their values, and
                // resumeWithAuth continues the same upload.
                OSSLog.logError("onExpired ------------- ");
                courseName = mCourseItemTitle.getText().toString();

                fileName = App.USER_INFO.getData().getWeixinName() + " " + courseName + ".mp4";

                VodService.me.getAuth(mActivity, courseName, fileName).execute(new HttpCallBack<VodAuthModel>() {
                    @Override
                    public void onError(Exception e) {
                        ToastUtil.shortToast(mContext, R.string.net_error);
                    }

                    @Override
                    public void onSuccess(VodAuthModel vodAuthModel) {
                        if (vodAuthModel.getCode() == 200) {
                            uploadAuth = vodAuthModel.getData().getUploadAuth();

                            //恢复上传
                            uploader.resumeWithAuth(uploadAuth);
                        } else {
                            ToastUtil.longToast(mContext, vodAuthModel.getMsg());
                        }
                    }
                });
            }

            @Override
            public void onUploadRetry(String code, String message) {
                OSSLog.logError("onUploadRetry ------------- ");

            }

            /**
             * 文件重新开始上传
             */
            @Override
            public void onUploadRetryResume() {
                OSSLog.logError("onUploadRetryResume ------------- ");

            }

            @Override
            public void onUploadStarted(UploadFileInfo info) {
                // Each started file gets the credential stored from the latest getAuth response;
                // startUploadClick calls start() only after those fields are filled.
                OSSLog.logError("onUploadStarted ------------- ");

                //设置上传凭证
                uploader.setUploadAuthAndAddress(info, uploadAuth, uploadAddress);

                OSSLog.logError("file path:" + info.getFilePath() + ", endpoint: " + info.getEndpoint() + ", bucket:" + info.getBucket() + ", object:" + info.getObject() + ", status:" + info.getStatus());

            }
        };
        uploader.init(callback);
    }

    @PermissionSuccess(requestCode = Video_SELECT_PERMISSION_CODE)
    private void permissionSelectVideoSuccess() {
        // Opens a single-choice picker limited to mp4 files; the choice comes back through
        // onActivityResult under Video_SELECT_CODE.
        FilePicker.from(this)
                .chooseForMimeType()
                .isSingle()
                .setFileTypes("mp4")
                .setTheme(R.style.FilePicker_Dracula)
                .requestCode(Video_SELECT_CODE)
                .start();
    }

    @PermissionFail(requestCode = Video_SELECT_PERMISSION_CODE)
    private void permissionSelectVideoFail() {
        Toast.makeText(this, "您拒绝了授权，请在设置中打开权限!", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets PermissionHelper call the annotated success or fail method
        // for the request code.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions);
    }


    /**
     * 开始上传视频
     */
    @OnClick(R.id.start_upload)
    private void startUploadClick() {
        // A blank title stops here before anything changes on screen.
        courseName = mCourseItemTitle.getText().toString();
        if (StringUtils.isBlank(courseName)) {
            ToastUtil.longToast(mContext, "请输入课程标题！");
        } else {
            fileName = App.USER_INFO.getData().getWeixinName() + " " + courseName + ".mp4";
            // Both buttons are disabled before the credential request, so repeated taps cannot
            // start another request while one is pending.
            mCourseItemCreate.setEnabled(false);
            mCourseItemCreate.setBackground(getResources().getDrawable(R.drawable.gray_btn_radio_bg));

            mStartUpload.setEnabled(false);
            mStartUpload.setTextColor(getResources().getColor(R.color.text_color_999999));
            mStartUpload.setText("上传中");
            // Takes the last queued file, so a video must already have been accepted in
            // onActivityResult and queued by uploadVideo.
            UploadFileInfo file = uploader.listFiles().get(uploader.listFiles().size() - 1);
            // info is created fresh for each start, with progress 0 and the file's current status.
            info = new ItemInfo();
            info.setFile(file.getFilePath());
            info.setProgress(0L);
            info.setStatus(file.getStatus().toString());

            // The same fileName string is sent as both arguments of getAuth here.
            VodService.me.getAuth(mActivity, fileName, fileName).execute(new HttpCallBack<VodAuthModel>() {
                @Override
                public void onError(Exception e) {
                    ToastUtil.shortToast(mContext, R.string.net_error);
                    // Message 1 without text re-enables both buttons after a network error.
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onSuccess(VodAuthModel vodAuthModel) {
                    // Only code 200 stores the credential and starts the upload; any other code
                    // shows the message and restores the buttons.
                    if (vodAuthModel.getCode() == 200) {
                        videoId = vodAuthModel.getData().getVideoId();
                        uploadAuth = vodAuthModel.getData().getUploadAuth();
                        uploadAddress = vodAuthModel.getData().getUploadAddress();
                        uploader.start();
                    } else {
                        ToastUtil.longToast(mContext, vodAuthModel.getMsg());
                        handler.sendEmptyMessage(1);
                    }
                }
            });

        }

    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every message, whatever its what value, first copies info's progress into the bar,
            // so info must already exist.
            mNumberProgressBar.setProgress((int) info.getProgress());
            // Message 1: the upload could not start or failed, so both buttons come back and the
            // video can be picked and sent again. A message with text shows it first.
            if (msg.what == 1) {
                if (msg.obj != null) {
                    ToastUtil.shortToast(mContext, msg.obj.toString());
                }
                mCourseItemCreate.setEnabled(true);
                mCourseItemCreate.setBackground(getResources().getDrawable(R.drawable.orange_btn_radio_bg));
                mStartUpload.setEnabled(true);
                mStartUpload.setTextColor(getResources().getColor(R.color.text_color_orange));
                mStartUpload.setText("开始上传");
            }
        }
    };

    /**
     * Title and description are both the user name, a space and the current title, that is
     * fileName without ".mp4".
     */
    private VodInfo getVodInfo() {
        courseName = mCourseItemTitle.getText().toString();

        VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle(App.USER_INFO.getData().getWeixinName() + " " + courseName);
        vodInfo.setDesc(App.USER_INFO.getData().getWeixinName() + " " + courseName);//描述
        // Processing is enabled, the watermark is off and priority 7 is passed through to the
        // upload request as is.
        vodInfo.setIsProcess(true);
        vodInfo.setIsShowWaterMark(false);
        vodInfo.setPriority(7);
        return vodInfo;
    }

    /**
     * 右侧弹出
     */
    @OnClick(R.id.rightClickLayout)
    private void rightClickLayoutClick() {
        // Opens a web page under BaseService.BaseUrl with a fixed path, from the header's
        // right-side button.
        UIHelper.showWebView(mActivity, BaseService.BaseUrl + "v2/importFileA");
    }

}
