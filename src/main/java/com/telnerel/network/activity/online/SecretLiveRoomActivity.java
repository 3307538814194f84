/*
 * Runs one live-class room in which a teacher broadcasts camera video and draws on a shared
 * whiteboard, while students watch a pulled stream, chat and send gifts. onCreate reads the room
 * from the intent, starts a server-timed countdown and signs a push URL. After the first layout
 * pass, initUIandEvent sets up the RTC engine for broadcasters or the stream player for the
 * audience, and loading the user profile then starts the whiteboard and the RTM chat channel. Both
 * sides stay in step through JSON channel messages whose integer type (1 join, 2 leave, 3 chat,
 * 4-6 gifts, 7-12 video and screen-share control, 13 homework) is routed by the main-thread
 * handler. Shared fields hold the video mode, camera facing, palette flags and scene counters;
 * doLeaveChannel tears down the channels, whiteboard and timer.
 */
package com.telnerel.network.activity.online;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.herewhite.sdk.Room;
import com.herewhite.sdk.RoomCallbacks;
import com.herewhite.sdk.RoomParams;
import com.herewhite.sdk.WhiteBroadView;
import com.herewhite.sdk.WhiteSdk;
import com.herewhite.sdk.WhiteSdkConfiguration;
import com.herewhite.sdk.domain.DeviceType;
import com.herewhite.sdk.domain.ImageInformation;
import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.Point;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RectangleConfig;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.SDKError;
import com.herewhite.sdk.domain.Scene;
import com.herewhite.sdk.domain.ViewMode;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.dialog.TalkDialog;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.image.entity.ImageEntity;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.service.UploadService;
import com.telnerel.framelibrary.util.DensityUtils;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.app.App;
import com.telnerel.network.app.Application;
import com.telnerel.network.event.ConnectionChangeEvent;
import com.telnerel.network.event.ConnectionLostEvent;
import com.telnerel.network.event.ReloadSecretCourseEvent;
import com.telnerel.network.event.StreamPublishedSuccessEvent;
import com.telnerel.network.event.StreamRecoveringPublishedEvent;
import com.telnerel.network.live.BaseActivity;
import com.telnerel.network.live.model.AGEventHandler;
import com.telnerel.network.live.model.ChannelMessageModel;
import com.telnerel.network.live.model.ConstantApp;
import com.telnerel.network.live.model.StudentModel;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.UploadImgGetWH;
import com.telnerel.network.rtm.ChatManager;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.service.OnlineCoursesService;
import com.telnerel.network.service.RoomService;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.HMACSHA1;
import com.telnerel.network.utils.ToastUtil;
import com.telnerel.network.widget.ThumbsUpDzLayout;
import com.telnerel.network.widget.ThumbsUpGzLayout;
import com.telnerel.network.widget.ThumbsUpXhLayout;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.jessyan.autosize.internal.CancelAdapt;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;

/**
 * Acts as its own RTC event handler (AGEventHandler) and as the click listener for every button
 * wired in initView; CancelAdapt keeps the screen-size auto adaptation off for this screen.
 */
public class SecretLiveRoomActivity extends BaseActivity implements AGEventHandler, View.OnClickListener,CancelAdapt {
    String LOG_TAG = "SecretLiveRoomActivity";

    private Context mContext;
    private Activity mActivity;

    private int cRole;
    private int userId;
    private int roomId;
    private String roomName;
    private String roomTitle;
    private StudentModel stuModel;
    /**
     * Static fields, overwritten from the intent by each onCreate, so every instance of this
     * screen sees the values of the most recently created one.
     */
    public static int teacherId;
    public static int purchasedNum;
    public static boolean isJoin;

    /**
     * Maps an RTC uid to its render surface; only the broadcaster's own preview is stored here,
     * under userId, and doLeaveChannel clears it.
     */
    private final HashMap<Integer, SurfaceView> mUidsList = new HashMap<>();

    //RTM
    private ChatManager mChatManager;
    private RtmClient mRtmClient;// RTM==>Agora
    private RtmChannel mRtmChannel;
    /**
     * Whiteboard room uuid and token from the intent, handed to RoomParams in joinRoom.
     */
    String uuid = "";
    String roomToken = "";
    private List<ChannelMessageModel> mMsgList;

    /**
     * colorArr and colorIntArr must stay in the same order: colorSelect indexes both, the hex
     * string tinting the tool icons and the RGB triple going to the whiteboard stroke.
     */
    private String[] colorArr = new String[]{"#EE3554", "#0058FA", "#F5AC46", "#6FA861", "#955CA3", "#212028"};
    private Object[] colorIntArr = new Object[]{new int[]{238, 53, 84}, new int[]{0, 88, 250}, new int[]{245, 172, 70}, new int[]{111, 168, 97}, new int[]{149, 92, 163}, new int[]{33, 32, 40}};
    /**
     * Index 0-5 into the two colour arrays, set by the radio group in bindButton; 0 (red) is the
     * starting colour.
     */
    private int colorSelect = 0;
    /**
     * True when the pencil is already the active tool, so the next pencil tap toggles the palette
     * instead of only selecting the pencil; starts true, so the first pencil tap opens the
     * palette.
     */
    private boolean isSelectColor = true;
    private boolean isPaletteShow = false;
    private int type = 0;
    private int onLineUser = 0;
    int whiteWidth = 0;
    int whiteHeight = 0;
    double sceneWidth = 0;
    double sceneHeight = 0;
    /**
     * Set when the whiteboard phase becomes "disconnected" and cleared when joinRoom succeeds; the
     * RTC CONNECTED event rejoins the whiteboard only while it is true.
     */
    private boolean isDisconnected = false;

    private EditText etInput;
    private EditorActionListener editorActionListener;
    private TextView mRoomNum;
    private TextView mBigRoomNum;//大屏人数
    private RelativeLayout mWhiteLayout;
    private WhiteBroadView whiteBroadView;
    private Room whiteRoom;
    private ImageView button1;
    private ImageView button2;
    private ImageView button3;
    private ImageView pencil;
    private ImageView eraser;
    private ImageView text;
    private ImageView picture;
    private ImageView clear;
    private ImageView move;
    private ImageView hide;
    private RadioGroup rgColorGroup;
    private LinearLayout ll_palette;
    //课程剩余时间
    private TextView mLiveTime;
    private TextView mTitle;
    private CountDownTimer timer;
    private boolean isStartCountDowner = false;
    /**
     * Milliseconds left until the class ends: the server's second count times 1000, e.g. 3725 s
     * becomes 3725000.
     */
    private int diff = 0;// 离课程结束时间，单位毫秒
    /**
     * Palette slide distance, 99dp converted to pixels in onCreate; moveAnim slides the palette
     * out by +mRange and back to 0 with -mRange.
     */
    private Float mRange = 0f;//调色板滑动距离
    //礼物
    private boolean isGiftsShow = false;
    //图片上传
    int finalWidth = 0;
    /**
     * Target image size worked out by insertPic and read later inside its asynchronous world-point
     * callback.
     */
    int finalHeight = 0;
    ArrayList<ImageEntity> mImageList = new ArrayList<>();
    //GLIDE
    private GlideHelper mGlideHelper;
    //ppt翻页
    private TextView mSceneCounts;//总页数
    private TextView mSceneCurrent;//当前页
    /**
     * One-based page numbers shown in the page counters; the whiteboard reports a zero-based
     * index, so its index plus one lands here.
     */
    int sceneCounts = 1;
    int sceneCurrent = 1;
    /**
     * 1 = small video, 2 = enlarged video; the teacher replays message 7 to students who join
     * while this is 2.
     */
    private int videoModel = 1;//模式
    /**
     * Tracks the camera facing after each switchCamera; when false, the teacher resends message 10
     * to late joiners so their players drop the mirror.
     */
    private boolean isFrontCamera = true;
    //七牛
    private String streamUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the connection and publish events handled by the Event methods; the guard
        // avoids a second registration, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_secret_live_room);
        mActivity = this;
        mGlideHelper = new GlideHelper();

        mContext = getApplicationContext();
        ImmersionBar.with(mActivity)
                .keyboardEnable(false)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.colorPrimary)//状态栏颜色
                .init();

        // Intent extras carry the role, room id, channel name, title, whiteboard uuid and token,
        // teacher id, room type, purchased-seat count and joined flag; a missing int extra becomes
        // 0.
        Intent i = getIntent();
        cRole = i.getIntExtra("C_Role", 0);
        userId = App.userId;
        roomId = i.getIntExtra("ecHANEL_ID", 0);
        roomName = i.getStringExtra("ecHANEL");
        roomTitle = i.getStringExtra("ecHANEL_TITLE");
        uuid = i.getStringExtra("ecUUID");
        roomToken = i.getStringExtra("ecROOM_TOKEN");
        teacherId = i.getIntExtra("ecTEACHER_ID", 0);
        type = i.getIntExtra("ecROOM_TYPE", 0);
        purchasedNum = i.getIntExtra("ecROOM_PUR_NUM", 0);
        isJoin = i.getBooleanExtra("ecROOM_IS_JOIN", false);
        Log.e(LOG_TAG, cRole + "  " + userId + "  " + roomId + "   " + roomName + "   " + uuid + "   " + teacherId);

        // Defers initUIandEvent until the content view has been laid out once; the listener
        // removes itself first so later layout passes do not repeat the setup.
        final View layout = findViewById(android.R.id.content);
        layout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        initUIandEvent();
                    }
                });

        // Asks the server how many seconds remain in the class; on success the countdown starts,
        // and on a network or non-200 reply only a toast is shown and no timer runs.
        CommonService.me.secretCourseTimeDiff(mActivity, roomId).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception ex) {
                ToastUtil.longToast(mActivity, R.string.net_error);
            }

            @Override
            public void onSuccess(CommonRet data) {
                if (data.getCode() == 200) {
                    // The reply data is a decimal second count; a non-numeric value would throw
                    // NumberFormatException here.
                    diff = Integer.parseInt(data.getData()) * 1000;
                    countDowner(diff);
                } else {
                    ToastUtil.longToast(mActivity, R.string.net_error);
                }
            }
        });

        // Computed once, here, so both palette animations use the same pixel distance.
        mRange = (float) DensityUtils.dp2px(this, 99);


        // 推流地址签名，6小时后过期
        long expireTime = System.currentTimeMillis() / 1000 + 3600 * 6;
        // The signed path is the stream path plus an expiry in Unix seconds, six hours (21600 s)
        // ahead of now.
        String url = "/live-hub/secret-room-" + roomId + "?e=" + expireTime;
        String tokenTemp = "";
        // HMAC-SHA1 of the path keyed with App.QNSK, then URL-safe Base64 without line breaks; if
        // signing throws, the token stays empty and the URL is still built.
        try {
            tokenTemp = Base64.encodeToString(HMACSHA1.HmacSHA1Encrypt(url, App.QNSK), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Final push URL: host, signed path, then "&token=" followed by App.QNAK, a colon and the
        // signature; it is used by onJoinChannelSuccess and the reconnect handlers.
        String tempurl = "rtmp://pili-publish.live-host.example" + url + "&token=" + App.QNAK + ":" + tokenTemp;
        streamUrl = tempurl;
    }

    /**
     * Called once from the global layout listener; the views must be bound before the
     * role-specific branches below touch the buttons and video layouts.
     */
    @Override
    protected void initUIandEvent() {
        initView();
        initData();

        event().addEventHandler(this);

        // A role of 0 means the intent carried no C_Role extra, and setup stops with an exception
        // because neither branch can run.
        int role = cRole;
        if (role == 0) {
            throw new RuntimeException("Should not reach here");
        }

        doConfigEngine(role);

        // Is Sender
        if (isBroadcaster(cRole)) {
            // Sender setting
            SurfaceView surface = RtcEngine.CreateRendererView(mContext);
            // The broadcaster renders its own camera into a fresh surface, cropped to fill
            // (HIDDEN), with local mirroring on and remote-view mirroring enabled through the
            // engine parameter.
            rtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, userId));
            rtcEngine().setLocalVideoMirrorMode(1);//开启本地镜像
            worker().getRtcEngine().setParameters("{\"che.video.enableRemoteViewMirror\":true}");
            // Kept under the user's own id so doLeaveChannel can clear it with the rest of the
            // map.
            mUidsList.put(userId, surface);

            Log.e(LOG_TAG, "init Broadcaster");

            // Preview starts before joining the channel, so the camera is visible while the join
            // is still in progress; after that come the education audio scenario and the beauty
            // filter.
            worker().preview(true, surface, userId);

            broadcasterUI();

            worker().getRtcEngine().setAudioProfile(Constants.AudioProfile.getValue(Constants.AudioProfile.DEFAULT), Constants.AudioScenario.getValue(Constants.AudioScenario.EDUCATION));

            worker().getRtcEngine().setBeautyEffectOptions(true, new BeautyOptions(2, 0.5f, 1, 0.5f));

            // Joins the RTC channel named by the intent and records the uid in both config
            // objects; onJoinChannelSuccess continues the teacher's setup.
            worker().joinChannel(roomName, userId);
            config().mUid = userId;
            worker().getEngineConfig().mUid = userId;
        } else { // Is receiver,频道接受消息
            audienceUI();
        }
    }

    //**********************************************白板音视频**********************************************

    public void initView() {
        // Binds every view, greys out the whiteboard tool icons until bindButton colours the
        // active one, and sizes the small video area from the screen width.
        button1 = (ImageView) findViewById(R.id.btn_1);
        button2 = (ImageView) findViewById(R.id.btn_2);
        button3 = (ImageView) findViewById(R.id.btn_3);
        pencil = (ImageView) findViewById(R.id.iv_pencil_icon);
        eraser = (ImageView) findViewById(R.id.iv_eraser_icon);
        text = (ImageView) findViewById(R.id.iv_text_icon);
        picture = (ImageView) findViewById(R.id.iv_picture_icon);
        clear = (ImageView) findViewById(R.id.iv_clear_icon);
        move = (ImageView) findViewById(R.id.iv_move_icon);
        ll_palette = (LinearLayout) findViewById(R.id.ll_palette);
        rgColorGroup = (RadioGroup) findViewById(R.id.rg_color_group);
        pencil.setColorFilter(Color.LTGRAY);
        eraser.setColorFilter(Color.LTGRAY);
        text.setColorFilter(Color.LTGRAY);
        picture.setColorFilter(Color.LTGRAY);
        clear.setColorFilter(Color.LTGRAY);
        move.setColorFilter(Color.LTGRAY);

        //聊天消息
        mMsgRecyclerView = (RecyclerView) findViewById(R.id.msg_recycler_view);
        // This list is the adapter's backing list, so addData appends to it and the scroll calls
        // use its size.
        mMsgList = new ArrayList<>();
        initMsgRV();
        etInput = (EditText) findViewById(R.id.et_input);
        editorActionListener = new EditorActionListener();
        etInput.setOnEditorActionListener(editorActionListener);

        ImageView close = (ImageView) findViewById(R.id.close_room);
        hide = (ImageView) findViewById(R.id.btn_hide);

        close.setOnClickListener(this);
        hide.setOnClickListener(this);

        //课程剩余时间
        mLiveTime = (TextView) findViewById(R.id.secret_live_time);
        //标题
        mTitle = (TextView) findViewById(R.id.secret_live_title);
        mTitle.setText("《" + roomTitle + "》");
        //白板区域
        mWhiteLayout = (RelativeLayout) findViewById(R.id.white_layout);
        //人数
        mRoomNum = (TextView) findViewById(R.id.room_num);
        mBigRoomNum = (TextView) findViewById(R.id.big_room_num);

        //视频区域
        mVideoViewLayout = (RelativeLayout) findViewById(R.id.video_view_layout);
        mBigVideoViewLayout = (RelativeLayout) findViewById(R.id.big_video_view_layout);
        mTeacherVideo = (FrameLayout) findViewById(R.id.teacher_video);
        mTeacherBigVideo = (FrameLayout) findViewById(R.id.teacher_big_video);
        mPLVideoView = (PLVideoTextureView) findViewById(R.id.PLVideoView);
        mBigPLVideoView = (PLVideoTextureView) findViewById(R.id.BigPLVideoView);
        mSurfaceViewLayout = (FrameLayout) findViewById(R.id.SurfaceViewLayout);
        mBigSurfaceViewLayout = (FrameLayout) findViewById(R.id.BigSurfaceViewLayout);

        // Small video area: 25% of the screen width wide, with a height of 0.56 times that width,
        // e.g. 1080 px wide gives 270 × 151.
        WindowManager wm = mActivity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        ViewGroup.LayoutParams params1 = mVideoViewLayout.getLayoutParams();
        params1.width = (int) (width * 0.25);
        params1.height = (int) (width * 0.25 * 0.56);
        mVideoViewLayout.setLayoutParams(params1);

        //礼物、课堂作业
        mSubWorkLayout = (RelativeLayout) findViewById(R.id.sub_work_layout);
        mSubWorkLayout.setOnClickListener(this);
        mGiftBtnLayout = (RelativeLayout) findViewById(R.id.gift_btn_layout);
        mGiftsLayout = (LinearLayout) findViewById(R.id.gifts_layout);
        mGiftBtnLayout.setOnClickListener(this);
        mGiftDz = (RelativeLayout) findViewById(R.id.gift_dz);//点赞礼物
        mGiftGz = (RelativeLayout) findViewById(R.id.gift_gz);//鼓掌礼物
        mGiftXh = (RelativeLayout) findViewById(R.id.gift_xh);//鲜花礼物
        mGiftDz.setOnClickListener(this);//点赞礼物
        mGiftGz.setOnClickListener(this);//鼓掌礼物
        mGiftXh.setOnClickListener(this);//鲜花礼物
        //礼物动画
        mDzLayout = (ThumbsUpDzLayout) findViewById(R.id.lay_thumbsup_dz);//点赞
        mGzLayout = (ThumbsUpGzLayout) findViewById(R.id.lay_thumbsup_gz);//鼓掌
        mXhLayout = (ThumbsUpXhLayout) findViewById(R.id.lay_thumbsup_xh);//鲜花

        ImageView next = (ImageView) findViewById(R.id.next);
        ImageView prve = (ImageView) findViewById(R.id.previous);
        ImageView delete = (ImageView) findViewById(R.id.delete_ppt);
        ImageView replace = (ImageView) findViewById(R.id.replace_ppt);

        next.setOnClickListener(this);
        prve.setOnClickListener(this);
        delete.setOnClickListener(this);
        replace.setOnClickListener(this);

        //页数
        mSceneCounts = (TextView) findViewById(R.id.room_scene_counts);
        mSceneCurrent = (TextView) findViewById(R.id.room_scene_current);

        //老师可点击按钮布局
        mPptControlLayout = (LinearLayout) findViewById(R.id.ppt_control_layout);


        //视频放大、缩小
        mVideoToBigView = (ImageView) findViewById(R.id.video_to_big_view);
        mVideoToBigView.setOnClickListener(this);

        mVideoToSmallView = (ImageView) findViewById(R.id.video_to_small_view);
        mVideoToSmallView.setOnClickListener(this);

        mBtnLayout = (RelativeLayout) findViewById(R.id.btn_layout);
        mBtnSwitchCamera = (ImageView) findViewById(R.id.btn_switch_camera);
        mBtnSwitchCamera.setOnClickListener(this);

        //屏幕共享
        mScreenSharePLVideoView = (PLVideoTextureView) findViewById(R.id.ScreenSharePLVideoView);
        mScreenShareLayout = (LinearLayout) findViewById(R.id.screen_share_layout);
        // Screen-share playback fills the frame and may crop; it reuses the big-video size
        // listener, so it resizes to the big surface dimensions.
        mScreenSharePLVideoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);//自适应窗口（可能会有裁剪）
        mScreenSharePLVideoView.setOnVideoSizeChangedListener(mOnBigVideoSizeChangedListener);

    }

    /**
     * Only loads the user profile; the whiteboard and chat start from that request's callback.
     */
    public void initData() {
        initStuData();
    }

    /**
     * Handles the gift panel, PPT paging and editing, homework upload, closing, tool hiding,
     * camera switching and the teacher's video-size toggles; each whiteboard action is skipped
     * while whiteRoom is still null.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.gift_btn_layout://礼物点击弹出
                // isGiftsShow decides the direction: +92dp slides the gift panel down (closed),
                // -92dp slides it up (open), and the button background changes to match.
                if (isGiftsShow) {
                    mGiftBtnLayout.setBackground(getResources().getDrawable(R.drawable.gray_round_bg));
                    giftMoveAnim(Float.valueOf(DensityUtils.dp2px(mContext, 92)));
                    isGiftsShow = false;
                } else {
                    mGiftBtnLayout.setBackground(getResources().getDrawable(R.drawable.gray_bottom_round_bg));
                    giftMoveAnim(-Float.valueOf(DensityUtils.dp2px(mContext, 92)));
                    isGiftsShow = true;
                }
                break;
            // Each gift closes the panel and sends its message type (4, 5 or 6); the local echo in
            // the handler plays the animation and reports the gift to the server.
            case R.id.gift_dz:
                mGiftBtnLayout.setBackground(getResources().getDrawable(R.drawable.gray_round_bg));
                giftMoveAnim(Float.valueOf(DensityUtils.dp2px(mContext, 92)));
                isGiftsShow = false;
                sendChannelMessage(4, "点赞");
                break;
            case R.id.gift_gz:
                mGiftBtnLayout.setBackground(getResources().getDrawable(R.drawable.gray_round_bg));
                giftMoveAnim(Float.valueOf(DensityUtils.dp2px(mContext, 92)));
                isGiftsShow = false;
                sendChannelMessage(5, "鼓掌");
                break;
            case R.id.gift_xh:
                mGiftBtnLayout.setBackground(getResources().getDrawable(R.drawable.gray_round_bg));
                giftMoveAnim(Float.valueOf(DensityUtils.dp2px(mContext, 92)));
                isGiftsShow = false;
                sendChannelMessage(6, "鲜花");
                break;
            case R.id.next:
                if (whiteRoom == null) break;
                whiteRoom.pptNextStep();
                break;
            case R.id.previous:
                if (whiteRoom == null) break;
                whiteRoom.pptPreviousStep();
                break;
            case R.id.delete_ppt:
                if (whiteRoom == null) break;
                String scenePath = whiteRoom.getSceneState().getScenePath();
                // Pages whose path contains "init" are never removed; every other page is deleted.
                if (scenePath.indexOf("init") == -1) {
                    whiteRoom.removeScenes(scenePath);
                }
                break;
            // Request code 1003 comes back in onActivityResult, which uploads the photo as
            // homework and announces it with message 13.
            case R.id.sub_work_layout:
                //调相机
                UIHelper.showImageSelectOnlyOne(mActivity, true, 1003);
                break;
            case R.id.replace_ppt:
                if (whiteRoom == null) break;
                scenePath = whiteRoom.getSceneState().getScenePath();
                if (scenePath.indexOf("init") == -1) {
                    UIHelper.showImageSelectOnlyOne(mActivity, false, 1002);
                }
                break;
            // Posts the reload event before finishing so listeners can refresh the course list.
            case R.id.close_room:
                EventBus.getDefault().post(new ReloadSecretCourseEvent());
                finish();
                break;
            case R.id.btn_hide:
                // The view's tag holds the current hidden state: a null or false tag means the
                // tools are shown, so this tap hides them; a true tag means this tap shows them
                // again.
                Object hideTag = v.getTag();
                boolean hide = true;
                if (hideTag != null && (boolean) hideTag) {
                    hide = false;
                }
                v.setTag(hide);

                if (isBroadcaster(cRole)) {
                    doShowButtons(hide);
                }
                break;
            case R.id.btn_switch_camera:
                switchCamera();
                break;
            // Teacher-side switch to the enlarged layout: the local preview moves into the big
            // frame, students get message 7, and videoModel records the mode for late joiners.
            case R.id.video_to_big_view:
                //切换为大屏
                mVideoViewLayout.setVisibility(View.GONE);
                mTeacherVideo.removeAllViews();
                mBigVideoViewLayout.setVisibility(View.VISIBLE);
                doBigRenderRemoteUi();
                //发送消息
                sendChannelMessage(7, "放大视频");
                videoModel = 2;
                mBtnLayout.setVisibility(View.GONE);
                break;
            // Reverse of the enlarge step: the preview returns to the small frame, students get
            // message 8, and the camera-switch controls reappear.
            case R.id.video_to_small_view:
                //切换为小屏
                mVideoViewLayout.setVisibility(View.VISIBLE);
                mTeacherBigVideo.removeAllViews();
                mBigVideoViewLayout.setVisibility(View.GONE);
                doRenderRemoteUi(userId);
                //发送消息
                sendChannelMessage(8, "默认视频");
                videoModel = 1;
                mBtnLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 礼物区域滑动动画
     */
    public void giftMoveAnim(Float move) {
        // Always animates translationY from 0 to the given offset over 600 ms, so a close (+92dp)
        // starts from the open position's baseline rather than from its current value.
        ObjectAnimator moveAnim = new ObjectAnimator();

        moveAnim = ObjectAnimator.ofFloat(mGiftsLayout, "translationY", 0f, move);

        AnimatorSet set = new AnimatorSet();
        //按照放入顺序播放
        set.play(moveAnim);

        //设置播放时长
        set.setDuration(600);
        //开始播放
        set.start();
    }

    //**********************************************连接事件**********************************************

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(StreamPublishedSuccessEvent event) {
        // The teacher announces the join only once the stream is published; students restart
        // playback when they see a type 1 message from the teacher, so the pull begins after the
        // push exists.
        if (userId == teacherId) {
            if (isBroadcaster()) {
                sendChannelMessage(1, "加入房间");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//重连
    public void Event(StreamRecoveringPublishedEvent event) {
        // Removing and re-adding the same publish URL restarts the push after the publisher
        // reports recovery.
        worker().getRtcEngine().removePublishStreamUrl(streamUrl);
        worker().getRtcEngine().addPublishStreamUrl(streamUrl, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//失去连接
    public void Event(ConnectionLostEvent event) {
        // The push is restarted only if the RTC engine itself is still connected; otherwise
        // nothing happens here.
        int icu = worker().getRtcEngine().getConnectionState();
        if (icu == Constants.CONNECTION_STATE_CONNECTED) {
            worker().getRtcEngine().removePublishStreamUrl(streamUrl);
            worker().getRtcEngine().addPublishStreamUrl(streamUrl, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ConnectionChangeEvent event) {
        int icu = event.getState();
        switch (icu) {
            case Constants.CONNECTION_STATE_DISCONNECTED:
                Log.e(LOG_TAG, "ConnectionChangeEvent====:CONNECTION_STATE_DISCONNECTED");

                break;
            case Constants.CONNECTION_STATE_CONNECTING:
                Log.e(LOG_TAG, "ConnectionChangeEvent====:CONNECTION_STATE_CONNECTING");
                break;
            case Constants.CONNECTION_STATE_CONNECTED:
                Log.e(LOG_TAG, "ConnectionChangeEvent====:CONNECTION_STATE_CONNECTED");
                // After a whiteboard disconnect, RTC reconnection is used as the signal to rejoin
                // the whiteboard with a new SDK instance.
                if (isDisconnected) {
                    showShortToast("网络已恢复，尝试重新连接！");
                    initWhite();
                }
                break;
            case Constants.CONNECTION_STATE_RECONNECTING:
                Log.e(LOG_TAG, "ConnectionChangeEvent====:CONNECTION_STATE_RECONNECTING");
                break;
            case Constants.CONNECTION_STATE_FAILED:
                Log.e(LOG_TAG, "ConnectionChangeEvent====:CONNECTION_STATE_FAILED");
                break;

        }
    }

    //**********************************************用户信息、RTM**********************************************
    private void initStuData() {
        // Does nothing once the profile is loaded; the whiteboard and chat start only from the
        // success path, because sendChannelMessage reads the sender's name, avatar and id from
        // stuModel.
        if (stuModel == null) {
            new RoomService().getUserById(userId, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(LOG_TAG, "getUserById==onFailure==>" + e.getLocalizedMessage());
                    // On failure the request is repeated at once, without delay or limit, until it
                    // succeeds.
                    initStuData();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Runs on the HTTP thread, so UI work is moved to the main thread below; a
                    // finishing activity skips the whiteboard and chat setup.
                    stuModel = new Gson().fromJson(response.body().string(), StudentModel.class);

                    Log.e(LOG_TAG, "getUserById==>" + new Gson().toJson(stuModel));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) return;
                            initWhite();
                            initChat();
                        }
                    });
                }
            });
        }
    }

    private void initChat() {

        // mRtmClient becomes non-null only here, after stuModel is set, which is why
        // sendChannelMessage's null check on the client also protects its use of stuModel.
        mChatManager = Application.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
        initRTM();
    }

    private void initRTM() {
        // Logs into RTM with the user id as a string; the channel is created and joined only after
        // login succeeds.
        mRtmClient.login(null, String.valueOf(userId), new ResultCallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                Log.e(LOG_TAG, "onSuccess==============RTM：login success");

                try {
                    // Channel id is "secret-room-" plus the room id, so every member of one class
                    // shares it; a RuntimeException leaves mRtmChannel null and the check below
                    // stops the setup.
                    mRtmChannel = mRtmClient.createChannel("secret-room-" + roomId, mRtmChannelListener);
                } catch (RuntimeException e) {
                    Log.e(LOG_TAG, "Fails to create channel. Maybe the channel ID is invalid, or already in use. See the API reference for more information." + e.getLocalizedMessage());
                    ToastUtil.longToast(mActivity, "Fails to create channel. Maybe the channel ID is invalid, or already in use. See the API reference for more information." + e.getLocalizedMessage());
                }
                if (mRtmChannel == null) {
                    ToastUtil.longToast(mActivity, "RTM：mRtmChannel is null");
                    Log.e(LOG_TAG, "RTM：mRtmChannel is null");
                    return;
                }
                mRtmChannel.join(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                        Log.e(LOG_TAG, "Successfully joins the channel!");
                        // Students announce themselves as soon as they join; the teacher's
                        // announcement waits for StreamPublishedSuccessEvent.
                        if (userId != teacherId) {//老师加入房间后不发这条消息
                            sendChannelMessage(1, "加入房间");
                        }

                        mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
                            @Override
                            public void onSuccess(List<RtmChannelMember> responseInfo) {
                                // Online count is the live channel members plus the purchased
                                // seats, e.g. 5 members and 20 seats show "25人"; it goes through
                                // the handler because RTM callbacks are not on the main thread.
                                onLineUser = responseInfo.size() + purchasedNum;
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = onLineUser;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onFailure(ErrorInfo errorInfo) {
                            }
                        });
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Log.e(LOG_TAG, "join channel failure! errorCode = " + errorInfo.toString());
                        ToastUtil.longToast(mActivity, "join channel failure! errorCode = " + errorInfo.toString());
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e(LOG_TAG, "login failed=======RTM：" + errorInfo.toString());
                ToastUtil.longToast(mActivity, "login failed=======RTM：" + errorInfo.toString());
            }
        });
    }

    /**
     * RTM callbacks arrive off the main thread, so every UI change is forwarded to the handler or
     * to runOnUiThread.
     */
    private RtmChannelListener mRtmChannelListener = new RtmChannelListener() {
        @Override
        public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {
            String msg = rtmMessage.getText();
            Log.e(LOG_TAG, "消息接收成功！");
            ChannelMessageModel model = new Gson().fromJson(msg, ChannelMessageModel.class);
            // The sender's RTM user id is parsed as an int and stored on the message, so the
            // handler can tell whether the teacher sent it.
            model.setMemberUserId(Integer.parseInt(rtmChannelMember.getUserId()));

            Message msg1 = new Message();
            msg1.what = 1;
            msg1.obj = model;
            handler.sendMessage(msg1);
        }

        @Override
        public void onMemberJoined(RtmChannelMember rtmChannelMember) {
            // Joins and leaves both refresh the whole member list instead of adjusting a counter,
            // so the count cannot drift.
            mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
                @Override
                public void onSuccess(List<RtmChannelMember> responseInfo) {
                    onLineUser = responseInfo.size() + purchasedNum;
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = onLineUser;
                    handler.sendMessage(msg);

                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                }
            });
        }

        @Override
        public void onMemberLeft(RtmChannelMember rtmChannelMember) {
            mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
                @Override
                public void onSuccess(List<RtmChannelMember> responseInfo) {
                    onLineUser = responseInfo.size() + purchasedNum;
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = onLineUser;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                }
            });
            // When the teacher leaves the channel, both stream players stop; a later type 1
            // message from the teacher restarts the small one.
            if (rtmChannelMember.getUserId().equals(String.valueOf(teacherId))) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPLVideoView.stopPlayback();
                        mBigPLVideoView.stopPlayback();
                    }
                });
            }
        }
    };

    /**
     * Created during field setup on the main thread, so every message it handles runs on the UI
     * thread. what 0 is a local echo, 1 a received message, 2 the online count, 3 a page count.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ChannelMessageModel sendModel = (ChannelMessageModel) msg.obj;
                    // Only chat, gift, join and leave types (below 7) appear locally; sign 1 in
                    // showGift marks the gift as the user's own, so only the sender reports it to
                    // the server.
                    if (sendModel.getType() < 7) {
                        msgAdapter.addData(sendModel);
                        msgAdapter.notifyDataSetChanged();
                        etInput.setText("");
                        //礼物效果
                        showGift(sendModel.getType(), 1);
                        mMsgRecyclerView.smoothScrollToPosition(mMsgList.size() - 1);
                    }
                    break;
                case 1:
                    ChannelMessageModel receiveModel = (ChannelMessageModel) msg.obj;
                    // Types 7-12 are control messages and are consumed without entering the chat
                    // list; 13 (homework) is not excluded, so it falls through and is listed.
                    if (receiveModel.getType() >= 7 && receiveModel.getType() != 13) {
                        //大屏模式切换
                        if (receiveModel.getType() == 7) {
                            // Enlarge: the small player stops and the big player pulls the same
                            // room stream, filling the frame and mirrored by default.
                            mVideoViewLayout.setVisibility(View.GONE);
                            mBigVideoViewLayout.setVisibility(View.VISIBLE);
                            mBigSurfaceViewLayout.setVisibility(View.VISIBLE);
                            //关闭之前的流
                            mPLVideoView.stopPlayback();
                            mBigPLVideoView.setVideoPath("rtmp://pili-publish.live-host.example/live-hub/secret-room-" + roomId);
                            mBigPLVideoView.start();
                            mBigPLVideoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);//自适应窗口（可能会有裁剪）
                            //设置镜像
                            mBigPLVideoView.setMirror(true);
                            mBigPLVideoView.setOnVideoSizeChangedListener(mOnBigVideoSizeChangedListener);

                        } else if (receiveModel.getType() == 8) {
                            mVideoViewLayout.setVisibility(View.VISIBLE);
                            mBigVideoViewLayout.setVisibility(View.GONE);
                            mBigSurfaceViewLayout.setVisibility(View.GONE);
                            mBigPLVideoView.stopPlayback();
                            mPLVideoView.setVideoPath("rtmp://pili-publish.live-host.example/live-hub/secret-room-" + roomId);
                            mPLVideoView.start();
                        } else if (receiveModel.getType() == 9) {
                            // 9 and 10 follow the teacher's front or back camera: front keeps the
                            // mirror, back removes it on both players.
                            mPLVideoView.setMirror(true);
                            mBigPLVideoView.setMirror(true);
                        } else if (receiveModel.getType() == 10) {
                            mPLVideoView.setMirror(false);
                            mBigPLVideoView.setMirror(false);
                        } else if (receiveModel.getType() == 11) {
                            // 11 and 12 start and stop a separate screen-share stream keyed by the
                            // room id in its own layout.
                            mScreenShareLayout.setVisibility(View.VISIBLE);
                            mScreenSharePLVideoView.setVideoPath("rtmp://pili-publish.live-host.example/live-hub/secret_screen_share_" + roomId);
                            mScreenSharePLVideoView.start();
                        } else if (receiveModel.getType() == 12) {
                            mScreenShareLayout.setVisibility(View.GONE);
                            mScreenSharePLVideoView.stopPlayback();
                        }
                        break;
                    }
                    msgAdapter.addData(receiveModel);
                    msgAdapter.notifyDataSetChanged();
                    //加入房间
                    if (receiveModel.getType() == 1) {
                        // A join from the teacher restarts the small player; a join from anyone
                        // else, seen by the teacher, replays the enlarged mode and the back-camera
                        // state so the newcomer matches.
                        if (receiveModel.getMemberUserId() == teacherId) {
                            //老师加入，重新拉流
                            mPLVideoView.setVideoPath("rtmp://pili-publish.live-host.example/live-hub/secret-room-" + roomId);
                            mPLVideoView.start();
                        } else {
                            if (userId == teacherId) {
                                if (videoModel == 2) {
                                    sendChannelMessage(7, "放大视频");
                                }
                                if (!isFrontCamera)
                                    sendChannelMessage(10, "后置摄像头");
                            }
                        }
                    }
                    //礼物效果
                    showGift(receiveModel.getType(), 2);
                    mMsgRecyclerView.smoothScrollToPosition(mMsgList.size() - 1);
                    break;
                case 2:
                    // Both the small and the big layout show the same count.
                    mRoomNum.setText((Integer) msg.obj + "人");
                    mBigRoomNum.setText((Integer) msg.obj + "人");
                    break;
                case 3:
                    // Sets only the total page label; the current page is updated elsewhere.
                    int scene = (int) msg.obj;
                    mSceneCounts.setText("" + scene);
                    break;
            }
        }
    };

    /**
     * 七牛
     */

    private PLVideoTextureView mPLVideoView;
    private PLVideoTextureView mBigPLVideoView;
    /**
     * Player view size used when the stream reports its size; audienceUI sets these, and until
     * then they are 0.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    private int mBigSurfaceWidth = 0;
    private int mBigSurfaceHeight = 0;
    private FrameLayout mSurfaceViewLayout;//小视频区
    private FrameLayout mBigSurfaceViewLayout;//大视频区
    private LinearLayout mScreenShareLayout;//屏幕共享区
    private PLVideoTextureView mScreenSharePLVideoView;

    private FrameLayout mTeacherVideo;
    private FrameLayout mTeacherBigVideo;
    private ImageView mVideoToBigView;
    private ImageView mVideoToSmallView;
    private RelativeLayout mVideoViewLayout;//视频放大缩小区域
    private RelativeLayout mBigVideoViewLayout;//视频放大缩小区域
    private RelativeLayout mSubWorkLayout;
    private RelativeLayout mGiftBtnLayout;
    private LinearLayout mGiftsLayout;//礼物区域
    private RelativeLayout mGiftDz;//点赞礼物
    private RelativeLayout mGiftGz;//鼓掌礼物
    private RelativeLayout mGiftXh;//鲜花礼物
    private ThumbsUpDzLayout mDzLayout;//点赞动画
    private ThumbsUpGzLayout mGzLayout;//鼓掌动画
    private ThumbsUpXhLayout mXhLayout;//鲜花动画
    private LinearLayout mPptControlLayout;
    private RelativeLayout mBtnLayout;
    private ImageView mBtnSwitchCamera;

    /**
     * Once the stream reports a real size, the small player is centred in a view of the stored
     * surface size; a 0 width or height is ignored.
     */
    private PLOnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            Log.i(LOG_TAG, "onVideoSizeChanged: width = " + width + ", height = " + height);
            if (width != 0 && height != 0) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mSurfaceWidth, mSurfaceHeight);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                mPLVideoView.setLayoutParams(params);
            }
        }
    };

    private PLOnVideoSizeChangedListener mOnBigVideoSizeChangedListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            Log.e(LOG_TAG, "onBigVideoSizeChanged: width = " + width + ", height = " + height);
            if (width != 0 && height != 0) {
                Log.e(LOG_TAG, "onBigVideoSizeChanged: mBigSurfaceWidth = " + mBigSurfaceWidth + ", mBigSurfaceHeight = " + mBigSurfaceHeight);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mBigSurfaceWidth, mBigSurfaceHeight);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                mBigPLVideoView.setLayoutParams(params);
            }
        }
    };

    /**
     * Reacts only by logging GOP time, connection, rotation and decoder fallback; every other info
     * code is ignored.
     */
    private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            switch (what) {
                case PLOnInfoListener.MEDIA_INFO_BUFFERING_START:
                    break;
                case PLOnInfoListener.MEDIA_INFO_BUFFERING_END:
                    break;
                case PLOnInfoListener.MEDIA_INFO_VIDEO_FRAME_RENDERING:
                    break;
                case PLOnInfoListener.MEDIA_INFO_AUDIO_FRAME_RENDERING:
                    break;
                case PLOnInfoListener.MEDIA_INFO_VIDEO_GOP_TIME:
                    Log.e(LOG_TAG, "Gop Time: " + extra);
                    break;
                case PLOnInfoListener.MEDIA_INFO_VIDEO_BITRATE:
                    break;
                case PLOnInfoListener.MEDIA_INFO_VIDEO_FPS:
                    break;
                case PLOnInfoListener.MEDIA_INFO_CONNECTED:
                    Log.e(LOG_TAG, "Connected !");
                    break;
                case PLOnInfoListener.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    Log.e(LOG_TAG, "Rotation changed: " + extra);
                    break;
                case PLOnInfoListener.MEDIA_INFO_SWITCHING_SW_DECODE:
                    Log.e(LOG_TAG, "Hardware decoding failure, switching software decoding!");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Attached only to the small player. IO errors return false; every other code returns true.
     */
    private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            Log.e(LOG_TAG, "Error happened, errorCode = " + errorCode);
            switch (errorCode) {
                case PLOnErrorListener.ERROR_CODE_IO_ERROR:
                    return false;
                case PLOnErrorListener.ERROR_CODE_OPEN_FAILED:
                    // A failed open is retried once per failure, pulling the same room stream one
                    // second later.
                    mPLVideoView.postDelayed(new Runnable() {//1秒后重连
                        @Override
                        public void run() {
                            mPLVideoView.setVideoPath("rtmp://pili-publish.live-host.example/live-hub/secret-room-" + roomId);
                            mPLVideoView.start();
                        }
                    }, 1000);
                    break;
                case PLOnErrorListener.ERROR_CODE_SEEK_FAILED:
                    break;
                case PLOnErrorListener.ERROR_CODE_HW_DECODE_FAILURE:
                    break;
                case PLOnErrorListener.MEDIA_ERROR_UNKNOWN:
                    break;
                default:
            }

            return true;
        }
    };

    //**********************************************条件判断**********************************************
    boolean show10m = false;
    /**
     * Each warning toast fires once, on the tick that lands exactly on 10:00 or 0:30 with no days
     * or hours left.
     */
    boolean show30s = false;

    /**
     * A non-positive diff ends the class at once: it posts the reload event and finishes without
     * starting a timer.
     */
    public void countDowner(int diff) {
        if (diff <= 0) {
            ToastUtil.longToast(mActivity, "课程已结束");
            EventBus.getDefault().post(new ReloadSecretCourseEvent());
            finish();
        } else {
            // A second call while the timer is running only logs, so a repeated server reply
            // cannot start a parallel countdown.
            if (!isStartCountDowner) {
                isStartCountDowner = true;
                // Ticks every second; the first tick comes right away and onFinish fires when diff
                // milliseconds have passed.
                timer = new CountDownTimer(diff, 1000) {//总时长diff毫秒，1s间隔
                    public void onTick(long millisUntilFinished) {
                        // Splits whole seconds into days, hours, minutes and seconds, e.g. 90061 s
                        // gives 1 day, hour 25-24=1, minutes 1501-1440-60=1 and seconds 1, shown
                        // as "1天 01:01:01"; 3725 s shows "01:02:05".
                        long timeRemaining = millisUntilFinished / 1000;
                        // 天
                        long day = (timeRemaining) / 86400;
                        // 小时
                        long hour = (timeRemaining) / 3600 - day * 24;
                        // 分
                        long minutes = (timeRemaining) / 60 - day * 24 * 60 - hour * 60;
                        // 秒
                        long seconds = (timeRemaining) - day * 24 * 3600 - hour * 3600 - minutes * 60;

                        // Hours, minutes and seconds are padded to two digits, and the day part
                        // appears only when it is above zero.
                        mLiveTime.setText("距课程结束 " + (day > 0 ? (day + "天 ") : "") + (hour < 10 ? ("0" + hour) : hour) + ":"
                                + (minutes < 10 ? ("0" + minutes) : minutes) + ":" + (seconds < 10 ? ("0" + seconds) : seconds));

                        if (day == 0 && hour == 0 && minutes == 10 && seconds == 0 && !show10m) {
                            show10m = true;
                            ToastUtil.longToast(mActivity, "距离课程结束还有10分钟");
                        }
                        if (day == 0 && hour == 0 && minutes == 0 && seconds == 30 && !show30s) {
                            show30s = true;
                            ToastUtil.longToast(mActivity, "房间将在30秒后关闭");
                        }
                    }

                    // At the end, the room leaves every channel first and then shows a dialog;
                    // either button closes it and, 240 ms later, posts the reload event and
                    // finishes.
                    public void onFinish() {
                        doLeaveChannel();
                        final TalkDialog mDialog = new TalkDialog(mActivity, "课程已结束");
                        mDialog.showWithCancel(new TalkDialog.CallbackWithCancel() {
                            @Override
                            public void onCallback() {
                                mDialog.cancel();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(new ReloadSecretCourseEvent());
                                        finish();
                                    }
                                }, 240);
                            }

                            @Override
                            public void onCancelCallback() {
                                mDialog.cancel();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(new ReloadSecretCourseEvent());
                                        finish();
                                    }
                                }, 240);
                            }

                        });
                    }
                };
                timer.start();
            } else {
                Log.e("SCRInteractRoomActivity", "has already start");
            }

        }
    }

    /**
     * Types 4, 5 and 6 map to like, clap and flower, with server gift ids 1, 2 and 3; sign 1 (own
     * echo) also reports the gift, sign 2 (received) only animates.
     */
    private void showGift(int type, int sign) {
        switch (type) {
            case 4://点赞
                mDzLayout.addThumbs();
                if (sign == 1) {
                    sendGifts(1);//点赞礼物
                }
                break;
            case 5://鼓掌
                mGzLayout.addThumbs();
                if (sign == 1) {
                    sendGifts(2);//鼓掌礼物
                }
                break;
            case 6://鲜花
                mXhLayout.addThumbs();
                if (sign == 1) {
                    sendGifts(3);//鲜花礼物
                }

                break;
        }
    }

    /**
     * 礼物发送接口
     *
     * @param giftType
     */
    public void sendGifts(int giftType) {
        // Server errors show the exception text as a toast; success needs no action.
        OnlineCoursesService.me.sendGifts(mActivity, userId, giftType, roomId).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception ex) {
                showLongToast(ex.getLocalizedMessage());
            }

            @Override
            public void onSuccess(CommonRet data) {
            }
        });
    }

    //**********************************************白板**********************************************

    private void initWhite() {
        // Also called again on network recovery, so each call joins the room afresh through a new
        // SDK instance.
        whiteBroadView = (WhiteBroadView) findViewById(R.id.white);
        whiteBroadView.requestFocus(View.FOCUS_DOWN);
        joinRoom();
    }

    private void joinRoom() {
        // 初始化 sdk 配置
        WhiteSdkConfiguration config = new WhiteSdkConfiguration("YOUR_WHITE_SDK_APP_ID", 10, 0.1, true);
        // Touch device type; the other configuration values are passed as they stand.
        config.setDeviceType(DeviceType.touch);
        WhiteSdk whiteSdk = new WhiteSdk(whiteBroadView, this, config);

        // Room callbacks keep the tool icons and page counters in step with the room state; the
        // Promise below receives the Room once joined.
        whiteSdk.joinRoom(new RoomParams(uuid, roomToken), new RoomCallbacks() {
            @Override
            public void onPhaseChanged(RoomPhase phase) {
                Log.e(LOG_TAG, "onPhaseChanged:::::" + phase.name());
                // Phases are compared by their enum names: disconnected flags a rejoin,
                // reconnecting shows a blocking wait overlay, and connected removes it.
                if ("disconnected".equals(phase.name())) {//断开连接
                    isDisconnected = true;
                }
                if ("reconnecting".equals(phase.name())) {//重连
                    showLongToast("网络已断开连接，正在尝试重新连接！");
                    WaitingUtils.init(mActivity);
                    WaitingUtils.setTouchOutside(false);
                }
                if ("connected".equals(phase.name())) {
                    WaitingUtils.cancel();
                    showShortToast("网络连接成功！");
                }
            }

            @Override
            public void onDisconnectWithError(Exception e) {
                Log.e(LOG_TAG, "onDisconnectWithError:::::" + e.getLocalizedMessage());
            }

            @Override
            public void onKickedWithReason(String reason) {
                Log.e(LOG_TAG, "onKickedWithReason:::::" + reason);
            }

            @Override
            public void onRoomStateChanged(RoomState modifyState) {//点击了图片/笔那种，变样子的回调
                // When the room reports that the selector tool is active, the tool icons and
                // palette are reset to match the move tool, whoever changed it.
                if (modifyState.getMemberState() != null) {

                    if (modifyState.getMemberState().getCurrentApplianceName().equals("selector")) {
                        MemberState memberState = new MemberState();
                        memberState.setCurrentApplianceName("selector");
                        whiteRoom.setMemberState(memberState);
                        move.setColorFilter(Color.DKGRAY);
                        text.setColorFilter(Color.LTGRAY);
                        eraser.setColorFilter(Color.LTGRAY);
                        pencil.setColorFilter(Color.LTGRAY);
                        picture.setColorFilter(Color.LTGRAY);
                        clear.setColorFilter(Color.LTGRAY);
                        isSelectColor = false;
                        if (isPaletteShow) {
                            moveAnim(-mRange);
                        }
                        isPaletteShow = false;
                    }
                }

                // Any scene change refreshes both counters: the total from the room's scene array,
                // the current page from the zero-based index plus one.
                if (modifyState.getSceneState() != null) {
                    sceneCounts = whiteRoom.getScenes().length;
                    mSceneCounts.setText(sceneCounts + "");
                    sceneCurrent = modifyState.getSceneState().getIndex() + 1;
                    mSceneCurrent.setText(sceneCurrent + "");
                }
            }

            @Override
            public void onBeingAbleToCommitChange(boolean isAbleToCommit) {

            }

            @Override
            public void onCatchErrorWhenAppendFrame(long l, Exception e) {
            }

        }, new Promise<Room>() {
            @Override
            public void then(Room room) {
                // Clearing the flag here stops the RTC CONNECTED handler from rejoining a room
                // that is already joined.
                isDisconnected = false;

                whiteRoom = room;

                // A broadcaster entering the course for the first time is moved to page one and
                // the course is marked joined on the server; everyone else keeps the page already
                // open.
                if (isBroadcaster(cRole) && !isJoin) {
                    whiteRoom.setSceneIndex(0, new Promise<Boolean>() {

                        @Override
                        public void then(Boolean aBoolean) {
                            int scene = whiteRoom.getSceneState().getIndex();//第一页
                            sceneCurrent = scene + 1;//第一页
                            mSceneCurrent.setText(sceneCurrent + "");
                        }

                        @Override
                        public void catchEx(SDKError error) {

                        }
                    });
                    //标记课程已加入
                    UserV2Service.me.setOnlineCourseJoin(mActivity, roomId).execute(new HttpCallBack<CommonRet>() {
                        @Override
                        public void onError(Exception ex) {

                        }

                        @Override
                        public void onSuccess(CommonRet data) {

                        }
                    });
                } else {
                    int scene = whiteRoom.getSceneState().getIndex();//当前页
                    sceneCurrent = scene + 1;
                    mSceneCurrent.setText(sceneCurrent + "");
                }

                bindButton();
                // Followers watch with a delay of 3, which the SDK applies to the broadcast they
                // follow.
                if (!isBroadcaster(cRole)) {
                    whiteRoom.setTimeDelay(3);
                }

                Scene[] scenesPPT = whiteRoom.getScenes();
                sceneCounts = scenesPPT.length;
                mSceneCounts.setText(sceneCounts + "");

                // The default stroke is the selected colour at width 2; a PPT page below replaces
                // the width.
                MemberState memberState = new MemberState();
                memberState.setStrokeColor((int[]) colorIntArr[colorSelect]);
                memberState.setStrokeWidth(2);
                whiteRoom.setMemberState(memberState);

                // Only the first scene with a PPT is used, and the method returns after it; boards
                // without a PPT keep width 2 and leave sceneWidth at 0.
                for (Scene scene : scenesPPT) {
                    if (scene.getPpt() != null) {//要判断一下这页是否是PPT
                        MemberState temp = new MemberState();
                        temp.setStrokeColor((int[]) colorIntArr[colorSelect]);
                        Log.e(LOG_TAG, "scene PPT not null");

                        // The camera is fitted to a rectangle of the PPT's size centred on the
                        // origin, and sceneWidth and sceneHeight are kept for insertPic.
                        sceneWidth = scene.getPpt().getWidth();
                        sceneHeight = scene.getPpt().getHeight();
                        whiteRoom.moveCameraToContainer(new RectangleConfig(-sceneWidth / 2, -sceneHeight / 2, sceneWidth, sceneHeight));

                        // Board size is read in pixels and converted to dp before being compared
                        // with the PPT size.
                        whiteWidth = mWhiteLayout.getWidth();
                        whiteHeight = mWhiteLayout.getHeight();
                        whiteWidth = (int) DensityUtils.px2dp(mContext, (float) whiteWidth);
                        whiteHeight = (int) DensityUtils.px2dp(mContext, (float) whiteHeight);
                        // Stroke width scales with the axis that limits the fit, e.g. a 1024×768
                        // PPT on a 400×300 dp board has equal ratios, so the height branch gives
                        // (768/300)×2 = 5.12.
                        double scaleWPPT = sceneWidth / sceneHeight;
                        double scaleWW = Double.valueOf(whiteWidth) / Double.valueOf(whiteHeight);

                        Log.e(LOG_TAG, sceneWidth + " " + whiteWidth + " " + sceneHeight + " " + whiteHeight);

                        temp.setStrokeColor((int[]) colorIntArr[colorSelect]);
                        if (scaleWPPT > scaleWW) {
                            temp.setStrokeWidth((sceneWidth / whiteWidth) * 2);
                            whiteRoom.setMemberState(temp);
                        } else {
                            temp.setStrokeWidth((sceneHeight / whiteHeight) * 2);
                            whiteRoom.setMemberState(temp);
                        }

                        return;
                    }
                }
            }

            @Override
            public void catchEx(SDKError t) {
                showShortToast(t.getLocalizedMessage());
            }
        });
    }

    private void bindButton() {

        // Broadcasters may edit and lead the view; everyone else has editing disabled and follows
        // the broadcaster's view.
        if (isBroadcaster(cRole)) {
            whiteRoom.disableOperations(false);
            whiteRoom.setViewMode(ViewMode.Broadcaster);
        } else {
            whiteRoom.disableOperations(true);
            whiteRoom.setViewMode(ViewMode.Follower);
        }

        // The pencil starts highlighted in the current colour.
        pencil.setColorFilter(Color.parseColor(colorArr[colorSelect]));

        // Each tool listener sets the tool on the room, highlights its own icon, greys the others
        // and closes the palette if open; only the pencil toggles the palette.
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MemberState memberState = new MemberState();
                memberState.setCurrentApplianceName("selector");
                whiteRoom.setMemberState(memberState);
                move.setColorFilter(Color.DKGRAY);
                text.setColorFilter(Color.LTGRAY);
                eraser.setColorFilter(Color.LTGRAY);
                pencil.setColorFilter(Color.LTGRAY);
                isSelectColor = false;
                if (isPaletteShow) {
                    moveAnim(-mRange);
                }
                isPaletteShow = false;
            }
        });

        pencil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MemberState memberState = new MemberState();
                memberState.setCurrentApplianceName("pencil");
                whiteRoom.setMemberState(memberState);
                eraser.setColorFilter(Color.LTGRAY);
                text.setColorFilter(Color.LTGRAY);
                pencil.setColorFilter(Color.parseColor(colorArr[colorSelect]));
                move.setColorFilter(Color.LTGRAY);

                // The first tap after another tool only re-selects the pencil; later taps toggle
                // the palette, sliding it out with +mRange and back with -mRange.
                if (isSelectColor) {
                    if (isPaletteShow) {
                        moveAnim(-mRange);
                    } else {
                        moveAnim(mRange);
                    }
                    isPaletteShow = !isPaletteShow;
                } else {
                    isSelectColor = true;
                }
            }
        });

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberState memberState = new MemberState();
                memberState.setCurrentApplianceName("text");
                whiteRoom.setMemberState(memberState);
                text.setColorFilter(Color.parseColor(colorArr[colorSelect]));
                eraser.setColorFilter(Color.LTGRAY);
                pencil.setColorFilter(Color.LTGRAY);
                move.setColorFilter(Color.LTGRAY);
                isSelectColor = false;
                if (isPaletteShow) {
                    moveAnim(-mRange);
                }
                isPaletteShow = false;
            }
        });

        eraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MemberState memberState = new MemberState();
                memberState.setCurrentApplianceName("eraser");
                whiteRoom.setMemberState(memberState);
                eraser.setColorFilter(Color.DKGRAY);
                text.setColorFilter(Color.LTGRAY);
                pencil.setColorFilter(Color.LTGRAY);
                move.setColorFilter(Color.LTGRAY);
                isSelectColor = false;
                if (isPaletteShow) {
                    moveAnim(-mRange);
                }
                isPaletteShow = false;

            }
        });

        // A colour change updates only the stroke colour on the room, leaving the current tool as
        // it is, and retints the pencil icon.
        rgColorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_red:
                        colorSelect = 0;
                        break;
                    case R.id.rb_blue:
                        colorSelect = 1;
                        break;
                    case R.id.rb_orange:
                        colorSelect = 2;
                        break;
                    case R.id.rb_green:
                        colorSelect = 3;
                        break;
                    case R.id.rb_purple:
                        colorSelect = 4;
                        break;
                    case R.id.rb_black:
                        colorSelect = 5;
                        break;
                }
                MemberState memberState = new MemberState();
                memberState.setStrokeColor((int[]) colorIntArr[colorSelect]);
                whiteRoom.setMemberState(memberState);

                pencil.setColorFilter(Color.parseColor(colorArr[colorSelect]));
            }
        });

        // Switches to the selector before opening the image picker; request 1001 then uploads the
        // image and inserts it at the board's centre.
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MemberState memberState = new MemberState();
                memberState.setCurrentApplianceName("selector");
                whiteRoom.setMemberState(memberState);
                move.setColorFilter(Color.DKGRAY);
                text.setColorFilter(Color.LTGRAY);
                eraser.setColorFilter(Color.LTGRAY);
                pencil.setColorFilter(Color.LTGRAY);
                isSelectColor = false;
                if (isPaletteShow) {
                    moveAnim(-mRange);
                }
                isPaletteShow = false;
                if (whiteRoom != null) {

                    isSelectColor = false;
                    if (isPaletteShow) {
                        moveAnim(-mRange);
                    }
                    isPaletteShow = false;
                    UIHelper.showImageSelectOnlyOne(mActivity, false, 1001);
                }
            }
        });

        // Clears the page's strokes; the flag true keeps the page's PPT.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                whiteRoom.cleanScene(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker returns early, so only confirmed selections start an upload.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The request code picks the upload mode passed to the task: 1001 gives "1" (insert), 1002
        // gives "2" (replace background), 1003 gives "3" (homework).
        if (requestCode == 1001) {
            //插入图片
            ArrayList<ImageEntity> mList = (ArrayList<ImageEntity>) intent.getSerializableExtra("EXTRA_RESULT");
            mImageList.clear();
            mImageList.addAll(mList);
            showShortToast("开始上传图片！");
            new submitAsyncTask().execute("1");

        } else if (requestCode == 1002) {
            //替换背景
            ArrayList<ImageEntity> mList = (ArrayList<ImageEntity>) intent.getSerializableExtra("EXTRA_RESULT");
            mImageList.clear();
            mImageList.addAll(mList);
            new submitAsyncTask().execute("2");
        } else if (requestCode == 1003) {
            //课程作业
            ArrayList<ImageEntity> mList = (ArrayList<ImageEntity>) intent.getSerializableExtra("EXTRA_RESULT");
            mImageList.clear();
            mImageList.addAll(mList);
            new submitAsyncTask().execute("3");
        }
    }

    /**
     * Compresses and uploads the first selected image in the background, then acts on the result
     * on the main thread according to the mode.
     */
    private class submitAsyncTask extends AsyncTask<String, Void, String> {
        private UploadImgGetWH imgBean;
        int type;

        @Override
        protected String doInBackground(String... params) {
            // The mode is kept in a field because onPostExecute needs it after the upload.
            type = Integer.parseInt(params[0]);
            int imgsize = mImageList.size();
            if (imgsize == 0) {
                return "NO_PIC";
            } else {
                imgBean = null;
                String imgData = "";
                try {
                    // Only the first image is uploaded; the picker is opened for a single image.
                    ImageEntity img = mImageList.get(0);
                    File file = Luban.with(mActivity)
                            .setTargetDir(UploadService.me.getPath())// 压缩后的图片存放路径
                            .load(img.getPath())
                            .get(img.getPath());
                    // Homework goes to the "whiteWork" upload folder, and both whiteboard modes go
                    // to "whiteImg"; the compressed copy is deleted only after a 200 reply.
                    imgData = UploadService.me.upImgFileByGetWH(file, type == 3 ? "whiteWork" : "whiteImg");
                    imgBean = new Gson().fromJson(imgData, UploadImgGetWH.class);
                    // Any exception in compression, upload or parsing is swallowed, leaving
                    // imgBean null and producing ERROR_PIC below.
                    if (imgBean.getCode() == 200) {
                        file.delete();

                    }
                } catch (Exception e) {
                }
            }
            // The result is null on success, "NO_PIC" for an empty list and "ERROR_PIC" for a
            // failed upload or a non-200 code.
            if (imgBean == null || imgBean.getCode() != 200) {
                return "ERROR_PIC";
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Compared with StringUtils.isEquals, so a null result (success) reaches the final
            // branch.
            if (StringUtils.isEquals("NO_PIC", result)) {
                showShortToast("图片不能为空!");
            } else if (StringUtils.isEquals("ERROR_PIC", result)) {
                showShortToast("图片上传错误，请稍后再试!");
            } else {
                // Homework is not drawn on the board: its upload data is sent as JSON in a type 13
                // message, shown as a homework line in the chat list.
                if (type == 3) {
                    //发送消息
                    sendChannelMessage(13, new Gson().toJson(imgBean.getData()));
                } else {
                    String url = imgBean.getData().getUrl();
                    int width = imgBean.getData().getWidth();
                    int height = imgBean.getData().getHeight();
                    if (type == 2) {
                        // Replacing the page: its PPT and content are cleared first, so the image takes its place.
                        whiteRoom.cleanScene(false);
                    }
                    insertPic(width, height, url);
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Inserts an uploaded image at the board's centre, scaled down to leave a 50-unit margin
     * inside the PPT page, or inside the board layout when no PPT page was found.
     */
    public void insertPic(int originWidth, int originHeight, String url) {

        ImageInformation imageInfo = new ImageInformation();
        // The same uuid links insertImage to completeImageUpload, which supplies the URL for the
        // placeholder.
        final String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        imageInfo.setUuid(uuid);
        double scaleWidth = Double.valueOf(originWidth);
        double scaleHeight = Double.valueOf(originHeight);
        double ratio = scaleWidth / scaleHeight;

        DecimalFormat df = new DecimalFormat("0");//格式化小数

        // The layout size in pixels is the bound only while sceneWidth is still 0; once a PPT page
        // has been found, its size is used instead.
        whiteWidth = mWhiteLayout.getWidth();
        whiteHeight = mWhiteLayout.getHeight();

        int initWidth = whiteWidth;
        int initHeight = whiteHeight;

        if (sceneWidth != 0) {
            initWidth = new Double(sceneWidth).intValue();
            initHeight = new Double(sceneHeight).intValue();

        }


        // Width is checked first, and the other side follows the aspect ratio, rounded by the "0"
        // format, e.g. 1600×900 in an 800-wide page gives 750 and 750/1.778 = 421.875, which
        // becomes 422.
        if (originWidth > (initWidth - 50)) {
            finalWidth = initWidth - 50;
            finalHeight = Integer.parseInt(df.format(Double.valueOf(finalWidth) / ratio));
        } else if (originHeight > (initHeight - 50)) {
            finalHeight = initHeight - 50;
            finalWidth = Integer.parseInt(df.format(Double.valueOf(finalHeight) * ratio));
        } else {
            finalWidth = originWidth;
            finalHeight = originHeight;
        }
        // The board centre in pixels is converted to dp and then to world coordinates by the room
        // before the image is placed.
        int x = new Float(DensityUtils.px2dp(mContext, new Integer(whiteWidth / 2).floatValue())).intValue();
        int y = new Float(DensityUtils.px2dp(mContext, new Integer(whiteHeight / 2).floatValue())).intValue();
        try {
            // The insertion happens inside the callback, so it uses finalWidth and finalHeight as
            // they are when the point arrives.
            whiteRoom.convertToPointInWorld(x, y, new Promise<Point>() {
                @Override
                public void then(Point point) {
                    imageInfo.setWidth(finalWidth);
                    imageInfo.setHeight(finalHeight);
                    imageInfo.setCenterX(point.getX());
                    imageInfo.setCenterY(point.getY());
                    whiteRoom.insertImage(imageInfo);
                    whiteRoom.completeImageUpload(uuid, BaseService.getURLWithSize(url));
                }

                @Override
                public void catchEx(SDKError t) {
                    showShortToast("图片插入失败！");
                }
            });
        } catch (Exception e) {
            showShortToast("图片插入失败！");
        }

    }

    /**
     * 右侧调色板滑动动画
     */
    public void moveAnim(Float move) {
        // Moving to max(move, 0) means a positive offset slides the palette out, while any
        // negative offset animates it back to its rest position.
        ObjectAnimator moveAnim = new ObjectAnimator();

        moveAnim = ObjectAnimator.ofFloat(ll_palette, "translationX", Math.max(move, 0f));

        AnimatorSet set = new AnimatorSet();
        //按照放入顺序播放
        set.play(moveAnim);

        //设置播放时长
        set.setDuration(600);
        //开始播放
        set.start();
    }


    /**
     * Sends on the keyboard's send action or an Enter key; any other action returns false and is
     * left to the default handling.
     */
    class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId != EditorInfo.IME_ACTION_SEND && (keyEvent == null || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                return false;
            }
            String input = textView.getText().toString();

            // Empty input sends nothing, but the keyboard still closes and the event is consumed;
            // the field is cleared by the handler's echo step.
            if (!"".equals(input)) {
                //3:聊天，4:点赞，5:鼓掌,6:鲜花
                sendChannelMessage(3, input);
                etInput.clearComposingText();
            }
            closeIME(etInput);
            return true;
        }
    }

    /**
     * Builds a message stamped with the current time and the sender's profile, echoes it to the
     * handler, then sends it to the RTM channel.
     */
    public void sendChannelMessage(int type, String info) {
        // Returns quietly until the chat setup has run; mRtmClient is set only after the profile
        // has loaded.
        if (mRtmClient == null) return;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String createdDate = formatter.format(curDate);
        ChannelMessageModel message = new ChannelMessageModel(type, info, createdDate, stuModel.getData().getWeixinName(), stuModel.getData().getAvatar(), stuModel.getData().getId());
        RtmMessage rtmMessage = mRtmClient.createMessage();
        rtmMessage.setText(new Gson().toJson(message));
        // The local echo is posted before and regardless of the send, so the sender sees chat and
        // gift effects even when delivery fails.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = message;
        handler.sendMessage(msg);
        if (mRtmChannel != null) {
            try {
                mRtmChannel.sendMessage(rtmMessage, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                        Log.e(LOG_TAG, "发送成功");
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Log.e(LOG_TAG, "发送失败" + errorInfo.getErrorDescription());
                    }
                });
            } catch (Exception e) {
                Log.e(LOG_TAG, "发送失败" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Chat list and its adapter; messages are appended through addData on the handler.
     */
    private RecyclerView mMsgRecyclerView;
    private mMsgBaseQuickAdapter msgAdapter;

    private void initMsgRV() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mMsgRecyclerView.setLayoutManager(layoutManager);
        msgAdapter = new mMsgBaseQuickAdapter();
        mMsgRecyclerView.setAdapter(msgAdapter);
    }

    /**
     * Renders one chat line as the sender's name plus either the text, a homework notice or a gift
     * icon.
     */
    private class mMsgBaseQuickAdapter extends BaseQuickAdapter<ChannelMessageModel, BaseViewHolder> {

        public mMsgBaseQuickAdapter() {
            // Passing mMsgList makes it the adapter's data list, so additions to either are the
            // same list.
            super(R.layout.item_channel_msg, mMsgList);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, ChannelMessageModel item) {
            TextView textView = viewHolder.getView(R.id.item_msg_content);
            String name = item.getFromUserName();
            // Names longer than 8 characters are cut to 8 and followed by "...：", e.g. a
            // 10-character name shows its first 8.
            if (name.length() > 8) {
                name = name.substring(0, 8) + "...：";
            } else {
                name = name + "：";
            }
            // The icon is hidden first, because recycled rows may still show one from a gift row.
            viewHolder.setGone(R.id.item_msg_img, false);
            // Types below 4 (join, leave, chat) show HTML-escaped text in two grey shades; gifts
            // 4-6 show the name and the matching icon.
            if (item.getType() < 4) {
                textView.setText(Html.fromHtml("<font color='#999999'>" + TextUtils.htmlEncode(name) + "</font><font color='#333333'>" + TextUtils.htmlEncode(String.valueOf(item.getMsg())) + "</font>"));
            } else if (item.getType() == 13) {
                //课堂作业
                textView.setText(Html.fromHtml("<font color='#999999'>" + TextUtils.htmlEncode(name) + "</font><font color='#333333'>提交了课堂作业</font>"));
            } else {
                textView.setText(name);
                ImageView iamgeView = (ImageView) viewHolder.getView(R.id.item_msg_img);//礼物图标
                switch (item.getType()) {
                    case 4://点赞
                        mGlideHelper.init(mContext, R.mipmap.zb_dz_h, iamgeView);
                        break;
                    case 5://鼓掌
                        mGlideHelper.init(mContext, R.mipmap.zb_gz_h, iamgeView);
                        break;
                    case 6://鲜花
                        mGlideHelper.init(mContext, R.mipmap.zb_xh_h, iamgeView);
                        break;
                }

                viewHolder.setGone(R.id.item_msg_img, true);
            }
        }
    }

    /**
     * Teardown: leave the channels, detach the RTC handler, stop all three players, then
     * unregister from EventBus.
     */
    @Override
    protected void deInitUIandEvent() {
        doLeaveChannel();
        event().removeEventHandler(this);
        if (mPLVideoView != null) {
            mPLVideoView.stopPlayback();
        }
        if (mBigPLVideoView != null) {
            mBigPLVideoView.stopPlayback();
        }
        if (mScreenSharePLVideoView != null) {
            mScreenSharePLVideoView.stopPlayback();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }


    /**
     * Also called when the countdown finishes, before the dialog; the null checks keep it usable
     * while the RTM or whiteboard setup is still incomplete.
     */
    private void doLeaveChannel() {
        Log.e(LOG_TAG, "======doLeaveChannel======");
        // The leave message is sent first, while the RTM channel is still joined.
        sendChannelMessage(2, "离开房间");

        // Only a broadcaster holds the RTC channel and camera preview, so only a broadcaster
        // leaves them here.
        if (isBroadcaster()) {
            worker().leaveChannel(config().mChannel); // Leave channel so that camera's resource can be released.
            worker().preview(false, null, userId);
        }

        if (mRtmChannel != null) mRtmChannel.leave(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                Log.e(LOG_TAG, "RtmChannel============ leave:success");

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e(LOG_TAG, "RtmChannel============ leave:fail->" + errorInfo.toString());
            }
        });
        if (mRtmClient != null) mRtmClient.logout(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                Log.e(LOG_TAG, "RtmClient============ logout:success");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e(LOG_TAG, "RtmClient============ logout:fail->" + errorInfo.toString());
            }
        });


        // The timer is cancelled last, so a teardown from deInitUIandEvent also stops any further
        // countdown ticks.
        mUidsList.clear();

        if (whiteRoom != null)
            whiteRoom.disconnect();

        if (timer != null)
            timer.cancel();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(LOG_TAG, "onConfigurationChanged" + this + ": " + newConfig);
    }

    /**
     * hide true removes the tools and false shows them; the teacher also toggles the camera and
     * microphone buttons, while other broadcasters toggle only the camera-switch button.
     */
    private void doShowButtons(boolean hide) {
        if (isBroadcaster()) {
            if (userId == teacherId) {
                button1.setVisibility(hide ? View.GONE : View.VISIBLE);
                button3.setVisibility(hide ? View.GONE : View.VISIBLE);
            }
            button2.setVisibility(hide ? View.GONE : View.VISIBLE);
            pencil.setVisibility(hide ? View.GONE : View.VISIBLE);
            eraser.setVisibility(hide ? View.GONE : View.VISIBLE);
            text.setVisibility(hide ? View.GONE : View.VISIBLE);
            picture.setVisibility(hide ? View.GONE : View.VISIBLE);
            clear.setVisibility(hide ? View.GONE : View.VISIBLE);
            move.setVisibility(hide ? View.GONE : View.VISIBLE);
            ll_palette.setVisibility(hide ? View.GONE : View.VISIBLE);

        } else {
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            pencil.setVisibility(hide ? View.GONE : View.VISIBLE);
            eraser.setVisibility(hide ? View.GONE : View.VISIBLE);
            text.setVisibility(hide ? View.GONE : View.VISIBLE);
            picture.setVisibility(hide ? View.GONE : View.VISIBLE);
            clear.setVisibility(hide ? View.GONE : View.VISIBLE);
            move.setVisibility(hide ? View.GONE : View.VISIBLE);
            ll_palette.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Turns the user's own camera publishing on or off; the engine and video flags change at once,
     * while the preview is drawn or removed one second later.
     */
    private void doSwitchToBroadcaster(boolean broadcaster) {
        final int uid = config().mUid;
        final int curSize = mUidsList.size();
        Log.e("doSwitchToBroadcaster ", curSize + " " + (uid & 0xFFFFFFFFL) + " " + broadcaster);

        if (broadcaster) {
            doConfigEngine(Constants.CLIENT_ROLE_BROADCASTER);

            // The one-second delay gives the engine time to apply the broadcaster role before the
            // preview is drawn; button1 is re-enabled only when it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doRenderRemoteUi(uid);

                    broadcasterUI();

                    button1.setEnabled(true);

                    doShowButtons(Boolean.TRUE.equals(findViewById(R.id.btn_hide).getTag()));
                }
            }, 1000);

            // button1's tag true marks the camera as on; broadcasterUI and the toggle listener
            // read it.
            rtcEngine().enableLocalVideo(true);
            rtcEngine().muteLocalVideoStream(false);

            button1.setTag(true);
            button1.setImageResource(R.mipmap.zb_sxt1);
        } else {
            // Switching off re-enables the button at once, and the preview frame is cleared one
            // second later.
            button1.setEnabled(true);

            stopInteraction(uid);

            rtcEngine().enableLocalVideo(false);
            rtcEngine().muteLocalVideoStream(true);

            button1.setTag(null);
            button1.setImageResource(R.mipmap.zb_sxt);
        }
    }


    /**
     * Flips the camera, then mirrors only the front one, locally (mode 1) and for remote viewers;
     * students are told with message 9 or 10 so their players match.
     */
    private void switchCamera() {
        worker().getRtcEngine().switchCamera();
        Log.e(LOG_TAG, "" + isFrontCamera);
        isFrontCamera = !isFrontCamera;
        if (isFrontCamera) {
            worker().getRtcEngine().setLocalVideoMirrorMode(1);//前置摄像头开启镜像
            worker().getRtcEngine().setParameters("{\"che.video.enableRemoteViewMirror\":true}");
            sendChannelMessage(9, "前置摄像头");
        } else {
            worker().getRtcEngine().setLocalVideoMirrorMode(2);//后置摄像头关闭镜像
            worker().getRtcEngine().setParameters("{\"che.video.enableRemoteViewMirror\":false}");
            sendChannelMessage(10, "后置摄像头");
        }

    }


    /**
     * After a one-second delay, removes the preview for the uid and reapplies the tool visibility
     * from the hide button's tag.
     */
    private void stopInteraction(final int uid) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doRemoveRemoteUi(uid);
                doShowButtons(Boolean.TRUE.equals(findViewById(R.id.btn_hide).getTag()));
            }
        }, 1000);
    }

    /**
     * Broadcaster controls: button1 toggles the camera, button2 switches cameras, button3 toggles
     * the microphone; gifts and chat input are hidden and PPT controls shown.
     */
    private void broadcasterUI() {
        // Starts tagged as on, since the broadcaster's camera was enabled in initUIandEvent.
        button1.setTag(true);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                button1.setEnabled(false);
                if (tag != null && (boolean) tag) {
                    doSwitchToBroadcaster(false);
                } else {
                    doSwitchToBroadcaster(true);
                }
            }
        });
        Object tag = button1.getTag();
        if (tag != null && (boolean) tag) {
            button1.setImageResource(R.mipmap.zb_sxt1);
        }

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        // button3's tag true means muted; the icon shown depends on that state.
        button3.setImageResource(Boolean.TRUE.equals(button3.getTag()) ? R.mipmap.zb_ly : R.mipmap.zb_ly1);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the stored state: an unmuted button mutes both capture and
                // sending, and a muted one restores them.
                Object tag = v.getTag();
                boolean mute = true;
                if (tag != null && (boolean) tag) {
                    mute = false;
                }

                worker().getRtcEngine().enableLocalAudio(!mute);
                worker().getRtcEngine().muteLocalAudioStream(mute);

                ImageView iv = (ImageView) v;
                iv.setTag(mute);
                if (mute) {
                    iv.setImageResource(R.mipmap.zb_ly);
                } else {
                    iv.setImageResource(R.mipmap.zb_ly1);
                }
            }
        });
        mGiftBtnLayout.setVisibility(View.GONE);
        etInput.setVisibility(View.GONE);
        mPptControlLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Audience layout: every drawing tool and broadcaster button is hidden, and the pulled stream
     * plays in the small area.
     */
    private void audienceUI() {
        button1.setTag(null);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                button1.setEnabled(false);
                if (tag != null && (boolean) tag) {
                    doSwitchToBroadcaster(false);
                } else {
                    doSwitchToBroadcaster(true);
                }
            }
        });
        // button1 gets a listener but stays hidden, so an audience member cannot switch to
        // broadcasting from this screen.
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);

        button3.setTag(null);
        button3.setVisibility(View.GONE);

        hide.setVisibility(View.GONE);

        pencil.setVisibility(View.GONE);
        eraser.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        picture.setVisibility(View.GONE);
        clear.setVisibility(View.GONE);
        move.setVisibility(View.GONE);
        ll_palette.setVisibility(View.GONE);

        //七牛--等比缩放
        WindowManager wm = mActivity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;

        // Small player: 25% of the screen width and 0.56 of that in height; the big player keeps
        // the same width and the screen height minus 25dp.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSurfaceViewLayout.getLayoutParams();
        mSurfaceWidth = (int) (width * 0.25);
        mSurfaceHeight = (int) (width * 0.25 * 0.56);
        params.height = mSurfaceHeight;
        mSurfaceViewLayout.setLayoutParams(params);
        mSurfaceViewLayout.setVisibility(View.VISIBLE);
        mBigSurfaceWidth = mSurfaceWidth;
        mBigSurfaceHeight = outMetrics.heightPixels - DensityUtils.dp2px(mActivity, 25f);
        mPLVideoView.setVideoPath("rtmp://pili-publish.live-host.example/live-hub/secret-room-" + roomId);
        mPLVideoView.start();

        // The small player fits inside its frame, unlike the big and screen-share players, which
        // fill theirs.
        mPLVideoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);//自适应窗口（可能会有缝隙）

        // Starts mirrored to match the teacher's default front camera; messages 9 and 10 change it
        // later.
        mPLVideoView.setMirror(true);
        //设置监听
        mPLVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        mPLVideoView.setOnInfoListener(mOnInfoListener);
        mPLVideoView.setOnErrorListener(mOnErrorListener);

        mGiftBtnLayout.setVisibility(View.VISIBLE);
        mPptControlLayout.setVisibility(View.GONE);
        mVideoToBigView.setVisibility(View.GONE);
        mVideoToSmallView.setVisibility(View.GONE);
        mBtnSwitchCamera.setVisibility(View.GONE);
    }


    /**
     * Reads the saved profile index (default 2) and resets any index past the end of
     * VIDEO_DIMENSIONS back to 2 before configuring the engine.
     */
    private void doConfigEngine(int cRole) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        int prefIndex = pref.getInt("pref_profile_index", 2);
        if (prefIndex > ConstantApp.VIDEO_DIMENSIONS.length - 1) {
            prefIndex = 2;
        }
        VideoEncoderConfiguration.VideoDimensions dimension = ConstantApp.VIDEO_DIMENSIONS[prefIndex];

        worker().configEngine(cRole, dimension);
    }

    /**
     * Broadcaster checks: one tests the given role, the other the role stored in the engine
     * config.
     */
    private boolean isBroadcaster(int cRole) {
        return cRole == Constants.CLIENT_ROLE_BROADCASTER;
    }

    private boolean isBroadcaster() {
        return isBroadcaster(config().mClientRole);
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Puts the user's own camera preview (setupLocalVideo with userId) into the small frame,
     * fitted without cropping, replacing any earlier surface.
     */
    private void doRenderRemoteUi(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // Nothing is drawn when the uid equals teacherId plus 1000000.
                if (uid != teacherId + 1000000) {
                    WindowManager wm = mActivity.getWindowManager();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(outMetrics);
                    int width = outMetrics.widthPixels;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTeacherVideo.getLayoutParams();
                    params.height = (int) (width * 0.25 * 0.56);
                    mTeacherVideo.setLayoutParams(params);

                    SurfaceView surface = RtcEngine.CreateRendererView(mContext);
                    if (mTeacherVideo.getChildCount() > 0) {
                        mTeacherVideo.removeAllViews();
                    }

                    surface.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    surface.setZOrderMediaOverlay(false);
                    surface.setZOrderOnTop(false);
                    mTeacherVideo.addView(surface);

                    // Rebinding the local video to the new surface moves the preview here from the
                    // big frame.
                    worker().getRtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_FIT, userId));
                }
            }
        });
    }

    /**
     * Same as the small-frame version but into the big frame, cropped to fill (HIDDEN).
     */
    private void doBigRenderRemoteUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                SurfaceView surface = RtcEngine.CreateRendererView(mContext);
                if (mTeacherBigVideo.getChildCount() > 0) {
                    mTeacherBigVideo.removeAllViews();
                }
                surface.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                surface.setZOrderMediaOverlay(false);
                surface.setZOrderOnTop(false);
                mTeacherBigVideo.addView(surface);

                worker().getRtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, userId));

            }
        });
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    /**
     * Only when the joined uid equals teacherId: start pushing to the signed URL, tell students to
     * use the default layout, and show the preview.
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Log.e(LOG_TAG, "onJoinChannelSuccess：" + channel + " " + uid + "  " + elapsed);

        if (uid == teacherId) {
            worker().getRtcEngine().addPublishStreamUrl(streamUrl, false);
            //默认视频
            sendChannelMessage(8, "默认视频");
            doRenderRemoteUi(uid);
        }
    }

    /**
     * When a user leaves the RTC channel, their map entry and preview are removed.
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        doRemoveRemoteUi(uid);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        Log.e(LOG_TAG, "onUserJoined  " + (uid & 0xFFFFFFFFL));
        // Do nothing
    }

    /**
     * Runs on the UI thread and does nothing once the activity is finishing.
     */
    private void doRemoveRemoteUi(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                mUidsList.remove(uid);

                Log.e("doRemoveRemoteUi ", (uid & 0xFFFFFFFFL) + " " + teacherId + "   " + (teacherId + 1000000));
                // The small frame is cleared for every uid except teacherId plus 1000000.
                if (uid != teacherId + 1000000) {
                    mTeacherVideo.removeAllViews();
                }
            }
        });
    }

}
