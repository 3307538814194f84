/*
 * Runs a live class room screen. A broadcaster publishes the local camera through an Agora RTC
 * channel and also pushes it to a signed RTMP URL; any other role plays that RTMP stream with
 * PLDroid players. Both roles share a Herewhite whiteboard room and an Agora RTM channel that
 * carries chat, gifts and control messages. onCreate reads the room data from the Intent, builds
 * the push URL and starts the countdown to the end of class; the rest of the setup runs after the
 * first layout pass and continues through the user profile request, RTM login and channel join.
 * Local sends and RTM callbacks all feed one main-thread Handler keyed by Message.what, and
 * deInitUIandEvent leaves every channel and stops all three players.
 */
package com.telnerel.network.activity.mine.scr;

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
import com.telnerel.network.service.OnlineCoursesService;
import com.telnerel.network.service.RoomService;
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
 * 直播课
 */

public class SCRLiveRoomActivity extends BaseActivity implements AGEventHandler, View.OnClickListener, CancelAdapt {
    String LOG_TAG = "SCRLiveRoomActivity";
    private Activity mActivity;
    private Context mContext;
    private GlideHelper mGlideHelper;
    /**
     * Client role from the Intent extra "C_Role". initUIandEvent throws if it is 0, and
     * isBroadcaster(int) compares it with CLIENT_ROLE_BROADCASTER to choose between the publishing
     * and the playback setup.
     */
    private int cRole;
    private int userId;
    /**
     * Static and overwritten by each onCreate. It is compared with userId to give the local user
     * teacher behaviour, and with RTM sender ids to accept video control messages only from the
     * teacher.
     */
    public static int teacherId;
    private int roomId;
    private String roomName;
    private String roomTitle;
    private ImageView button1;
    private ImageView button2;
    private ImageView button3;
    private ImageView pencil;
    private ImageView eraser;
    private ImageView text;
    private ImageView picture;
    private ImageView clear;
    private ImageView move;
    private LinearLayout ll_palette;
    private RadioGroup rgColorGroup;
    private ImageView hide;
    private WhiteBroadView whiteBroadView;
    private Room whiteRoom;
    private ChatManager mChatManager;
    private RtmClient mRtmClient;
    private RtmChannel mRtmChannel;
    /**
     * Whiteboard room uuid and room token from the Intent, passed to RoomParams in joinRoom,
     * including the rejoin that runs after a connection recovers.
     */
    String uuid = "";
    String roomToken="";
    /**
     * Stays null until getUserById answers. sendChannelMessage silently drops every message while
     * it is null, so nothing is sent or echoed before the profile loads.
     */
    private StudentModel stuModel;
    private RecyclerView mMsgRecyclerView;
    private mMsgBaseQuickAdapter msgAdapter;
    private List<ChannelMessageModel> mMsgList;
    private EditText etInput;
    private EditorActionListener editorActionListener;
    private TextView mRoomNum;
    private TextView mBigRoomNum;
    private RelativeLayout mWhiteLayout;
    private RelativeLayout mVideoViewLayout;
    private RelativeLayout mBigVideoViewLayout;
    private PLVideoTextureView mPLVideoView;
    private PLVideoTextureView mBigPLVideoView;
    private FrameLayout mSurfaceViewLayout;
    private FrameLayout mBigSurfaceViewLayout;
    private TextView mTitle;
    private RelativeLayout mGiftDz;
    private RelativeLayout mGiftGz;
    private RelativeLayout mGiftXh;
    private ThumbsUpDzLayout mDzLayout;
    private ThumbsUpGzLayout mGzLayout;
    private ThumbsUpXhLayout mXhLayout;
    private LinearLayout mGiftsLayout;
    private RelativeLayout mSubWorkLayout;

    /**
     * Maps an RTC uid to its render surface. The local surface is added in initUIandEvent, entries
     * are removed in doRemoveRemoteUi, and the map is cleared on leave; doSwitchToBroadcaster only
     * logs its size.
     */
    private final HashMap<Integer, SurfaceView> mUidsList = new HashMap<>();

    //白板部分
    private String[] colorArr = new String[]{"#EE3554", "#0058FA", "#F5AC46", "#6FA861", "#955CA3", "#212028"};
    /**
     * RGB triples that run parallel to colorArr by index, so colorSelect picks the same colour for
     * the whiteboard stroke (int[]) and for the toolbar tint (hex string).
     */
    private Object[] colorIntArr = new Object[]{new int[]{238, 53, 84}, new int[]{0, 88, 250}, new int[]{245, 172, 70}, new int[]{111, 168, 97}, new int[]{149, 92, 163}, new int[]{33, 32, 40}};

    /**
     * Index 0..5 into colorArr and colorIntArr. It starts at 0, the first entry, and changes only
     * through the radio group listener in bindButton.
     */
    private int colorSelect = 0;
    /**
     * When true, the next pencil tap toggles the palette; when false, the pencil tap only selects
     * the pencil and sets this back to true. The other tools clear it.
     */
    private boolean isSelectColor = true;
    /**
     * Tracks whether the palette is slid out by mRange, so moveAnim is only asked to slide it back
     * when it is actually out.
     */
    private boolean isPaletteShow = false;
    private int onLineUser = 0;
    int whiteWidth = 0;
    int whiteHeight = 0;
    /**
     * Size of the first scene that has a PPT, read in the joinRoom success callback. A value of 0
     * means none was found, and insertPic then falls back to the white layout size in pixels.
     */
    double sceneWidth = 0;
    double sceneHeight = 0;
    /**
     * Set when the whiteboard phase reports disconnected and cleared once a room is joined again.
     * The RTC CONNECTED event uses it to decide whether to rejoin the whiteboard.
     */
    private boolean isDisconnected = false;
    /**
     * Guards countDowner so that only one CountDownTimer is ever started for this activity.
     */
    private boolean isStartCountDowner = false;

    //调色板弹出的距离
    private Float mRange = 0f;
    //开启计时时间的差值
    private int diff = 0;
    private boolean isGiftsShow = false;
    private RelativeLayout mGiftBtnLayout;
    private FrameLayout mTeacherBigVideo;
    private FrameLayout mTeacherVideo;

    int finalWidth = 0;
    int finalHeight = 0;
    ArrayList<ImageEntity> mImageList = new ArrayList<>();
    /**
     * Page count and 1-based current page shown in the PPT control bar, refreshed from whiteboard
     * scene state.
     */
    int sceneCounts = 1;
    int sceneCurrent = 1;
    private PLVideoTextureView mScreenSharePLVideoView;
    private TextView mSceneCounts;
    private TextView mSceneCurrent;
    private TextView mLiveTime;
    private LinearLayout mPptControlLayout;
    private ImageView mVideoToBigView;//全屏显示老师
    private ImageView mVideoToSmallView;//取消全屏显示老师
    private RelativeLayout mBtnLayout;
    private ImageView mBtnSwitchCamera;
    private LinearLayout mScreenShareLayout;
    /**
     * 1 means the teacher video is in the small window, 2 means full screen. When a student joins,
     * the teacher re-sends type 7 if the value is 2, so late joiners match the teacher's layout.
     */
    private int videoModel = 1;//1:小窗口模式，2,全屏模式
    /**
     * Tracks which camera is active, because switchCamera only flips it. It chooses the mirror
     * settings and whether a type 10 message is re-sent to students who join later.
     */
    private boolean isFrontCamera = true;
    /**
     * Signed RTMP push URL built in onCreate. It is added as a publish URL after the teacher joins
     * and removed then re-added on stream recovery or connection loss.
     */
    private String streamUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard stops a second register call from throwing if the activity is already
        // subscribed; deInitUIandEvent unregisters with the same check.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_scr_live_room);
        mActivity = this;
        mGlideHelper = new GlideHelper();
        mContext = getApplicationContext();

        ImmersionBar.with(mActivity)
                .keyboardEnable(false)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.colorPrimary)
                .init();
        Intent intent = getIntent();
        // If the extra is missing, cRole is 0 and initUIandEvent throws a RuntimeException, so
        // callers must always pass a role.
        cRole = intent.getIntExtra("C_Role", 0);
        userId = App.userId;
        roomId = intent.getIntExtra("ecHANEL_ID", 0);
        roomName = intent.getStringExtra("ecHANEL");
        roomTitle = intent.getStringExtra("ecHANEL_TITLE");
        uuid = intent.getStringExtra("ecUUID");
        roomToken = intent.getStringExtra("ecROOM_TOKEN");
        teacherId = intent.getIntExtra("ecTEACHER_ID", 0);
        // Remaining class time, passed straight to countDowner. A value of 0 or less makes the
        // activity toast and finish at once.
        diff = intent.getIntExtra("ecROOM_COUNT_DOWN", 0);
        Log.e(LOG_TAG, cRole + "  " + userId + "  " + roomId + "   " + roomName+"   "+uuid+"   "+teacherId);
        View layout = findViewById(android.R.id.content);
        // Setup waits for the first global layout so that views are measured before initView sizes
        // the video window and before whiteboard callbacks read mWhiteLayout's width and height.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call so that initUIandEvent runs only
                // once; the two branches are the new and the deprecated names of the same removal
                // API.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                initUIandEvent();
            }
        });

        // Palette slide distance: 99 dp converted to pixels for this screen, used by moveAnim to
        // slide the palette out.
        mRange = Float.valueOf(DensityUtils.dp2px(this, 99));

        // 推流地址有效期 6 小时
        long time = System.currentTimeMillis() / 1000 + 3600 * 6;
        String pushInfoUrl = "/live-hub/secret-room-scr_" + roomId + "?e=" + time;
        String token = "";
        try {
            // The path with its expiry is signed with HMAC-SHA1 using App.QNSK, then Base64
            // encoded in URL-safe form without line wraps. If signing throws, the token stays
            // empty and the URL is still built.
            token = Base64.encodeToString(HMACSHA1.HmacSHA1Encrypt(pushInfoUrl, App.QNSK), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The push URL carries the access key and the signature as its token; onJoinChannelSuccess
        // and the reconnect events reuse this exact string.
        streamUrl = "rtmp://pili-publish.example" + pushInfoUrl + "&token=" + App.QNAK + ":" + token;
        mLiveTime = findViewById(R.id.secret_live_time);
        // The countdown starts here, before layout-driven setup, so the room can close even if
        // joining never completes.
        countDowner(diff);

    }

    @Override
    protected void initUIandEvent() {
        initView();
        initData();
        // Registers this activity for RTC engine callbacks such as onJoinChannelSuccess and
        // onUserOffline; deInitUIandEvent removes the registration.
        event().addEventHandler(this);

        final int role = cRole;
        if (role == 0) {
            throw new RuntimeException("Should not reach here");
        }
        // The engine is configured with the role and the preferred video dimensions before any
        // local video is set up or any channel is joined.
        doConfigEngine(role);

        if (isBroadcaster(cRole)) {
            SurfaceView surface = RtcEngine.CreateRendererView(mContext);
            // Binds a new renderer surface to the local uid in hidden (crop) mode, so the camera
            // preview fills the surface.
            rtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, userId));
            rtcEngine().setLocalVideoMirrorMode(1);
            // Enables mirroring of the remote view to match the front camera that is active at
            // start; switchCamera turns it off for the rear camera.
            worker().getRtcEngine().setParameters("{\"che.video.enableRemoteViewMirror\":true}");//本地渲染前置镜像
            // The local surface is kept under the user's own uid, so doRemoveRemoteUi can drop it
            // by uid later.
            mUidsList.put(userId, surface);
            Log.e(LOG_TAG,"init Broadcaster");
            worker().preview(true, surface, this.userId);
            broadcasterUI();
            // Default audio profile with the education scenario. The beauty options on the next
            // line apply only to this publishing path.
            worker().getRtcEngine().setAudioProfile(Constants.AudioProfile.getValue(Constants.AudioProfile.DEFAULT), Constants.AudioScenario.getValue(Constants.AudioScenario.EDUCATION));
            worker().getRtcEngine().setBeautyEffectOptions(true, new BeautyOptions(2, (float) 0.5, 1, (float) 0.5));
            // Joins the RTC channel named by the Intent's channel extra. onJoinChannelSuccess then
            // starts CDN publishing when the joining uid is the teacher's.
            worker().joinChannel(roomName, this.userId);


            // The uid is stored in both configs because doSwitchToBroadcaster reads config().mUid
            // when rendering or removing the local view.
            config().mUid = userId;
            worker().getEngineConfig().mUid = userId;
        } else {
            // Any non-broadcaster role skips RTC publishing entirely and only watches the RTMP
            // stream in audienceUI.
            audienceUI();
        }
    }

    public void initView() {
        // button 1-3
        button1 = findViewById(R.id.btn_1);
        button2 = findViewById(R.id.btn_2);
        button3 = findViewById(R.id.btn_3);
        pencil = findViewById(R.id.iv_pencil_icon);
        eraser = findViewById(R.id.iv_eraser_icon);
        text = findViewById(R.id.iv_text_icon);
        picture = findViewById(R.id.iv_picture_icon);
        clear = findViewById(R.id.iv_clear_icon);
        move = findViewById(R.id.iv_move_icon);
        ll_palette = findViewById(R.id.ll_palette);
        rgColorGroup = (RadioGroup) findViewById(R.id.rg_color_group);


        // All tools start greyed out; bindButton tints the pencil with the selected colour once
        // the whiteboard room is ready.
        pencil.setColorFilter(Color.LTGRAY);
        eraser.setColorFilter(Color.LTGRAY);
        text.setColorFilter(Color.LTGRAY);
        picture.setColorFilter(Color.LTGRAY);
        clear.setColorFilter(Color.LTGRAY);
        move.setColorFilter(Color.LTGRAY);
        mMsgRecyclerView = (RecyclerView) findViewById(R.id.msg_recycler_view);
        mMsgList = new ArrayList<>();
        // The adapter is created here over mMsgList, so the Handler must not get messages before
        // this runs. Messages only start after RTM login, which comes later in initData.
        initMsgRV();
        etInput = (EditText) findViewById(R.id.et_input);
        editorActionListener = new EditorActionListener();
        etInput.setOnEditorActionListener(editorActionListener);

        ImageView close_room = findViewById(R.id.close_room);
        hide = findViewById(R.id.btn_hide);
        close_room.setOnClickListener(this);
        hide.setOnClickListener(this);
        mLiveTime = findViewById(R.id.secret_live_time);
        mTitle = findViewById(R.id.secret_live_title);
        mTitle.setText("《" + roomTitle + "》");
        mWhiteLayout=findViewById(R.id.white_layout);

        mRoomNum=findViewById(R.id.room_num);
        mBigRoomNum=findViewById(R.id.big_room_num);
        mVideoViewLayout=findViewById(R.id.video_view_layout);
        mBigVideoViewLayout=findViewById(R.id.big_video_view_layout);
        mTeacherVideo = findViewById(R.id.teacher_video);
        mTeacherBigVideo = findViewById(R.id.teacher_big_video);
        mPLVideoView = findViewById(R.id.PLVideoView);
        mBigPLVideoView = findViewById(R.id.BigPLVideoView);
        mSurfaceViewLayout = findViewById(R.id.SurfaceViewLayout);
        mBigSurfaceViewLayout = findViewById(R.id.BigSurfaceViewLayout);
        //直播小窗口16：9
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = mActivity.getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        ViewGroup.LayoutParams layoutParams = mVideoViewLayout.getLayoutParams();
        // Small video window is a quarter of the screen width at a 0.56 height ratio (about 16:9).
        // On a 1920 px wide screen that gives 480 x 268 px after the int cast.
        layoutParams.width = (int) (width * .25);
        layoutParams.height = (int) (width * 0.25 * 0.56);//16:9
        mVideoViewLayout.setLayoutParams(layoutParams);
        mSubWorkLayout=findViewById(R.id.sub_work_layout);
        mSubWorkLayout.setOnClickListener(this);
        mGiftBtnLayout = findViewById(R.id.gift_btn_layout);
        mGiftsLayout = findViewById(R.id.gifts_layout);
        mGiftBtnLayout.setOnClickListener(this);
        mGiftDz = findViewById(R.id.gift_dz);
        mGiftGz = findViewById(R.id.gift_gz);
        mGiftXh = findViewById(R.id.gift_xh);
        mGiftDz.setOnClickListener(this);
        mGiftGz.setOnClickListener(this);
        mGiftXh.setOnClickListener(this);
        mDzLayout = findViewById(R.id.lay_thumbsup_dz);
        mGzLayout = findViewById(R.id.lay_thumbsup_gz);
        mXhLayout = findViewById(R.id.lay_thumbsup_xh);
        ImageView next = findViewById(R.id.next);
        ImageView previous = findViewById(R.id.previous);
        ImageView delete_ppt = findViewById(R.id.delete_ppt);
        ImageView replace_ppt = findViewById(R.id.replace_ppt);
        next.setOnClickListener(this);
        previous.setOnClickListener(this);
        delete_ppt.setOnClickListener(this);
        replace_ppt.setOnClickListener(this);
        mSceneCounts = findViewById(R.id.room_scene_counts);
        mSceneCurrent = findViewById(R.id.room_scene_current);
        mPptControlLayout = findViewById(R.id.ppt_control_layout);

        mVideoToBigView = findViewById(R.id.video_to_big_view);
        mVideoToBigView.setOnClickListener(this);
        mVideoToSmallView = findViewById(R.id.video_to_small_view);
        mVideoToSmallView.setOnClickListener(this);
        mBtnLayout = findViewById(R.id.btn_layout);
        mBtnSwitchCamera = findViewById(R.id.btn_switch_camera);
        mBtnSwitchCamera.setOnClickListener(this);
        mScreenSharePLVideoView = findViewById(R.id.ScreenSharePLVideoView);
        mScreenShareLayout = findViewById(R.id.screen_share_layout);
        mScreenSharePLVideoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);
        // Screen share playback fills its parent and uses the big-window size listener, which
        // sizes mBigPLVideoView rather than the screen share view itself.
        mScreenSharePLVideoView.setOnVideoSizeChangedListener(mOnBigVideoSizeChangedListener);

        // The whiteboard is joined last in initView, after every toolbar view it tints or binds
        // has been looked up.
        initWhite();
    }

    public void initData() {
        initStuData();

    }

    private void initStuData() {
        // The profile is fetched only once; once stuModel is set, later calls do nothing.
        if (stuModel == null) {
            new RoomService().getUserById(userId, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(LOG_TAG, "getUserById==onFailure==>" + e.getLocalizedMessage());
                    // On network failure the request is retried immediately and without limit, so
                    // a device that stays offline keeps retrying until a response arrives.
                    initStuData();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is parsed without checking the HTTP status; initChat then starts
                    // RTM login on the OkHttp callback thread.
                    stuModel = new Gson().fromJson(response.body().string(), StudentModel.class);
                    Log.e(LOG_TAG, "getUserById==>" + new Gson().toJson(stuModel));
                    initChat();
                }
            });
        }
    }

    private void initChat() {
        mChatManager = Application.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
        initRTM();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switch_camera:
                switchCamera();
                break;
            case R.id.btn_hide:
                // The hide button keeps its state in its view tag: a missing tag reads as false,
                // and each tap flips it. Only broadcasters re-layout their buttons.
                boolean flag = v.getTag() != null && (boolean) v.getTag();
                v.setTag(!flag);
                if (isBroadcaster(cRole)) {
                    doShowButtons(!flag);
                }
                break;
            case R.id.gift_btn_layout:
                // Gift panel toggle: hiding slides it by +92 dp and showing by -92 dp. Each
                // animation starts from translationY 0, as giftMoveAnim always begins there.
                if (isGiftsShow) {
                    mGiftBtnLayout.setBackground(getResources().getDrawable(R.drawable.gray_round_bg));
                    giftMoveAnim(Float.valueOf(DensityUtils.dp2px(mContext, 92)));
                    isGiftsShow = false;
                } else {
                    mGiftBtnLayout.setBackground(getResources().getDrawable(R.drawable.gray_bottom_round_bg));
                    giftMoveAnim(Float.valueOf(-DensityUtils.dp2px(mContext, 92)));
                    isGiftsShow = true;
                }
                break;
            case R.id.gift_dz:
                mGiftBtnLayout.setBackground(getResources().getDrawable(R.drawable.gray_round_bg));
                giftMoveAnim(Float.valueOf(DensityUtils.dp2px(mContext, 92)));
                isGiftsShow = false;
                // Types 4, 5 and 6 are the three gift messages. Each one closes the panel first,
                // then echoes locally, which also reports the gift to the server through showGift.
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
                if (whiteRoom != null) {
                    whiteRoom.pptNextStep();
                }
                break;
            case R.id.previous:
                if (whiteRoom != null) {
                    whiteRoom.pptPreviousStep();
                }
                break;
            case R.id.delete_ppt:
                if (whiteRoom == null) {
                    break;
                }
                // Pages whose scene path contains "init" cannot be deleted or replaced; every
                // other current page can be.
                String path = whiteRoom.getSceneState().getScenePath();
                if (path.indexOf("init") == -1) {
                    whiteRoom.removeScenes(path);
                }
                break;
            case R.id.replace_ppt:
                if (whiteRoom == null) {
                    break;
                }
                String cpath = whiteRoom.getSceneState().getScenePath();
                if (cpath.indexOf("init") == -1) {
                    // Opens the single-image picker with request code 1002. onActivityResult then
                    // uploads the image and replaces the current page's content with it.
                    UIHelper.showImageSelectOnlyOne(mActivity, false, 1002);
                }
                break;
            case R.id.sub_work_layout:
                // Request code 1003 marks an image as submitted homework; the upload uses the
                // "whiteWork" folder and ends as a type 13 channel message.
                UIHelper.showImageSelectOnlyOne(mActivity, true, 1003);
                break;
            case R.id.close_room:
                // Posting this event before finish asks subscribers to reload the course list; the
                // countdown's close path posts the same event.
                EventBus.getDefault().post(new ReloadSecretCourseEvent());
                SCRLiveRoomActivity.this.finish();
                break;
            case R.id.video_to_big_view:
                // Moves the teacher's own preview into the full-screen frame and sends type 7 so
                // that students switch their players to the big view.
                mVideoViewLayout.setVisibility(View.GONE);
                mTeacherVideo.removeAllViews();
                mBigVideoViewLayout.setVisibility(View.VISIBLE);
                doBigRenderRemoteUi();
                sendChannelMessage(7, "放大视频");
                videoModel = 2;
                mBtnLayout.setVisibility(View.GONE);
                break;
            case R.id.video_to_small_view:
                mVideoViewLayout.setVisibility(View.VISIBLE);
                mTeacherBigVideo.removeAllViews();
                mBigVideoViewLayout.setVisibility(View.GONE);
                // Going back to the small window re-renders the local preview into mTeacherVideo
                // and sends type 8 so that students return to the small player.
                doRenderRemoteUi(userId);
                sendChannelMessage(8, "默认视频");
                videoModel = 1;
                mBtnLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void giftMoveAnim(Float mRange) {
        new ObjectAnimator();
        // The animation always runs from 0 to the given value, not from the current position, so
        // the panel jumps to 0 before each move.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mGiftsLayout, "translationY", 0, mRange);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator);
        //动画时间
        animatorSet.setDuration(600);
        animatorSet.start();
    }

    private void initMsgRV() {
        LinearLayoutManager mLayoutManage = new LinearLayoutManager(this);
        mLayoutManage.setOrientation(RecyclerView.VERTICAL);
        mMsgRecyclerView.setLayoutManager(mLayoutManage);
        // The adapter wraps mMsgList directly, so adding through the adapter also changes
        // mMsgList, which the Handler uses to find the last row to scroll to.
        mMsgRecyclerView.setAdapter(msgAdapter = new mMsgBaseQuickAdapter());
    }

    private void initRTM() {

        //登录RTM
        mRtmClient.login(null, String.valueOf(userId), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void param1) {
                Log.e(LOG_TAG, "onSuccess==============RTM：login success");
                try {
                    // Channel names follow "secret-room-scr_" plus the room id, so all roles in
                    // the same room meet in one RTM channel.
                    mRtmChannel = mRtmClient.createChannel("secret-room-scr_" + roomId, mRtmChannelListener);
                } catch (RuntimeException e) {
                    Log.e(LOG_TAG, "Fails to create channel. Maybe the channel ID is invalid, or already in use. See the API reference for more information." + e.getLocalizedMessage());
                    ToastUtil.longToast(mActivity, "Fails to create channel. Maybe the channel ID is invalid, or already in use. See the API reference for more information." + e.getLocalizedMessage());

                }
                // Stops here if createChannel threw or returned null; without a channel,
                // sendChannelMessage still echoes locally but sends nothing.
                if (mRtmChannel == null) {
                    ToastUtil.longToast(mActivity, "RTM：mRtmChannel is null");
                    Log.e(LOG_TAG, "RTM：mRtmChannel is null");
                    return;
                }
                mRtmChannel.join(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void param1) {
                        Log.e(LOG_TAG, "Successfully joins the channel!");
                        //加入房间成功,先获取在线人数
                        if (userId != teacherId) {
                            sendChannelMessage(1, "加入房间");
                        }
                        // The online count is read once right after the join; later changes come
                        // from onMemberJoined and onMemberLeft. All of them post what=2 to update
                        // the UI.
                        mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
                            @Override
                            public void onSuccess(List<RtmChannelMember> userIdList) {
                                onLineUser = userIdList.size();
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

    private RtmChannelListener mRtmChannelListener = new RtmChannelListener() {
        @Override
        public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
            //收到消息
            String content = message.getText();
            Log.e(LOG_TAG, "消息接收成功！");
            // Every channel message is the JSON form of ChannelMessageModel. The sender id is then
            // taken from the RTM member rather than the body, and the Handler's teacher checks
            // rely on it.
            ChannelMessageModel messageModel = new Gson().fromJson(content, ChannelMessageModel.class);
            messageModel.setMemberUserId(Integer.parseInt(fromMember.getUserId()));
            Message msg = new Message();
            msg.what = 1;
            msg.obj = messageModel;
            // Work is handed to the Handler, which was built on the main thread, so UI updates do
            // not run on the RTM callback thread.
            handler.sendMessage(msg);

        }

        @Override
        public void onMemberJoined(RtmChannelMember member) {
            // A member join triggers a full member list query instead of a counter increment, so
            // the count stays correct even if events are missed.
            mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
                @Override
                public void onSuccess(List<RtmChannelMember> userIdList) {
                    onLineUser = userIdList.size();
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
        public void onMemberLeft(RtmChannelMember member) {
            mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
                @Override
                public void onSuccess(List<RtmChannelMember> userIdList) {
                    onLineUser = userIdList.size();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = onLineUser;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {

                }
            });
            // When the teacher leaves the RTM channel, both players stop, so students are not left
            // on a stalled stream.
            if (member.getUserId().equals(String.valueOf(teacherId))) {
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

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //本地打印消息
                    ChannelMessageModel channelMessageModel0 = (ChannelMessageModel) msg.obj;
                    // Local echoes of control types 7 and up are not shown, and neither is a
                    // locally sent type 13 homework message; only chat, join, leave and gifts
                    // appear for the sender.
                    if (channelMessageModel0.getType()<7){
                        msgAdapter.addData(channelMessageModel0);
                        msgAdapter.notifyDataSetChanged();
                        etInput.setText("");
                        // Flag 1 marks the gift as sent by this user, so showGift also reports it
                        // to the server. Received gifts use flag 2 and are only animated.
                        showGift(channelMessageModel0.getType(), 1);
                        // Scrolling uses the shared list's size after addData, so it targets the
                        // row just added.
                        mMsgRecyclerView.smoothScrollToPosition(mMsgList.size() - 1);
                    }
                    break;
                case 1: //收到消息
                    ChannelMessageModel channelMessageModel1 = (ChannelMessageModel) msg.obj;
                    // Types 7 and up, except 13, are video control commands. They are never
                    // listed, and they are ignored unless they came from the teacher.
                    if (channelMessageModel1.getType()>=7&&channelMessageModel1.getType()!=13) {
                        // 视频控制消息，不显示在消息列表中
                        if (channelMessageModel1.getMemberUserId() != teacherId) {
                            break;
                        }
                        if (channelMessageModel1.getType() == 7) {
                            mVideoViewLayout.setVisibility(View.GONE);
                            mBigVideoViewLayout.setVisibility(View.VISIBLE);
                            mBigSurfaceViewLayout.setVisibility(View.VISIBLE);
                            mPLVideoView.stopPlayback();
                            // Type 7 stops the small player and starts the big one on the room's
                            // pull URL, mirrored to match the default front camera.
                            mBigPLVideoView.setVideoPath("rtmp://pili-publish.example/live-hub/secret-room-scr_" + roomId);
                            mBigPLVideoView.start();
                            mBigPLVideoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);
                            mBigPLVideoView.setMirror(true);
                            mBigPLVideoView.setOnVideoSizeChangedListener(mOnBigVideoSizeChangedListener);
                        } else if (channelMessageModel1.getType() == 8) {
                            mVideoViewLayout.setVisibility(View.VISIBLE);
                            mBigVideoViewLayout.setVisibility(View.GONE);
                            mBigSurfaceViewLayout.setVisibility(View.GONE);
                            mBigPLVideoView.stopPlayback();
                            mPLVideoView.setVideoPath("rtmp://pili-publish.example/live-hub/secret-room-scr_" + roomId);
                            mPLVideoView.start();
                        } else if (channelMessageModel1.getType() == 9) {
                            mPLVideoView.setMirror(true);
                            mBigPLVideoView.setMirror(true);
                        } else if (channelMessageModel1.getType() == 10) {
                            mPLVideoView.setMirror(false);
                            mBigPLVideoView.setMirror(false);
                        } else if (channelMessageModel1.getType() == 11) {
                            mScreenShareLayout.setVisibility(View.VISIBLE);
                            mScreenSharePLVideoView.setVideoPath("rtmp://pili-publish.example/live-hub/secret_screen_share_scr_" + roomId);
                            mScreenSharePLVideoView.start();
                        } else if (channelMessageModel1.getType() == 12) {
                            mScreenShareLayout.setVisibility(View.GONE);
                            mScreenSharePLVideoView.stopPlayback();
                        }
                        break;
                    }
                    msgAdapter.addData(channelMessageModel1);
                    msgAdapter.notifyDataSetChanged();
                    // A type 1 join from the teacher starts the small player. A student's join
                    // instead makes the teacher re-send the current full-screen and rear-camera
                    // state so that the newcomer catches up.
                    if (channelMessageModel1.getType() == 1) {
                        if (channelMessageModel1.getMemberUserId() == teacherId) {//老师加入房间
                            mPLVideoView.setVideoPath("rtmp://pili-publish.example/live-hub/secret-room-scr_" + roomId);
                            mPLVideoView.start();
                        } else {
                            //有学生加入时，同步老师当前的视频状态
                            if (userId == teacherId && videoModel == 2) {
                                sendChannelMessage(7, "放大视频");
                            }
                            if (userId == teacherId && !isFrontCamera) {
                                sendChannelMessage(10, "后置摄像头");
                            }
                        }
                    }

                    // Received gifts are animated after the list update and before scrolling, with
                    // flag 2 so they are not reported to the server again.
                    showGift(channelMessageModel1.getType(), 2);//先更新显示，后滚动
                    mMsgRecyclerView.smoothScrollToPosition(mMsgList.size() - 1);
                    break;
                case 2:
                    mRoomNum.setText((Integer) msg.obj + "人");
                    mBigRoomNum.setText((Integer) msg.obj + "人");
                    break;
                case 3:
                    mSceneCounts.setText((Integer) msg.obj + "");
                    break;
                default:
                    break;
            }
        }
    };
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(StreamPublishedSuccessEvent event) {
        // The join announcement is sent only once the RTMP stream is live, and only by a teacher
        // acting as broadcaster.
        if (userId == teacherId && isBroadcaster()) {
            sendChannelMessage(1, "加入房间");
        }

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(StreamRecoveringPublishedEvent event) {
        // Removing and re-adding the same push URL restarts CDN publishing after recovery. The
        // connection-lost path does this only while the RTC engine still reports CONNECTED.
        worker().getRtcEngine().removePublishStreamUrl(streamUrl);
        worker().getRtcEngine().addPublishStreamUrl(streamUrl, false);

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ConnectionLostEvent event) {
        if (worker().getRtcEngine().getConnectionState() == Constants.CONNECTION_STATE_CONNECTED) {
            worker().getRtcEngine().removePublishStreamUrl(streamUrl);
            worker().getRtcEngine().addPublishStreamUrl(streamUrl, false);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ConnectionChangeEvent event) {
        //音视频连接
        switch (event.getState()) {
            case Constants.CONNECTION_STATE_DISCONNECTED:
                Log.e(LOG_TAG, "ConnectionChangeEvent====:CONNECTION_STATE_DISCONNECTED");
                break;
            case Constants.CONNECTION_STATE_CONNECTING:
                Log.e(LOG_TAG, "ConnectionChangeEvent====:CONNECTION_STATE_CONNECTING");
                break;
            case Constants.CONNECTION_STATE_CONNECTED:
                Log.e(LOG_TAG, "ConnectionChangeEvent====:CONNECTION_STATE_CONNECTED");
                // Only an RTC reconnect that follows a whiteboard disconnect rejoins the
                // whiteboard, by rebuilding the SDK and the room through initWhite.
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
            default:
                break;
        }
    }

    /**
     * 发送文字/类型消息
     *
     * @param type
     */
    public void sendChannelMessage(int type, String msg) {
        // Without a profile there is no sender name, avatar or id, so nothing is sent or echoed.
        // This also keeps mRtmClient from being used before initChat sets it.
        if (stuModel == null) return;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);//设置日期格式
        String sendTime = df.format(new Date());// new Date()为获取当前系统时间
        // Send time uses the device clock in a fixed "yyyy-MM-dd HH:mm:ss" pattern with the China
        // locale; the sender fields come from the loaded profile.
        ChannelMessageModel messageModel = new ChannelMessageModel(type, msg, sendTime, stuModel.getData().getWeixinName(), stuModel.getData().getAvatar(), stuModel.getData().getId());
        RtmMessage message = mRtmClient.createMessage();
        message.setText(new Gson().toJson(messageModel));
        Message msgAll = new Message();
        msgAll.what = 0;
        msgAll.obj = messageModel;
        // The local echo is posted before the network send and does not wait for its result, so
        // the sender sees the message even if the RTM send later fails.
        handler.sendMessage(msgAll);
        // If the channel is not joined yet, or has been released after leaving, only the local
        // echo happens.
        if (mRtmChannel != null) {
            try {
                mRtmChannel.sendMessage(message, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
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
     * Gift types 4, 5 and 6 map to server gift codes 1, 2 and 3. Other types do nothing here.
     */
    private void showGift(int type, int flag) {
        switch (type) {
            case 4:
                mDzLayout.addThumbs();
                if (flag == 1) {
                    sendGifts(1);
                }
                break;
            case 5:
                mGzLayout.addThumbs();
                if (flag == 1) {
                    sendGifts(2);
                }
                break;
            case 6:
                mXhLayout.addThumbs();
                if (flag == 1) {
                    sendGifts(3);
                }
                break;
            default:
                break;
        }
    }

    class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Accepts either the IME send action or an Enter key event; a null event with another
            // action is not handled and returns false.
            if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                String content = v.getText().toString();
                // Empty input is not sent, but the keyboard still closes. The field itself is
                // cleared by the Handler's local echo, not here.
                if (!"".equals(content)) {
                    sendChannelMessage(3, content);
                    etInput.clearComposingText();
                }
                closeIME(etInput);
                return true;
            }
            return false;
        }
    }

    public void sendGifts(int type) {
        // Records the gift on the server for the user and room. Only errors surface, as a long
        // toast; success is ignored.
        OnlineCoursesService.me.sendGifts(mActivity, userId, type, roomId)
                .execute(new HttpCallBack<CommonRet>() {
                    @Override
                    public void onError(Exception e) {
                        showLongToast(e.getLocalizedMessage());
                    }

                    @Override
                    public void onSuccess(CommonRet result) {
                    }
                });
    }


    /**
     * 白板
     */
    private void initWhite() {

        whiteBroadView = findViewById(R.id.white);
        // Focus is requested so that the whiteboard view receives touch and key input once the
        // room is joined.
        whiteBroadView.requestFocus(View.FOCUS_DOWN);
        joinRoom();
    }

    private void joinRoom() {

        // A new SDK instance is built on every join, including rejoins after a network recovery,
        // with touch input mode.
        WhiteSdkConfiguration configuration = new WhiteSdkConfiguration("WHITE_APP_IDENTIFIER", 10d, 0.1, true);

        configuration.setDeviceType(DeviceType.touch);
        WhiteSdk whiteSdk = new WhiteSdk(whiteBroadView, this,configuration);
        whiteSdk.joinRoom(new RoomParams(uuid,roomToken), new RoomCallbacks() {
            @Override
            public void onPhaseChanged(RoomPhase phase) {
                Log.e(LOG_TAG, "onPhaseChanged:::::" + phase.name());
                // Phases are matched by enum name. A disconnect sets the rejoin flag, reconnecting
                // shows a modal waiting view, and connected dismisses it.
                if ("disconnected".equals(phase.name())) {
                    isDisconnected = true;
                }
                if ("reconnecting".equals(phase.name())) {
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
            public void onRoomStateChanged(RoomState state) {
                if (state.getMemberState() != null) {
                    // When the room reports the selector tool, the state is set to selector again
                    // and the toolbar is updated as if move had been tapped, with the palette
                    // closed.
                    if (state.getMemberState().getCurrentApplianceName().equals("selector")) {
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
                if (state.getSceneState() != null) {
                    // Page count comes from the room's scene list and the current page from the
                    // 0-based index plus 1, so index 0 shows page 1.
                    sceneCounts = whiteRoom.getScenes().length;
                    mSceneCounts.setText(sceneCounts + "");
                    sceneCurrent = state.getSceneState().getIndex() + 1;
                    mSceneCurrent.setText(sceneCurrent + "");
                }
            }

            @Override
            public void onBeingAbleToCommitChange(boolean isAbleToCommit) {

            }

            @Override
            public void onCatchErrorWhenAppendFrame(long userId, Exception error) {

            }

        }, new Promise<Room>() {
            @Override
            public void then(Room room) {
                // A successful join clears the disconnect flag, so later RTC reconnects no longer
                // trigger a rejoin until the next disconnect.
                isDisconnected = false;
                whiteRoom = room;
                if (isBroadcaster(cRole)) {
                    // A broadcaster always resets to the first page on join. A follower just reads
                    // whichever page the broadcaster is on.
                    whiteRoom.setSceneIndex(0, new Promise<Boolean>() {
                        @Override
                        public void then(Boolean aBoolean) {
                            int index = whiteRoom.getSceneState().getIndex();
                            sceneCurrent = index + 1;
                            mSceneCurrent.setText(sceneCurrent + "");
                        }

                        @Override
                        public void catchEx(SDKError error) {

                        }
                    });
                } else {
                    int index = whiteRoom.getSceneState().getIndex();
                    sceneCurrent = index + 1;
                    mSceneCurrent.setText(sceneCurrent + "");
                }
                bindButton();
                if (!isBroadcaster(cRole)) {
                    // Followers get a 3-second time delay from the SDK, set after bindButton has
                    // put them in follower mode with operations disabled.
                    whiteRoom.setTimeDelay(3);
                }
                Scene[] sceneArray = whiteRoom.getScenes();
                sceneCounts = sceneArray.length;
                mSceneCounts.setText(sceneCounts + "");
                MemberState memberState = new MemberState();
                // Default stroke is the selected colour at width 2. A PPT scene found below
                // overrides the width.
                memberState.setStrokeColor((int[]) colorIntArr[colorSelect]);
                memberState.setStrokeWidth(2d);
                whiteRoom.setMemberState(memberState);
                // Only the first scene with a PPT is used: the camera is fitted to that PPT's
                // rectangle centred on the origin, and the loop then stops.
                for (Scene scene : sceneArray) {
                    if (scene.getPpt() == null) {
                        continue;
                    } else {
                        MemberState memberStatePencil = new MemberState();
                        memberStatePencil.setStrokeColor((int[]) colorIntArr[colorSelect]);
                        Log.e(LOG_TAG, "scene PPT not null");
                        sceneWidth = scene.getPpt().getWidth();
                        sceneHeight = scene.getPpt().getHeight();
                        RectangleConfig rectangleConfig = new RectangleConfig(-sceneWidth / 2, -sceneHeight / 2, sceneWidth, sceneHeight);
                        whiteRoom.moveCameraToContainer(rectangleConfig);
                        whiteWidth = mWhiteLayout.getWidth();
                        whiteHeight = mWhiteLayout.getHeight();
                        // The board size is converted to dp before the ratio is compared, so the
                        // stroke scale works in the same units as the PPT size.
                        whiteWidth = (int) DensityUtils.px2dp(mContext, whiteWidth);
                        whiteHeight = (int) DensityUtils.px2dp(mContext, whiteHeight);
                        double sceneRatio = sceneWidth / sceneHeight;
                        double whiteRatio = (double) whiteWidth / whiteHeight;
                        Log.e(LOG_TAG, sceneWidth + " " + whiteWidth + " " + sceneHeight + " " + whiteHeight);
                        memberStatePencil.setStrokeColor((int[]) colorIntArr[colorSelect]);
                        // 按 PPT 与白板的缩放比例调整笔画粗细
                        if (sceneRatio > whiteRatio) {
                            memberStatePencil.setStrokeWidth((sceneWidth / whiteWidth) * 2);
                            whiteRoom.setMemberState(memberStatePencil);
                        } else {
                            memberStatePencil.setStrokeWidth((sceneHeight / whiteHeight) * 2);
                            whiteRoom.setMemberState(memberStatePencil);
                        }
                        break;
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
        // Broadcasters can draw and lead the view; everyone else follows the broadcaster's view
        // with drawing disabled.
        if (isBroadcaster(cRole)) {
            whiteRoom.disableOperations(false);
            whiteRoom.setViewMode(ViewMode.Broadcaster);
        } else {
            whiteRoom.disableOperations(true);
            whiteRoom.setViewMode(ViewMode.Follower);
        }
        pencil.setColorFilter(Color.parseColor(colorArr[colorSelect]));
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The move tool selects the selector appliance, highlights move in dark grey,
                // closes the palette and makes the next pencil tap only select the pencil.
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
            public void onClick(View view) {
                // Selecting the pencil sets only the appliance name, not a stroke colour. The
                // pencil icon is tinted with the current colour.
                MemberState memberState = new MemberState();
                memberState.setCurrentApplianceName("pencil");
                whiteRoom.setMemberState(memberState);
                eraser.setColorFilter(Color.LTGRAY);
                text.setColorFilter(Color.LTGRAY);
                pencil.setColorFilter(Color.parseColor(colorArr[colorSelect]));
                move.setColorFilter(Color.LTGRAY);
                // The first pencil tap after another tool only selects it; later taps toggle the
                // palette in and out by mRange.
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
            public void onClick(View view) {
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
            public void onClick(View view) {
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
        // Radio ids map to the colorArr order: red 0, blue 1, orange 2, green 3, purple 4, black
        // 5. An unknown id keeps the previous colour.
        rgColorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_black:
                        colorSelect = 5;
                        break;
                    case R.id.rb_blue:
                        colorSelect = 1;
                        break;
                    case R.id.rb_green:
                        colorSelect = 3;
                        break;
                    case R.id.rb_orange:
                        colorSelect = 2;
                        break;
                    case R.id.rb_purple:
                        colorSelect = 4;
                        break;
                    case R.id.rb_red:
                        colorSelect = 0;
                        break;
                    default:
                        break;
                }
                //设置画笔颜色
                MemberState memberState = new MemberState();
                // The new colour is pushed to the room at once and mirrored on the pencil tint,
                // even if another tool is active.
                memberState.setStrokeColor((int[]) colorIntArr[colorSelect]);
                whiteRoom.setMemberState(memberState);
                pencil.setColorFilter(Color.parseColor(colorArr[colorSelect]));
            }
        });
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Choosing a picture first switches to the selector and closes the palette, then
                // opens the picker with request code 1001 only if a room exists.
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
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the current page; true keeps its PPT, unlike the false used before
                // replacing a page.
                whiteRoom.cleanScene(true);
            }
        });


    }

    /**
     * 选取图片返回的data
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three request codes share one flow: the picked list replaces mImageList, and the
        // task type 1, 2 or 3 decides what the upload is for.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                // The picker returns a serialised list under "EXTRA_RESULT"; only its first entry
                // is uploaded.
                ArrayList<ImageEntity> images = (ArrayList<ImageEntity>) data.getSerializableExtra("EXTRA_RESULT");
                mImageList.clear();
                mImageList.addAll(images);
                showShortToast("开始上传图片！");
                new submitAsyncTask().execute("1");
            } else if (requestCode == 1002) {
                ArrayList<ImageEntity> images = (ArrayList<ImageEntity>) data.getSerializableExtra("EXTRA_RESULT");
                mImageList.clear();
                mImageList.addAll(images);
                new submitAsyncTask().execute("2");
            } else if (requestCode == 1003) {
                ArrayList<ImageEntity> images = (ArrayList<ImageEntity>) data.getSerializableExtra("EXTRA_RESULT");
                mImageList.clear();
                mImageList.addAll(images);
                new submitAsyncTask().execute("3");
            }
        }
    }

    public void insertPic(int w, int h, String imgUrl) {
        ImageInformation bean = new ImageInformation();
        // The image uuid links insertImage to the completeImageUpload call that supplies its URL,
        // so the same value must be used for both.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        bean.setUuid(uuid);
        double imgRatio = w * 1D / h;
        DecimalFormat df = new DecimalFormat("0");
        whiteWidth = mWhiteLayout.getWidth();
        whiteHeight = mWhiteLayout.getHeight();
        int unitWidth = whiteWidth;
        int unitHeight = whiteHeight;
        // Limits come from the PPT size when there is one, otherwise from the white layout in
        // pixels.
        if (sceneWidth != 0) {
            unitWidth = new Double(sceneWidth).intValue();
            unitHeight = new Double(sceneHeight).intValue();
        }
        // Width is checked first. For a 2000x1000 image on a 1280 wide scene, 2000 > 1230, so the
        // size becomes 1230 x 615, keeping the 2:1 ratio.
        if (w > unitWidth - 50) {
            finalWidth = unitWidth - 50;
            finalHeight = Integer.parseInt(df.format(finalWidth * 1.0 / imgRatio));
        } else if (h > unitHeight - 50) {
            finalHeight = unitHeight - 50;
            finalWidth = Integer.parseInt(df.format(finalHeight * imgRatio));
        } else {
            finalWidth = w;
            finalHeight = h;
        }

        // The screen centre of the board, in dp, is converted into whiteboard world coordinates,
        // so the image lands where the user is looking.
        Float dataX = new Float(DensityUtils.px2dp(mContext, new Integer(whiteWidth / 2).floatValue()));
        int pointX = dataX.intValue();
        Float dataY = new Float(DensityUtils.px2dp(mContext, new Integer(whiteHeight / 2).floatValue()));
        int pointY = dataY.intValue();
        try {
            whiteRoom.convertToPointInWorld(pointX, pointY, new Promise<Point>() {
                @Override
                public void then(Point position) {
                    //xy是当前屏幕白板焦点坐标
                    bean.setWidth(finalWidth);
                    bean.setHeight(finalHeight);
                    bean.setCenterX(position.getX());
                    bean.setCenterY(position.getY());
                    whiteRoom.insertImage(bean);
                    // The placeholder from insertImage is completed with the sized URL from
                    // BaseService under the same uuid.
                    whiteRoom.completeImageUpload(uuid, BaseService.getURLWithSize(imgUrl));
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

    public void moveAnim(Float mRange) {
        new ObjectAnimator();
        // A negative range is clamped to 0, so -mRange slides the palette back to its origin and
        // mRange slides it out by 99 dp.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ll_palette, "translationX", Math.max(mRange, 0f));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator);
        //动画时间
        animatorSet.setDuration(600);
        animatorSet.start();
    }

    private boolean isBroadcaster() {
        // Reads the role from the engine config rather than cRole; the two agree after
        // doConfigEngine runs with cRole.
        return isBroadcaster(config().mClientRole);
    }

    private void broadcasterUI() {
        // button1's tag true means the camera is on; the click handler turns it off when the tag
        // is true and on otherwise.
        button1.setTag(true);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object selected = v.getTag();

                button1.setEnabled(false);
                if (selected != null && (boolean) selected) {
                    doSwitchToBroadcaster(false);
                } else {
                    doSwitchToBroadcaster(true);
                }
            }
        });
        Object selected = button1.getTag();
        if (selected != null && (boolean) selected) {
            button1.setImageResource(R.mipmap.zb_sxt1);
        }

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
        // button3's tag true means the microphone is muted; an empty tag shows the unmuted icon.
        button3.setImageResource(Boolean.TRUE.equals(button3.getTag()) ? R.mipmap.zb_ly : R.mipmap.zb_ly1);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object selected = v.getTag();
                // A missing or false tag means "mute now": local audio is disabled and muted, and
                // the tag becomes true. The next tap reverses both.
                boolean flag = selected == null || !(boolean) selected;
                worker().getRtcEngine().enableLocalAudio(!flag);
                worker().getRtcEngine().muteLocalAudioStream(flag);
                ImageView button = (ImageView) v;
                button.setTag(flag);
                if (flag) {
                    button.setImageResource(R.mipmap.zb_ly);
                } else {
                    button.setImageResource(R.mipmap.zb_ly1);
                }
            }
        });
        // Broadcasters get PPT controls instead of chat input and gifts.
        mGiftBtnLayout.setVisibility(View.GONE);
        etInput.setVisibility(View.GONE);
        mPptControlLayout.setVisibility(View.VISIBLE);
    }

    private void switchCamera() {
        worker().getRtcEngine().switchCamera();
        Log.e(LOG_TAG, "" + isFrontCamera);
        isFrontCamera = !isFrontCamera;
        if (isFrontCamera) {
            // Mirror mode 1 mirrors the local preview for the front camera and 2 turns mirroring
            // off for the rear camera. The remote mirror flag and a type 9 or 10 message keep
            // student players in sync.
            worker().getRtcEngine().setLocalVideoMirrorMode(1);
            worker().getRtcEngine().setParameters("{\"che.video.enableRemoteViewMirror\":true}");
            sendChannelMessage(9, "前置摄像头");
        } else {
            worker().getRtcEngine().setLocalVideoMirrorMode(2);
            worker().getRtcEngine().setParameters("{\"che.video.enableRemoteViewMirror\":false}");
            sendChannelMessage(10, "后置摄像头");

        }
    }

    private void audienceUI() {
        // Students get the same camera toggle handler, but button1 is hidden, so it is not
        // reachable from this layout.
        button1.setTag(null);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object selected = v.getTag();

                button1.setEnabled(false);
                if (selected != null && (boolean) selected) {
                    doSwitchToBroadcaster(false);
                } else {
                    doSwitchToBroadcaster(true);
                }
            }
        });

        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        button3.setTag(null);
        button3.setVisibility(View.GONE);
        hide.setVisibility(View.GONE);
        pencil.setVisibility(View.GONE);
        eraser.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        move.setVisibility(View.GONE);
        picture.setVisibility(View.GONE);
        clear.setVisibility(View.GONE);
        ll_palette.setVisibility(View.GONE);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = mActivity.getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSurfaceViewLayout.getLayoutParams();
        mSurfaceWidth = (int) (width * .25);
        // Small player is a quarter of the screen width at a 0.56 ratio, like the teacher's
        // window. The big player keeps that width and spans the screen height minus 25 dp.
        mSurfaceHeight = (int) (width * 0.25 * 0.56);//16:9
        layoutParams.height = mSurfaceHeight;
        mSurfaceViewLayout.setLayoutParams(layoutParams);
        mSurfaceViewLayout.setVisibility(View.VISIBLE);
        mBigSurfaceWidth = mSurfaceWidth;
        mBigSurfaceHeight = dm.heightPixels - DensityUtils.dp2px(mActivity, 25);

        // Students start playing the room's pull stream at once. Before the teacher publishes, the
        // open failure is retried by mOnErrorListener.
        mPLVideoView.setVideoPath("rtmp://pili-publish.example/live-hub/secret-room-scr_" + roomId);
        mPLVideoView.start();
        mPLVideoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
        mPLVideoView.setMirror(true);
        mPLVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        mPLVideoView.setOnInfoListener(mOnInfoListener);
        mPLVideoView.setOnErrorListener(mOnErrorListener);
        mGiftBtnLayout.setVisibility(View.VISIBLE);
        mPptControlLayout.setVisibility(View.GONE);
        mVideoToBigView.setVisibility(View.GONE);
        mVideoToSmallView.setVisibility(View.GONE);
        mBtnSwitchCamera.setVisibility(View.GONE);

    }

    private PLOnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            Log.i(LOG_TAG, "onVideoSizeChanged: width = " + width + ", height = " + height);
            // Size changes with a zero dimension are ignored. Otherwise the player is laid out at
            // the fixed size from audienceUI, centred, regardless of the video's own size.
            if (width == 0 || height == 0) {
                return;
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mSurfaceWidth, mSurfaceHeight);
            layoutParams.gravity = Gravity.CENTER;
            mPLVideoView.setLayoutParams(layoutParams);

        }
    };
    private PLOnVideoSizeChangedListener mOnBigVideoSizeChangedListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            Log.e(LOG_TAG, "onBigVideoSizeChanged: width = " + width + ", height = " + height);
            if (width == 0 || height == 0) {
                return;
            }
            Log.e(LOG_TAG, "onBigVideoSizeChanged: mBigSurfaceWidth = " + mBigSurfaceWidth + ", mBigSurfaceHeight = " + mBigSurfaceHeight);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mBigSurfaceWidth, mBigSurfaceHeight);
            layoutParams.gravity = Gravity.CENTER;
            mBigPLVideoView.setLayoutParams(layoutParams);
        }
    };
    /**
     * Set in audienceUI and left at 0 for broadcasters.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    private int mBigSurfaceWidth = 0;
    private int mBigSurfaceHeight = 0;
    private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            switch (what) {
                case PLOnInfoListener.MEDIA_INFO_CONNECTED:
                    Log.e(LOG_TAG, "Connected !");
                    break;
                case PLOnInfoListener.MEDIA_INFO_SWITCHING_SW_DECODE:
                    Log.e(LOG_TAG, "Hardware decoding failure, switching software decoding!");
                    break;
                case PLOnInfoListener.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                    Log.e(LOG_TAG, "Rotation changed: " + extra);
                    break;
                case PLOnInfoListener.MEDIA_INFO_VIDEO_GOP_TIME:
                    Log.e(LOG_TAG, "Gop Time: " + extra);
                    break;
                default:
                    break;
            }
        }
    };
    private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            Log.e(LOG_TAG, "Error happened, errorCode = " + errorCode);
            switch (errorCode) {
                // Returning false leaves IO errors to the player's own reconnection.
                case PLOnErrorListener.ERROR_CODE_IO_ERROR:
                    /**
                     * SDK will do reconnecting automatically
                     */
                    return false;
                // An open failure, such as the stream not yet being published, retries the same
                // URL every second until it opens.
                case PLOnErrorListener.ERROR_CODE_OPEN_FAILED:
                    mPLVideoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPLVideoView.setVideoPath("rtmp://pili-publish.example/live-hub/secret-room-scr_" + roomId);
                            mPLVideoView.start();
                        }
                    }, 1000);//ms
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private void doConfigEngine(int cRole) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored profile index, default 2. Any index past the end of VIDEO_DIMENSIONS falls back
        // to 2.
        int prefIndex = pref.getInt("pref_profile_index", 2);
        if (prefIndex > ConstantApp.VIDEO_DIMENSIONS.length - 1) {
            prefIndex = 2;
        }
        VideoEncoderConfiguration.VideoDimensions dimension = ConstantApp.VIDEO_DIMENSIONS[prefIndex];
        worker().configEngine(cRole, dimension);
    }

    @Override
    protected void deInitUIandEvent() {
        // Leaving runs before the event handler is removed and the players are stopped, so the
        // leave message is sent while the channel is still joined.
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
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    private void doLeaveChannel() {
        Log.e(LOG_TAG, "======doLeaveChannel======");
        // The type 2 leave notice goes out first because the RTM channel is released a few steps
        // later. Students leave RTM too; only broadcasters leave RTC and stop the preview.
        sendChannelMessage(2, "离开房间");
        if (isBroadcaster()) {
            worker().leaveChannel(config().mChannel);
            worker().preview(false, null, userId);
        }
        if (mRtmChannel != null) {
            mRtmChannel.leave(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.e(LOG_TAG, "RtmChannel============ leave:success");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Log.e(LOG_TAG, "RtmChannel============ leave:fail->" + errorInfo.toString());
                }
            });
            // The channel is released right after the leave request without waiting for its
            // callback, and the field is nulled, so later sends only echo locally.
            mRtmChannel.release();
            mRtmChannel = null;
        }
        if (mRtmClient != null) {
            mRtmClient.logout(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.e(LOG_TAG, "RtmClient============ logout:success");

                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Log.e(LOG_TAG, "RtmClient============ logout:fail->" + errorInfo.toString());
                }
            });
        }
        mUidsList.clear();
        if (whiteRoom != null) {
            whiteRoom.disconnect();
        }
        // Stopping the timer here prevents onFinish from running after the user has already left.
        if (timer != null) {
            timer.cancel();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(LOG_TAG, "onConfigurationChanged" + this + ": " + newConfig);

    }


    /**
     * The argument is inverted: true hides the controls. Only a teacher who is a broadcaster gets
     * buttons 1 and 3 back, and non-broadcasters never see buttons 1 to 3.
     */
    private void doShowButtons(boolean show) {
        if (isBroadcaster()) {
            if (userId == teacherId) {
                button1.setVisibility(show ? View.GONE : View.VISIBLE);
                button3.setVisibility(show ? View.GONE : View.VISIBLE);
            }
            button2.setVisibility(show ? View.GONE : View.VISIBLE);
            pencil.setVisibility(show ? View.GONE : View.VISIBLE);
            eraser.setVisibility(show ? View.GONE : View.VISIBLE);
            text.setVisibility(show ? View.GONE : View.VISIBLE);
            picture.setVisibility(show ? View.GONE : View.VISIBLE);
            clear.setVisibility(show ? View.GONE : View.VISIBLE);
            move.setVisibility(show ? View.GONE : View.VISIBLE);
            ll_palette.setVisibility(show ? View.GONE : View.VISIBLE);
        } else {
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            pencil.setVisibility(show ? View.GONE : View.VISIBLE);
            eraser.setVisibility(show ? View.GONE : View.VISIBLE);
            text.setVisibility(show ? View.GONE : View.VISIBLE);
            picture.setVisibility(show ? View.GONE : View.VISIBLE);
            clear.setVisibility(show ? View.GONE : View.VISIBLE);
            move.setVisibility(show ? View.GONE : View.VISIBLE);
            ll_palette.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Turning the camera on reconfigures the role now and delays the UI rebuild by 1 s. Turning it
     * off re-enables the button at once and delays only the view removal.
     */
    private void doSwitchToBroadcaster(boolean broadcaster) {
        final int uid = config().mUid;
        final int uidsize = mUidsList.size();
        Log.e("doSwitchToBroadcaster ", "" + uidsize + " " + (uid & 0xFFFFFFFFL) + " " + broadcaster);
        if (broadcaster) {
            doConfigEngine(Constants.CLIENT_ROLE_BROADCASTER);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doRenderRemoteUi(uid);
                    broadcasterUI();
                    button1.setEnabled(true);
                    // The hide button's current tag is reapplied so that rebuilding the
                    // broadcaster UI does not undo a hidden toolbar.
                    doShowButtons(Boolean.TRUE.equals(findViewById(R.id.btn_hide).getTag()));
                }
            }, 1000);

            rtcEngine().enableLocalVideo(true);
            rtcEngine().muteLocalVideoStream(false);
            button1.setTag(true);
            button1.setImageResource(R.mipmap.zb_sxt1);
        } else {
            button1.setEnabled(true);
            stopInteraction(uid);

            rtcEngine().enableLocalVideo(false);
            rtcEngine().muteLocalVideoStream(true);
            button1.setTag(null);
            button1.setImageResource(R.mipmap.zb_sxt);
        }
    }

    private void stopInteraction(int uid) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doRemoveRemoteUi(uid);
                doShowButtons(Boolean.TRUE.equals(findViewById(R.id.btn_hide).getTag()));
            }
        }, 1000);
    }

    private void doRenderRemoteUi(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // Any uid other than teacherId plus 1000000 renders the local camera into the
                // small window, fitted rather than cropped, replacing any surface already there.
                if (uid != teacherId + 1000000) {
                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager wm = mActivity.getWindowManager();
                    wm.getDefaultDisplay().getMetrics(dm);
                    int width = dm.widthPixels;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTeacherVideo.getLayoutParams();
                    layoutParams.height = (int) (width * 0.25 * 0.56);//16:9
                    mTeacherVideo.setLayoutParams(layoutParams);
                    SurfaceView surface = RtcEngine.CreateRendererView(mContext);
                    if (mTeacherVideo.getChildCount() > 0) {
                        mTeacherVideo.removeAllViews();
                    }
                    surface.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    surface.setZOrderMediaOverlay(false);
                    surface.setZOrderOnTop(false);
                    mTeacherVideo.addView(surface);
                    worker().getRtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_FIT, userId));
                }
            }
        });
    }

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
                surface.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                surface.setZOrderMediaOverlay(false);
                surface.setZOrderOnTop(false);
                mTeacherBigVideo.addView(surface);
                // Full-screen view uses a new surface in hidden (crop) mode for the local camera;
                // each call replaces the old surface.
                worker().getRtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, userId));
            }
        });
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

        Log.e(LOG_TAG, "onJoinChannelSuccess：" + channel + " " + uid + "  " + elapsed);
        // Only the teacher's join starts CDN publishing and resets students to the small player
        // with type 8.
        if (uid == teacherId) {
            worker().getRtcEngine().addPublishStreamUrl(streamUrl, false);
            sendChannelMessage(8, "默认视频");
            doRenderRemoteUi(uid);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    @Override
    public void onUserOffline(final int uid, int reason) {
        // A user going offline removes the matching entry and, unless the uid is teacherId plus
        // 1000000, clears the small video window.
        doRemoveRemoteUi(uid);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        Log.e(LOG_TAG, "onUserJoined  " + (uid & 0xFFFFFFFFL));
    }

    private void doRemoveRemoteUi(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                // The removal runs on the UI thread and is skipped while finishing, so map and
                // view changes never race with teardown.
                mUidsList.remove(uid);

                Log.e("doRemoveRemoteUi ", (uid & 0xFFFFFFFFL) + " " + teacherId + "   " + (teacherId + 1000000));

                if (uid != teacherId + 1000000) {
                    mTeacherVideo.removeAllViews();
                }
            }
        });
    }

    private CountDownTimer timer;

    public void countDowner(int diff) {
        // A non-positive remainder closes the room at once with the same reload event as the close
        // button.
        if (diff <= 0) {
            ToastUtil.longToast(mActivity, "课程已结束");
            EventBus.getDefault().post(new ReloadSecretCourseEvent());
            SCRLiveRoomActivity.this.finish();
        } else {
            if (!isStartCountDowner) {
                isStartCountDowner = true;
                // Ticks every second. The guard flag makes repeated calls only log.
                timer = new CountDownTimer(diff, 1 * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Splits the remainder into days, hours, minutes and seconds. For example,
                        // 90061 s gives 1 day, 1 hour, 1 minute and 1 second, shown as "1天
                        // 01:01:01".
                        long totalSecond = millisUntilFinished / 1000;
                        long day = totalSecond / (60 * 60 * 24);
                        long hour = totalSecond / (60 * 60) - totalSecond / (60 * 60 * 24) * 24;
                        long minute = totalSecond / (60) - totalSecond / (60 * 60) * 60;
                        long sec = totalSecond - totalSecond / (60) * 60;
                        mLiveTime.setText("距课程结束 " + (day > 0 ? (day + "天 ") : "") + (hour < 10 ? (0 + "" + hour) : (hour + "")) + ":" + (minute < 10 ? (0 + "" + minute) : (minute + "")) + ":" + (sec < 10 ? (0 + "" + sec) : (sec + "")));
                        // Reminders fire only on the tick that lands exactly on 10:00 or 0:30. The
                        // flags stop them from repeating, and a skipped tick means no reminder.
                        if (day == 0 && hour == 0 && minute == 10 && sec == 0 && !show10m) {
                            show10m = true;
                            ToastUtil.longToast(mActivity, "距离课程结束还有10分钟");
                        }
                        if (day == 0 && hour == 0 && minute == 0 && sec == 30 && !show30s) {
                            show30s = true;
                            ToastUtil.longToast(mActivity, "房间将在30秒后关闭");
                        }
                    }

                    @Override
                    public void onFinish() {
                        // At the end the user leaves all channels before the dialog shows; both
                        // dialog buttons post the reload event and finish after 240 ms.
                        doLeaveChannel();
                        TalkDialog mDialog = new TalkDialog(mActivity, "课程已结束");
                        mDialog.showWithCancel(new TalkDialog.CallbackWithCancel() {
                            @Override
                            public void onCallback() {
                                mDialog.cancel();
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        EventBus.getDefault().post(new ReloadSecretCourseEvent());
                                        SCRLiveRoomActivity.this.finish();
                                    }
                                }, 240);
                            }

                            @Override
                            public void onCancelCallback() {
                                mDialog.cancel();
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        EventBus.getDefault().post(new ReloadSecretCourseEvent());
                                        SCRLiveRoomActivity.this.finish();
                                    }
                                }, 240);
                            }
                        });
                    }
                }.start();
            } else {
                Log.e("SCRInteractRoomActivity", "has already start");
            }
        }
    }

    private boolean isBroadcaster(int cRole) {
        return cRole == io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER;
    }

    /**
     * One-shot flags for the 10-minute and 30-second reminders.
     */
    boolean show10m = false;
    boolean show30s = false;

    /**
     * Uploads the first image of mImageList off the main thread. The param "1", "2" or "3" sets
     * type: insert an image, replace a page, or submit homework.
     */
    private class submitAsyncTask extends AsyncTask<String, Void, String> {
        private UploadImgGetWH imgBean;
        int type;

        @Override
        protected String doInBackground(String... params) {
            type = Integer.parseInt(params[0]);
            // An empty selection returns "NO_PIC"; every other failure returns "ERROR_PIC", and
            // success returns null.
            if (mImageList.size() == 0) {
                return "NO_PIC";
            }
            imgBean = null;
            try {
                ImageEntity bean = mImageList.get(0);
                // The image is compressed with Luban into the upload directory; the compressed
                // file is deleted after the upload whether it succeeded or not.
                File compressFile = Luban.with(mActivity).setTargetDir(UploadService.me.getPath()).load(bean.getPath()).get(bean.getPath());
                String json = UploadService.me.upImgFileByGetWH(compressFile, type == 3 ? "whiteWork" : "whiteImg");
                imgBean = new Gson().fromJson(json, UploadImgGetWH.class);
                // Only code 200 counts as success. Exceptions are swallowed, so a failed compress
                // or upload before imgBean is parsed ends as ERROR_PIC.
                if (imgBean.getCode() == 200) {
                    compressFile.delete();
                } else {
                    compressFile.delete();
                    imgBean = null;
                }
            } catch (Exception e) {
            }
            if (imgBean == null) {
                return "ERROR_PIC";
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String error) {
            if (StringUtils.isEquals("NO_PIC", error)) {
                showShortToast("图片不能为空!");
            } else {
                if (StringUtils.isEquals("ERROR_PIC", error)) {
                    showShortToast("图片上传错误，请稍后再试!");
                } else {
                    if (type == 3) {
                        // Homework is not placed on the board; its upload data is sent as a type
                        // 13 message, which students see as a homework notice.
                        sendChannelMessage(13, new Gson().toJson(imgBean.getData()));

                    } else {
                        // Width and height come from the upload response, not the local file, and
                        // insertPic scales them to the page.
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
            }
            super.onPostExecute(error);
        }
    }

    /**
     * Renders chat rows from mMsgList. Types below 4 show text, 13 shows a fixed homework notice,
     * and 4 to 6 show a gift icon.
     */
    private class mMsgBaseQuickAdapter extends BaseQuickAdapter<ChannelMessageModel, BaseViewHolder> {

        public mMsgBaseQuickAdapter() {
            super(R.layout.item_channel_msg, mMsgList);
        }

        @Override
        protected void convert(BaseViewHolder helper, ChannelMessageModel item) {
            TextView contentView = helper.getView(R.id.item_msg_content);
            String prefix = item.getFromUserName();
            // Names longer than 8 characters are cut: "abcdefghij" becomes "abcdefgh...：". Shorter
            // names just get the colon.
            if (prefix.length() > 8) {
                prefix = prefix.substring(0, 8) + "...：";
            } else {
                prefix = prefix + "：";
            }
            // The image is hidden by default because rows are recycled; only gift rows show it
            // again.
            helper.setGone(R.id.item_msg_img, false);
            // Text rows put the sender prefix in grey and the message in dark grey through HTML
            // font tags.
            if (item.getType() < 4) {
                contentView.setText(Html.fromHtml("<font color='#999999'>" + prefix + "</font>" + "<font color='#333333'>" + item.getMsg() + "</font>"));
            } else if (item.getType()==13){
                contentView.setText(Html.fromHtml("<font color='#999999'>" + prefix + "</font>" + "<font color='#333333'>提交了课堂作业</font>"));

            } else {
                contentView.setText(prefix);
                ImageView img = helper.getView(R.id.item_msg_img);
                switch (item.getType()) {
                    case 4:
                        mGlideHelper.init(mContext, R.mipmap.zb_dz_h, img);
                        break;
                    case 5:
                        mGlideHelper.init(mContext, R.mipmap.zb_gz_h, img);
                        break;
                    case 6:
                        mGlideHelper.init(mContext, R.mipmap.zb_xh_h, img);
                        break;
                    default:
                        break;
                }
                helper.setGone(R.id.item_msg_img, true);
            }


        }
    }


}
