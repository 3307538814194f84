/*
 * Runs a foreground service that captures the screen and publishes it into an Agora live channel
 * as a broadcaster. onStartCommand reads the room name and teacher id from the intent into static
 * fields and checks permissions. initModules then sets up a GL renderer and a ScreenCapture, wires
 * each captured texture frame to the RtcEngine, configures the engine on first use and joins the
 * channel, after which startCapture begins producing frames. The engine, capture and renderer are
 * static, so they outlive one service instance. deInitModules, called from onDestroy, leaves the
 * channel and releases the capture and renderer but keeps the configured engine.
 */
package com.telnerel.network.activity.mine.scr;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.telnerel.network.R;
import com.telnerel.network.app.Application;
import com.telnerel.network.live.model.ConstantApp;
import com.telnerel.network.rtc.ss.GLRender;
import com.telnerel.network.rtc.ss.ImgTexFrame;
import com.telnerel.network.rtc.ss.SinkConnector;
import com.telnerel.network.rtc.ss.capture.ScreenCapture;
import com.telnerel.network.utils.ToastUtil;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class ShareService extends Service {
    static final String LOG_TAG = "ShareService";
    /**
     * Created and configured only once; deInitModules leaves the channel without clearing this
     * field, so later starts reuse the same engine.
     */
    private static RtcEngine mRtcEngine;
    /**
     * Stays false here, so initModules always sizes the offscreen surface in portrait.
     */
    private boolean mIsLandSpace = false;
    private static ScreenCapture mScreenCapture;
    private static GLRender mScreenGLRender;
    /**
     * Identifies the foreground notification and also selects which channel
     * createNotificationChannel builds.
     */
    private static final int FORE_NOTIFICATION_ID = 44343;
    /**
     * Filled from the start intent's extras and read by initModules when joining the channel.
     */
    public static String roomName;
    public static int teacherId;

    Context mContext;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        //  创建
        Log.e(LOG_TAG, "MyService is oncreate");


    }
    public void setRoomName(String rName){
        this.roomName = rName;
    }
    public void setTeacherId(int id){
        this.teacherId = id;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mContext = getApplicationContext();
        // A restarted sticky service can receive a null intent, in which case nothing is started.
        if(intent != null) {
            ShareService.roomName = intent.getStringExtra("roomName");
            ShareService.teacherId = intent.getIntExtra("teacherId", 0);
            Log.e(LOG_TAG, "onStartCommand:" + ShareService.roomName + "  " + ShareService.teacherId);
            checkSelfPermissions();
            initModules();
            ToastUtil.longToast(mContext, "已开启屏幕共享");

            // The service is promoted to the foreground before capture begins.
            startForeground(FORE_NOTIFICATION_ID, getForeNotification());
            Log.e(LOG_TAG, "MyService is onStartCommand");

            startCapture();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public static String generateChannelId(Context context, int notifyId)
    {
        // Below Android O the id stays empty, because channels do not exist there.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            channelId = createNotificationChannel(context, notifyId);
        }
        return channelId;
    }

    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static String createNotificationChannel(Context context, int notifyId)
    {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = null;
        NotificationChannel notificationChannel = null;
        // Only the foreground notification id produces a channel, named "invisible_noti" with
        // IMPORTANCE_NONE.
        if (notifyId == FORE_NOTIFICATION_ID)
        {
            channelId = "invisible_noti";
            String channelName = "Beckon";
            int importance = NotificationManager.IMPORTANCE_NONE;
            notificationChannel = new NotificationChannel(channelId, channelName, importance);
        }
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }

    public Notification getForeNotification() {
        Intent intent = new Intent(this, SCRInteractRoomActivity.class);
        // Tapping the notification opens SCRInteractRoomActivity; FLAG_UPDATE_CURRENT reuses any
        // existing pending intent with new extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = generateChannelId(this, FORE_NOTIFICATION_ID);
        }
        String title = getResources().getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(title)
                .setContentText("SDFSDFSD")
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(Color.RED);
        }

        Notification notification = builder.build();
        // The ongoing flag keeps the user from swiping the notification away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    @Override
    public void onDestroy() {
        Log.e(LOG_TAG, "OnDestory");
        ToastUtil.longToast(mContext, "已结束屏幕共享");
        // Leaves the channel and releases the capture and GL renderer held in the static fields.
        deInitModules();
    }

    private boolean checkSelfPermissions() {
        // The && chain stops at the first missing permission, and each permission uses its own
        // request code from 2 to 5.
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO, 2) &&
                checkSelfPermission(Manifest.permission.CAMERA, 3) &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,4) &&
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE,5);
    }

    public boolean checkSelfPermission(String permission, int requestCode) {
        Log.e("checkSelfPermission ", permission + " " + requestCode);
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            // Permissions can only be requested through an Activity; otherwise the method just
            // reports false.
            if (mContext instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{permission},
                        requestCode);
            }
            return false;
        }
        // A granted camera permission also starts the application's worker thread.
        if (Manifest.permission.CAMERA.equals(permission)) {
            final Application application = (Application) getApplication();

            application.initWorkerThread();
        }

        return true;
    }
    private void initModules() {
        WindowManager w = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        w.getDefaultDisplay().getMetrics(metrics);

        if (mScreenGLRender == null)
            mScreenGLRender = new GLRender();


        // Raw pixel size of the default display, in the device's current orientation.
        int width = w.getDefaultDisplay().getWidth();
        int height = w.getDefaultDisplay().getHeight();
        // Swap so the offscreen size matches the wanted orientation
        if ((mIsLandSpace && width < height) || (!mIsLandSpace && width > height)) {
            // For example, a landscape 1920x1080 display with mIsLandSpace false becomes
            // 1080x1920; a portrait 1080x1920 display is left as it is.
            int temp = width;
            width = height;
            height = temp;
        }

        // The renderer must already exist here, since setOffscreenPreview initializes it with this
        // size.
        setOffscreenPreview(width, height);
        Log.e(LOG_TAG, width + " " + height);
        if (mScreenCapture == null)
            mScreenCapture = new ScreenCapture(mContext, mScreenGLRender, metrics.densityDpi);
        // Each captured texture frame is wrapped in an AgoraVideoFrame and pushed to the engine.
        mScreenCapture.mImgTexSrcConnector.connect(new SinkConnector<ImgTexFrame>() {
            @Override
            public void onFormatChanged(Object obj) {
                Log.e(LOG_TAG, "onFormatChanged " + obj.toString());
            }

            @Override
            public void onFrameAvailable(ImgTexFrame frame) {
                // Frames that arrive before the engine exists are dropped.
                if (mRtcEngine == null) {
                    return;
                }

                AgoraVideoFrame vf = new AgoraVideoFrame();
                vf.format = 11;
                vf.timeStamp = frame.pts;
                // The stride is set to the frame width, and the texture is shared through the
                // renderer's EGL context together with the frame's texture matrix.
                vf.stride = frame.mFormat.mWidth;
                vf.height = frame.mFormat.mHeight;
                vf.textureID = frame.mTextureId;
                vf.syncMode = true;
                vf.eglContext14 = mScreenGLRender.getEGLContext();
                vf.transform = frame.mTexMatrix;
                mRtcEngine.pushExternalVideoFrame(vf);
            }
        });
        mScreenCapture.setOnScreenCaptureListener(new ScreenCapture.OnScreenCaptureListener() {
            @Override
            public void onStarted() {
                Log.e(LOG_TAG, "ScreenCaptureListenerScreen Record Started");
            }

            @Override
            public void onError(int error) {
                Log.e(LOG_TAG, "ScreenCaptureListeneronError " + error);
            }
        });

        // Engine creation and setup run only on the first start.
        if (mRtcEngine == null) {
            try {
                mRtcEngine = RtcEngine.create(getApplicationContext(), "YOUR_AGORA_APP_ID", mRtcEventHandler);
            } catch (Exception e) {
                Log.e(LOG_TAG, Log.getStackTraceString(e));

                // A failed engine creation is rethrown as a RuntimeException, which stops the
                // service start.
                throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
            }

            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);

            mRtcEngine.enableVideo();

            mRtcEngine.enableLocalAudio(true);

            // The frames are GL textures, so a device without texture encoding cannot be used at
            // all.
            boolean support = mRtcEngine.isTextureEncodeSupported();
            if (!support) {
                throw new RuntimeException("Can not work on device do not supporting texture" + mRtcEngine.isTextureEncodeSupported());
            }



            // Enables an external video source that uses textures in push mode, which matches
            // pushExternalVideoFrame in the frame sink.
            mRtcEngine.setExternalVideoSource(true, true, true);
            Log.e(LOG_TAG, "setExternalVideoSourcemRtcEngine");

            VideoEncoderConfiguration.VideoDimensions dimension = ConstantApp.VIDEO_DIMENSIONS[5];
            // Encodes at 15 fps with adaptive orientation, using the sixth dimension entry from
            // ConstantApp.
            mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(dimension,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    0,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));

            mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
            mRtcEngine.enableWebSdkInteroperability(true);
        }

        // This client only sends video, so all remote video streams are muted.
        mRtcEngine.muteAllRemoteVideoStreams(true);
        // Joins with a null token and uid teacherId + 1000000; for example, teacher 42 joins as
        // 1000042.
        mRtcEngine.joinChannel(null, ShareService.roomName, "OpenLiveScreen", this.teacherId + 1000000);
    }

    /**
     * Static, so it can be passed to the static engine; it only logs engine events.
     */
    static final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Masking with 0xFFFFFFFFL prints the uid as unsigned, so -1 appears as 4294967295.
            Log.e(LOG_TAG, "onJoinChannelSuccess " + channel + " " + (uid & 0xFFFFFFFFL));


        }

        @Override
        public void onWarning(int err) {
            Log.e(LOG_TAG, "onWarning " + err);
        }

        @Override
        public void onError(int err) {
            Log.e(LOG_TAG, "onError " + err);
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            Log.e(LOG_TAG, "onAudioRouteChanged " + routing);
        }
    };

    /**
     * The capture and renderer are set to null so the next initModules builds new ones.
     */
    public static void deInitModules() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }

        if (mScreenCapture != null) {
            mScreenCapture.release();
            mScreenCapture = null;
        }
        if (mScreenGLRender != null) {
            mScreenGLRender.quit();
            mScreenGLRender = null;
        }
    }
    public void setOffscreenPreview(int width, int height) throws IllegalArgumentException {
        // Rejects a zero or negative size before the renderer is initialized.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid offscreen resolution");
        }
        mScreenGLRender.init(width, height);
    }
    private void startCapture() {
        // initModules must have run first, since it creates mScreenCapture.
        mScreenCapture.start();
    }

    private void stopCapture() {
        mScreenCapture.stop();
    }

}
