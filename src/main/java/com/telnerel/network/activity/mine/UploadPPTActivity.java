/*
 * Lets a logged-in user pick one .pptx file, upload it to an OSS bucket and have the backend
 * convert it for the room given by uuid and roomToken. The flow runs in order: choose button,
 * storage permission, file picker, then onActivityResult keeps the path and name. The start button
 * builds objectName and posts message 0, so the handler runs upload(). The OSS callbacks report
 * back only through handler messages (3 progress, 4 success, 5 failure). Success leads to
 * createTask, whose timer posts message 1 every 3 seconds to queryTask until the status is
 * Finished or Fail.
 */
package com.telnerel.network.activity.mine;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.ess.filepicker.FilePicker;
import com.ess.filepicker.model.EssFile;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.baselibrary.permission.PermissionFail;
import com.telnerel.baselibrary.permission.PermissionHelper;
import com.telnerel.baselibrary.permission.PermissionSuccess;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.InsertPPTEvent;
import com.telnerel.network.model.CreateTaskModel;
import com.telnerel.network.model.QueryTaskModel;
import com.telnerel.network.service.WhiteService;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class UploadPPTActivity extends BaseBackActivity {
    private String TAG = "UploadPPT";
    private int courseId = 0;
    private String roomToken = "";
    private String uuid = "";
    private String filePath = "";
    private String fileName = "";
    /**
     * Together with scheme and endpointName, the bucket forms both the client endpoint (scheme +
     * endpointName) and the file URL sent to createTask (scheme + bucket + "." + endpoint + "/" +
     * objectName).
     */
    private String bucketName = "pc-whiteboard-ppt";
    private String endpointName = "oss-cn-shanghai.aliyuncs.com";
    private String scheme = "https://";
    /**
     * Key of the uploaded object, set in uploadPptStartClick just before the upload and read again
     * by createTask.
     */
    private String objectName = "";

    /**
     * The key names in str are paired by index with the values in obj and match the extras read
     * back in createView. With no user info the phone login screen opens instead.
     */
    public static void show(Context context, int courseId,String uuid,String roomToken) {
        if (App.USER_INFO != null) {
            String[] str = {"courseId","uuid","roomToken"};
            Object[] obj = {courseId,uuid,roomToken};
            ToActivityUtil.toNextActivity(context, UploadPPTActivity.class, str, obj);
        } else {
            PhoneLoginActivity.show(context);
        }
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_upload_ppt);
        // A missing courseId falls back to 0, while a missing string extra leaves roomToken or
        // uuid null, as getStringExtra returns.
        courseId = getIntent().getIntExtra("courseId", 0);
        roomToken = getIntent().getStringExtra("roomToken");
        uuid = getIntent().getStringExtra("uuid");
        mActivity = this;
        String endpoint = scheme + endpointName;
        String url = BaseService.BaseUrl + "v2/vod/getStsService"; // STS凭证服务地址
        // The provider fetches temporary STS credentials from this backend URL, so the client
        // never holds a fixed key.
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(url);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("上传PPT");
        new GlideHelper().init(mContext,R.mipmap.wenhao,mImageRight);
    }

    private static final int SELECT_PERMISSION_CODE = 818;

    @OnClick(R.id.upload_ppt_choose)
    private void uploadPptChooseClick() {
        PermissionHelper.with(mActivity).requestCode(SELECT_PERMISSION_CODE).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).request();
    }

    /**
     * onActivityResult reads a picker selection only when the result carries this code.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    //申请成功
    @PermissionSuccess(requestCode = SELECT_PERMISSION_CODE)
    private void permissionSelectSuccess() {
        FilePicker
                .from(this)
                .chooseForMimeType()
                .isSingle()                             //设置为单选
                .setFileTypes("pptx")            //筛选想要的格式
                .setTheme(R.style.FilePicker_Dracula)               //主题配置
                .requestCode(REQUEST_CODE_CHOOSE)
                .start();
    }

    //申请失败
    @PermissionFail(requestCode = SELECT_PERMISSION_CODE)
    private void permissionSelectFail() {
        Toast.makeText(this, "您拒绝了授权，请在设置中打开权限!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets PermissionHelper call the annotated success or fail method
        // for this request code.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns here, so the earlier selection, if any, stays in filePath and
        // fileName.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CHOOSE) {
            mUploadPptLay.setVisibility(View.VISIBLE);
            // The picker returns its choice as a list under "extra_result_selection"; because
            // isSingle was set, only the first entry is used.
            ArrayList<EssFile> list = data.getParcelableArrayListExtra("extra_result_selection");
            EssFile file = list.get(0);
            filePath = file.getAbsolutePath();
            fileName = file.getName();
        }
    }

    @OnClick(R.id.upload_ppt_start)
    private void uploadPptStartClick() {
        // Both buttons are disabled and greyed so no second upload or new choice can start; only
        // message 5 enables them again.
        mUploadPptChoose.setEnabled(false);
        mUploadPptChoose.setBackground(getResources().getDrawable(R.drawable.gray_btn_radio_bg));
        mUploadPptStart.setEnabled(false);
        mUploadPptStart.setTextColor(getResources().getColor(R.color.text_color_999999));
        mUploadPptStart.setText("上传中...");
        // Example: userId 42, time 1700000000000 and file "lesson.pptx" give
        // "42_1700000000000.pptx"; indexOf takes the first dot, so "a.b.pptx" keeps ".b.pptx".
        objectName = App.userId + "_" + System.currentTimeMillis() + fileName.substring(fileName.indexOf("."));
        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    /**
     * Built in createView, so it exists before any upload can start.
     */
    private OSS oss;

    /**
     * Kept so the handler can cancel it after success and onDestroy can cancel an upload still
     * running.
     */
    private OSSAsyncTask task;

    /**
     * Sends the file at filePath to bucketName under objectName without blocking; results come
     * back only through handler messages.
     */
    public void upload() {
        PutObjectRequest put = new PutObjectRequest(bucketName, objectName, filePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request,long currentSize, long totalSize) {
                // Example: 3,500,000 of 10,000,000 bytes gives 35 and tenth 3; a message goes out
                // only when a new tenth is reached, so an upload sends at most about ten.
                int progress = (int) (100 * currentSize / totalSize);
                if (currentPro < progress / 10) {
                    currentPro = progress / 10;
                    Log.e(TAG,"currentSize: "+currentSize+" totalSize: "+totalSize+ " progress: "+progress);
                    Message msg = new Message();
                    msg.obj = progress;
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }
        });

        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.e(TAG,"UploadSuccess");
                Log.e(TAG,result.getETag());
                Log.e(TAG,result.getRequestId());

                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                Message msg = new Message();
                // On failure the bar is first sent back to 0 through message 3, then message 5
                // restores the buttons.
                msg.obj = 0;
                msg.what = 3;
                handler.sendMessage(msg);
                handler.sendEmptyMessage(5);
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e(TAG,serviceException.getErrorCode());
                    Log.e(TAG,serviceException.getRequestId());
                    Log.e(TAG,serviceException.getHostId());
                    Log.e(TAG,serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Message codes: 0 start upload, 1 poll conversion, 2 conversion percent, 3 upload percent, 4
     * upload done, 5 upload failed. A Handler built without a Looper uses the thread that creates
     * it, here the activity's main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Log.e(TAG,"msg.what="+msg.what+"   msg.obj="+msg.obj);
            switch (msg.what) {
                case 0:
                    upload();
                    break;
                case 1:
                    queryTask();
                    break;
                case 2:
                    // obj is the converted percentage from queryTask; at 100 the text changes to a
                    // wait message until queryTask sees Finished.
                    int progress = (Integer) msg.obj;
                    mUploadPptNumberProgressBar.setProgress(progress);
                    if (progress == 100) {
                        mUploadPptStart.setText("请稍后！");
                    }
                    break;
                case 3:
                    // Parsing obj's text accepts both the int values from the progress callback
                    // and the 0 sent on failure.
                    int pro = Integer.valueOf(msg.obj.toString());
                    Log.e(TAG,"upload progress："+pro);
                    mUploadPptNumberProgressBar.setProgress(pro);
                    break;
                case 4:
                    // The blank check keeps a repeated success message from starting a second
                    // conversion task.
                    if (StringUtils.isBlank(taskUUID)) {
                        task.cancel();
                        Log.e(TAG,"执行创建任务！");
                        createTask();
                    }
                    break;
                case 5:
                    // The upload failed: the user is told, and both buttons come back so the
                    // file can be sent again or another one chosen.
                    currentPro = 0;
                    ToastUtil.shortToast(mContext, "上传失败，请重试！");
                    mUploadPptChoose.setEnabled(true);
                    mUploadPptChoose.setBackground(getResources().getDrawable(R.drawable.orange_btn_radio_bg));
                    mUploadPptStart.setEnabled(true);
                    mUploadPptStart.setTextColor(getResources().getColor(R.color.text_color_orange));
                    mUploadPptStart.setText("开始上传");
                    break;
            }
        }
    };

    @ViewById(R.id.imageRight)
    private ImageView mImageRight;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.upload_ppt_lay)
    private LinearLayout mUploadPptLay;
    @ViewById(R.id.upload_ppt_choose)
    private Button mUploadPptChoose;
    @ViewById(R.id.upload_ppt_number_progress_bar)
    private NumberProgressBar mUploadPptNumberProgressBar;
    @ViewById(R.id.upload_ppt_start)
    private TextView mUploadPptStart;
    private Activity mActivity;

    /**
     * Last reported tenth of upload progress, from 0 to 10, shared between the progress callback
     * and the failure handler.
     */
    int currentPro = 0;
    /**
     * One timer serves the conversion polling; a java.util.Timer cannot schedule new tasks once
     * cancelled.
     */
    private Timer timer = new Timer();
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling and any upload still running once the screen closes, including after
        // finish() in queryTask.
        timer.cancel();
        if (task != null && !task.isCanceled()) {
            task.cancel();
        }
    }

    @OnClick(R.id.rightClickLayout)
    private void rightClickLayoutClick() {
        UIHelper.showWebView(mActivity,BaseService.BaseUrl+"v2/importFileA");
    }

    /**
     * Empty until createTask runs; it is set to a placeholder at once to block re-entry, then
     * replaced by the server's task id that queryTask sends.
     */
    private String taskUUID = "";

    public void createTask() {
        if (StringUtils.isBlank(taskUUID)) {
            taskUUID = "taskUUID";
        }else {
            Log.e(TAG,"已执行创建任务！");
            return;
        }
        // Reached only once per screen, as the placeholder set above makes later calls return
        // early.
        ToastUtil.shortToast(mContext, "上传成功，开始转码！");
        mUploadPptStart.setText("正在转码");
        // The bar now shows conversion progress instead of upload progress, so it starts again
        // from 0.
        mUploadPptNumberProgressBar.setProgress(0);
        WhiteService.me.createTask(mActivity, scheme+bucketName+"."+endpointName+"/"+objectName).execute(new HttpCallBack<CreateTaskModel>() {
            @Override
            public void onError(Exception ex) {
                ToastUtil.shortToast(mContext, "任务创建失败！");
            }

            @Override
            public void onSuccess(CreateTaskModel bean) {
                if (bean.getCode()==200){
                    taskUUID = bean.getMsg().getTaskUUID();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    };
                    // The first run is due at once (new Date()), then one every 3000 ms; the
                    // TimerTask runs on the timer's thread, so it only posts message 1 and
                    // queryTask starts from the handler.
                    timer.schedule(timerTask, new Date(), 3000);
                }else {
                    ToastUtil.longToast(mContext, bean.getMsg().getReason());
                }
            }
        });
    }

    /**
     * Each poll sends the task id with the room uuid and token. Fail closes the screen, any other
     * 200 reply posts the percentage as message 2, and Finished also stops the timer and posts
     * InsertPPTEvent for subscribers.
     */
    public void queryTask() {
        WhiteService.me.queryTasks(mActivity, taskUUID,uuid,roomToken).execute(new HttpCallBack<QueryTaskModel>() {
            @Override
            public void onError(Exception ex) {
                ToastUtil.shortToast(mContext, "查询任务执行失败！");
            }

            @Override
            public void onSuccess(QueryTaskModel bean) {
                if (bean.getCode() == 200) {
                    // Fail is checked before the progress message, so a failed task shows no
                    // further progress; the timer is then stopped in onDestroy.
                    if("Fail".equals(bean.getMsg().getTask().getConvertStatus())){
                        ToastUtil.longToast(mContext, "PPT转换失败，请重试！");
                        finish();
                        return;
                    }

                    Message message = new Message();
                    message.what = 2;
                    message.obj = bean.getMsg().getTask().getConvertedPercentage();
                    handler.sendMessage(message);

                    if("Finished".equals(bean.getMsg().getTask().getConvertStatus())){
                        timer.cancel();
                        mUploadPptStart.setText("创建完毕");
                        ToastUtil.shortToast(mContext, "PPT已上传完成！");
                        EventBus.getDefault().post(new InsertPPTEvent());
                        finish();
                        return;
                    }
                } else {
                    ToastUtil.longToast(mContext, bean.getMsg().getTask().getReason());
                }
            }
        });
    }
}
