package com.telnerel.network.activity.mine.scr;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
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
import com.herewhite.sdk.domain.SceneState;
import com.herewhite.sdk.domain.ViewMode;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.dialog.TalkDialog;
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
import com.telnerel.network.event.MessageEvent;
import com.telnerel.network.event.ReloadCourseEvent;
import com.telnerel.network.live.BaseActivity;
import com.telnerel.network.live.GridVideoViewContainer;
import com.telnerel.network.live.SmallVideoViewAdapter;
import com.telnerel.network.live.VideoViewEventListener;
import com.telnerel.network.live.model.AGEventHandler;
import com.telnerel.network.live.model.ChannelMessageModel;
import com.telnerel.network.live.model.ConstantApp;
import com.telnerel.network.live.model.MessageModel;
import com.telnerel.network.live.model.RoomStuModel;
import com.telnerel.network.live.model.StudentModel;
import com.telnerel.network.live.model.VideoStatusData;
import com.telnerel.network.model.SceneImgEntity;
import com.telnerel.network.model.UploadImgGetWH;
import com.telnerel.network.rtm.ChatManager;
import com.telnerel.network.service.RoomService;
import com.telnerel.network.utils.CustomToast;
import com.telnerel.network.utils.ToastUtil;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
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
import java.util.Map;
import java.util.UUID;

import me.jessyan.autosize.internal.CancelAdapt;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;

public class SCRInteractRoomActivity extends BaseActivity implements AGEventHandler, View.OnClickListener, CancelAdapt {

    String LOG_TAG = "SCRInteractRoomActivity";
    //RTC
    private final HashMap<Integer, SurfaceView> mUidsList = new HashMap<>(); // mUidsList可以保存uid和对应的渲染view
    /**
     * Set from the C_Role extra on each onCreate. isBroadcaster(int) treats only 1 as a
     * broadcaster; a missing extra leaves 0, which makes initUIandEvent throw; any other value
     * takes the audience path. It is public static, so the value is held by the class rather than
     * by this instance.
     */
    public static int cRole;
    /**
     * Whiteboard room uuid, and on the next line the room token, taken from the ecUUID and
     * ecROOM_TOKEN extras and handed to RoomParams in joinRoom.
     */
    String uuid = "";
    String roomToken = "";
    /**
     * Compared with userId to tell whether this device is the teacher's. Adding 1000000 to it
     * gives the uid of the teacher's screen-share stream (teacherId 42 gives 1000042), which the
     * RTC callbacks treat separately.
     */
    public static int teacherId;
    //音视频操作
    private ImageView button1, buttonShare;
    /**
     * After broadcasterUI wires them, button1 toggles the local camera, button2 switches cameras
     * and button3 toggles the microphone; buttonShare starts or stops screen sharing.
     */
    private ImageView button2;
    private ImageView button3;
    //画板的初始化
    private ImageView pencil, eraser, text, hands, picture, clear, move;
    //画板工具箱以及选择颜色 初始颜色
    private LinearLayout ll_palette;
    /**
     * Hex colors used to tint the tool icons. colorIntArr holds the same colors as RGB triplets at
     * the same index ("#EE3554" is {238, 53, 84}), so one colorSelect index picks both the icon
     * tint and the whiteboard stroke color.
     */
    private String colorArr[] = {"#EE3554", "#0058FA", "#F5AC46", "#6FA861", "#955CA3", "#212028"};
    /**
     * Declared as Object[], so each entry must be cast back to int[] before it goes into
     * MemberState.setStrokeColor.
     */
    private Object colorIntArr[] = {
            new int[]{238, 53, 84},
            new int[]{0, 88, 250},
            new int[]{245, 172, 70},
            new int[]{111, 168, 97},
            new int[]{149, 92, 163},
            new int[]{33, 32, 40}
    };

    //初始化画笔颜色
    private int colorSelect = 0;
    //初始化选择画笔颜色图标不显示颜色栏
    private boolean isSelectColor = true;
    //画笔颜色选择框是否显示
    private boolean isPaletteShow = false;
    /**
     * Its checked radio button sets colorSelect to a value from 0 to 5 in the listener that
     * bindButton attaches.
     */
    private RadioGroup rgColorGroup;
    //视频区域宽高
    int videoWidth = 0;
    /**
     * Measured size of the video grid, read in initUIandEvent after the first layout pass and
     * passed to every initViewContainer call; both stay 0 until then.
     */
    int videoHeight = 0;
    //倒计时
    private int diff = 0;

    private GridVideoViewContainer mGridVideoViewContainer;
    private RecyclerView mMsgRecyclerView, mStuRecyclerView;
    private List<MessageModel> mMsgList;
    private List<RoomStuModel.DataBeanX.DataBean> mStuList;
    private mMsgBaseQuickAdapter msgAdapter;
    private mStuBaseQuickAdapter stuAdapter;
    /**
     * The activity itself, kept for toasts, dialogs, image pickers and Luban inside anonymous
     * callbacks.
     */
    private Activity mActivity;

    //侧拉栏
    private DrawerLayout mLiveRoomDl;
    private LinearLayout msgBtnView;
    private ImageView myMsg, myStudent;
    private NavigationView mNaviRightView;
    private LinearLayout mRightView;
    private TextView mRightViewTitle;
    /**
     * Page number sent with getChannelUser. The handler clears the student list when the response
     * reports its first page.
     */
    private int mPage = 1;

    //屏幕共享
    private boolean isScreenSharing = false;
    /**
     * Inflated from its ViewStub the first time bindToSmallVideoView runs. It is null before that,
     * which is why switchToDefaultVideoView checks it.
     */
    private RelativeLayout mSmallVideoViewDock;

    //输入框
    private EditText etInput;
    private FrameLayout mFlRoot;
    private LinearLayout mFlRootLayout;
    //直播间号 用户 频道名 标题
    private int roomId;
    /**
     * Comes from App.userId and serves both as the RTC uid and as the RTM login id.
     */
    private int userId;
    /**
     * Names the RTC channel, the RTM channel, the student list query and the room passed to the
     * screen-share service.
     */
    private String roomName;
    private String roomTitle;

    //正在发言的学生uid
    private int onLineUser = 0;

    //倒计时及标题
    private TextView mLiveTime;
    private TextView mTitle;
    /**
     * Message.what value for the student-list refresh. Using -1 keeps it apart from the 1 used for
     * channel messages and the 3 used for page counts in the same handler.
     */
    private static final int COMPLETED = -1;

    //白板相关
    private LinearLayout mWhiteLayout, mWhiteToolLayout;
    /**
     * Last parsed student-list page. It is written on the OkHttp thread and read by the handler
     * once WorkThread posts COMPLETED.
     */
    private RoomStuModel roomStuModel;
    private GlideHelper mGlideHelper;
    /**
     * Profile of the local user, null until initStuData's request succeeds. sendChannelMessage,
     * onRaiseHands and type 1 sendMsg all depend on it.
     */
    private StudentModel stuModel;
    private WhiteBroadView whiteBroadView;
    /**
     * Set when the whiteboard join promise resolves. The tool listeners are bound only after that,
     * through bindButton.
     */
    private Room whiteRoom;
    private Context mContext;
    /**
     * Whiteboard layout size. joinRoom converts it to dp, while insertPic overwrites it with raw
     * getWidth and getHeight pixel values.
     */
    int whiteWidth = 0;
    int whiteHeight = 0;
    /**
     * Size of the first PPT page found in joinRoom. While it is still 0, insertPic fits images to
     * the layout size instead.
     */
    double sceneWidth = 0;
    double sceneHeight = 0;

    /**
     * Set when the whiteboard phase becomes disconnected and cleared when a join succeeds.
     * ConnectionChangeEvent state 3 rejoins only while it is true, and the countdown's end skips
     * doLeaveChannel while it is true.
     */
    private boolean isDisconnected = false;
    /**
     * Guards createCount, so a second call only logs instead of starting another timer.
     */
    private boolean isStartCountDowner = false;

    //PPT操作
    private Float mRange = 300f;
    /**
     * Images returned by the picker. submitAsyncTask uploads index 0 of this list.
     */
    ArrayList<ImageEntity> mImageList = new ArrayList<>();
    List<SceneImgEntity> mInsertImgList = new ArrayList<>();
    private TextView mSceneCounts, mSceneCurrent;
    private LinearLayout mPptControlLayout;
    /**
     * One-based page count and current page shown in the PPT controls. The SDK's scene indexes are
     * zero-based, so index 0 displays as 1.
     */
    int sceneCounts = 1;
    int sceneCurrent = 1;

    private RelativeLayout mBigVideoViewLayout;
    private FrameLayout mTeacherBigVideo;
    private ImageView mBtnSwitchCamera;
    private ImageView mVideoToSmallView;
    /**
     * 1 for the normal grid and 2 while the teacher's own video fills mTeacherBigVideo. At 2 the
     * teacher resends channel message 7 whenever a type 1 channel message arrives.
     */
    private int videoModel = 1;
    /**
     * Flipped by switchCamera. While it is false, the teacher resends channel message 10 on each
     * type 1 channel message, so others learn the rear-camera state.
     */
    private boolean isFrontCamera = true;

    //im
    private ChatManager mChatManager;
    private RtmClient mRtmClient;
    /**
     * Stays null until RTM login succeeds and the channel is created, and is set back to null by
     * doLeaveChannel. sendChannelMessage does nothing while it is null.
     */
    private RtmChannel mRtmChannel;
    private MyRtmClientListener mClientListener;

    /**
     * Student uids given the pen through an invitation to speak. Entries are added by the list
     * click handlers and removed when MessageEvent type 1 ends that student's turn. It is public
     * static, so it is held by the class across instances.
     */
    public static HashMap<Integer, Boolean> mUidsPencil = new HashMap<>();

    /**
     * Registers for EventBus, reads the room extras, then runs initView and initData at once.
     * initUIandEvent is deferred to the first global layout because it sizes the video grid from
     * measured dimensions. initOther starts the countdown without waiting for layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.setContentView(R.layout.activity_scr_interact_room);
        //全局活动对象
        mActivity = this;
        mGlideHelper = new GlideHelper();
        mContext = getApplicationContext();
        //接收值
        Intent i = getIntent();
        //C_Role的角色身份
        cRole = i.getIntExtra("C_Role", 0);
        // The local user id comes from the application rather than from the intent.
        userId = App.userId;
        roomId = i.getIntExtra("ecHANEL_ID", 0);
        roomName = i.getStringExtra("ecHANEL");
        roomTitle = i.getStringExtra("ecHANEL_TITLE");
        uuid = i.getStringExtra("ecUUID");
        roomToken = i.getStringExtra("ecROOM_TOKEN");
        teacherId = i.getIntExtra("ecTEACHER_ID", 0);
        // Remaining class time in milliseconds, which is the unit CountDownTimer takes in
        // createCount; it is 0 when the extra is missing.
        diff = i.getIntExtra("ecROOM_COUNT_DOWN", 0);
        Log.e(LOG_TAG,cRole+"  "+userId+"  "+roomId+"   "+roomName+"   "+uuid+"   "+teacherId);

        initView();

        initData();

        // The listener removes itself on its first call, so initUIandEvent runs once even though
        // global layout fires repeatedly.
        final View layout = findViewById(android.R.id.content);
        layout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16 onward; older releases
                        // only have the deprecated removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            layout.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            layout.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                        // 在此处请求layout的宽高即可
                        initUIandEvent();
                    }
                });

        initOther();
    }

    /**
     * Registers this activity for engine events and configures the engine for cRole. It then
     * builds the grid with the local preview for a broadcaster, or sets up the audience controls
     * otherwise, and finally joins the RTC channel named roomName with userId as uid.
     */
    @Override
    protected void initUIandEvent() {
        event().addEventHandler(this);

        // cRole is 0 when the C_Role extra is absent, and the activity refuses to continue with
        // that value.
        if (cRole == 0) {
            throw new RuntimeException("Should not reach here");
        }
        //开启直播角色设置
        doConfigEngine(cRole);

        mGridVideoViewContainer = (GridVideoViewContainer) findViewById(R.id.grid_video_view_container);
        // A double-tap on a grid tile in the default layout makes that uid the large video, with
        // the others moved to the dock. A double-tap in the small layout goes back to the grid.
        mGridVideoViewContainer.setItemEventHandler(new VideoViewEventListener() {
            @Override
            public void onItemDoubleClick(View v, Object item) {
                if (mViewType == VIEW_TYPE_DEFAULT) {
                    switchToSmallVideoView(((VideoStatusData) item).mUid);
                } else {
                    switchToDefaultVideoView();
                }
            }
        });

        // These reads return real sizes only because this method runs from the global layout
        // listener; called earlier, they would give 0.
        videoWidth = mGridVideoViewContainer.getMeasuredWidth();
        videoHeight = mGridVideoViewContainer.getMeasuredHeight();

        // The broadcaster's local surface goes into mUidsList under userId before the grid is
        // built, so the grid includes it. onJoinChannelSuccess later moves it under the uid the
        // engine reports.
        if (isBroadcaster(cRole)) {
            SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
            rtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, userId));
            rtcEngine().setLocalVideoMirrorMode(1);
            // 主播显示本地视频流
            mUidsList.put(userId, surface);
            mGridVideoViewContainer.initViewContainer(getApplicationContext(), userId, mUidsList, videoWidth, videoHeight, teacherId);
            worker().preview(true, surface, userId);
            mPptControlLayout.setVisibility(View.VISIBLE);
            mBtnSwitchCamera.setVisibility(View.VISIBLE);
            mVideoToSmallView.setVisibility(View.VISIBLE);
            broadcasterUI();
        } else {
            mPptControlLayout.setVisibility(View.GONE);
            mBtnSwitchCamera.setVisibility(View.GONE);
            mVideoToSmallView.setVisibility(View.GONE);
            audienceUI();
        }
        // 加入频道
        worker().joinChannel(roomName, userId);
        // 设置uid
        config().mUid = userId;
        // Stored in both config objects after joining. onJoinChannelSuccess overwrites the engine
        // config's mUid with the uid the engine reports.
        worker().getEngineConfig().mUid = userId;
        ((TextView) findViewById(R.id.room_name)).setText(roomName);
    }

    /**
     * Looks up the views and wires the drawer, the message and student lists, the input box and
     * the PPT buttons, then calls initChat and initWhite. The whiteboard callbacks touch the tool
     * icons and page counters found here, so initWhite comes last.
     */
    public void initView() {
        //初始化直播控制图标
        button1 = (ImageView) findViewById(R.id.btn_1);
        buttonShare = (ImageView) findViewById(R.id.btn_share);
        button2 = (ImageView) findViewById(R.id.btn_2);
        button3 = (ImageView) findViewById(R.id.btn_3);
        pencil = (ImageView) findViewById(R.id.iv_pencil_icon);
        eraser = (ImageView) findViewById(R.id.iv_eraser_icon);
        text = (ImageView) findViewById(R.id.iv_text_icon);
        hands = (ImageView) findViewById(R.id.iv_raise_hands);
        picture = (ImageView) findViewById(R.id.iv_picture_icon);
        clear = (ImageView) findViewById(R.id.iv_clear_icon);
        move = (ImageView) findViewById(R.id.iv_move_icon);
        ll_palette = (LinearLayout) findViewById(R.id.ll_palette);
        rgColorGroup = (RadioGroup) findViewById(R.id.rg_color_group);

        //初始化侧拉栏数据
        msgBtnView = (LinearLayout) findViewById(R.id.msg_btn_view);
        myMsg = (ImageView) findViewById(R.id.my_msg);
        myStudent = (ImageView) findViewById(R.id.my_student);

        mLiveRoomDl = (DrawerLayout) findViewById(R.id.live_room_dl);
        // Closing the drawer counts as reading the messages in it.
        mLiveRoomDl.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.e(LOG_TAG, "mLiveRoomDl opened");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Log.e(LOG_TAG, "mLiveRoomDl closed");
                // Each unread message gets a type 10 receipt: the message's recipient becomes the
                // sender and its sender the recipient. The row is then marked read, so the next
                // close skips it.
                for (MessageModel messageModel : mMsgList) {
                    //发送已读的消息
                    if (messageModel.isRead() == false) {
                        sendMsg(10, messageModel.getToUser(), messageModel.getFromUser(), "已读消息！", "", "");
                        messageModel.setRead(true);
                        msgAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        mNaviRightView = (NavigationView) findViewById(R.id.navi_right_view);

        // Tools start grey. bindButton tints the pencil with the current color once the whiteboard
        // is ready.
        pencil.setColorFilter(Color.LTGRAY);
        eraser.setColorFilter(Color.LTGRAY);
        text.setColorFilter(Color.LTGRAY);
        picture.setColorFilter(Color.LTGRAY);
        clear.setColorFilter(Color.LTGRAY);
        move.setColorFilter(Color.LTGRAY);
        // The right drawer's header view hosts the title and both lists.
        mRightView = (LinearLayout) mNaviRightView.getHeaderView(0);
        mRightViewTitle = (TextView) mRightView.findViewById(R.id.right_view_title);
        mMsgRecyclerView = (RecyclerView) mRightView.findViewById(R.id.right_view_msg_recycler_view);
        mStuRecyclerView = (RecyclerView) mRightView.findViewById(R.id.right_view_stu_recycler_view);
        // The adapters are built on these list instances, so the lists must exist before initMsgRV
        // and initStuRV run. Later clear and add calls on them change what the adapters show.
        mMsgList = new ArrayList<>();
        mStuList = new ArrayList<>();
        initMsgRV();
        initStuRV();
        etInput = (EditText) findViewById(R.id.et_input);

        editorActionListener = new EditorActionListener();
        etInput.setOnEditorActionListener(editorActionListener);
        mFlRoot = (FrameLayout) findViewById(R.id.fl_root);
        mFlRootLayout = (LinearLayout) findViewById(R.id.fl_root_layout);

//关闭房间返回首页
        ImageView closeRoom = (ImageView) findViewById(R.id.close_room);
//是否隐藏视频控制按钮
        ImageView hide = (ImageView) findViewById(R.id.btn_hide);
//点击事件设置
        closeRoom.setOnClickListener(this);
        hide.setOnClickListener(this);

        // Logs into RTM and registers the peer-message listener.
        initChat();

//倒计时及标题
        mLiveTime = (TextView) findViewById(R.id.secret_live_time);
        mTitle = (TextView) findViewById(R.id.secret_live_title);
        mTitle.setText("《" + roomTitle + "》");
        //初始化白板
        mWhiteLayout = (LinearLayout) findViewById(R.id.white_layout);
        mWhiteToolLayout = (LinearLayout) findViewById(R.id.white_tool_layout);
        ImageView next = (ImageView) findViewById(R.id.next);
        ImageView previous = (ImageView) findViewById(R.id.previous);
        ImageView deletePpt = (ImageView) findViewById(R.id.delete_ppt);
        ImageView replacePpt = (ImageView) findViewById(R.id.replace_ppt);
        next.setOnClickListener(this);
        previous.setOnClickListener(this);
        deletePpt.setOnClickListener(this);
        replacePpt.setOnClickListener(this);
        mSceneCounts = (TextView) findViewById(R.id.room_scene_counts);
        mSceneCurrent = (TextView) findViewById(R.id.room_scene_current);
        mPptControlLayout = (LinearLayout) findViewById(R.id.ppt_control_layout);

        mBigVideoViewLayout = (RelativeLayout) findViewById(R.id.big_video_view_layout);
        mTeacherBigVideo = (FrameLayout) findViewById(R.id.teacher_big_video);
        mBtnSwitchCamera = (ImageView) findViewById(R.id.btn_switch_camera);
        mBtnSwitchCamera.setOnClickListener(this);
        mVideoToSmallView = (ImageView) findViewById(R.id.video_to_small_view);
        mVideoToSmallView.setOnClickListener(this);

        initWhite();
    }

    /**
     * Takes the RTM client from the shared ChatManager and registers MyRtmClientListener before
     * logging in. The listener is kept in a field so deInitUIandEvent can unregister it.
     */
    private void initChat() {
        mChatManager = Application.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
        mClientListener = new MyRtmClientListener();
        mChatManager.registerListener(mClientListener);
        initRTM();

    }

    public void initData() {
        initStuData();
    }

    /**
     * Fetches the local user's profile once per call while stuModel is null. The response is
     * parsed on the OkHttp thread and nothing waits for it, so features that need stuModel skip or
     * retry until it arrives.
     */
    private void initStuData() {
        if (stuModel == null) {
            new RoomService().getUserById(userId, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showLongToast("获取用户信息失败！");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    stuModel = new Gson().fromJson(response.body().string(), StudentModel.class);
                    Log.e("getUserById==>", new Gson().toJson(stuModel));
                }
            });
        }
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Handles the hide toggle, leaving the room, PPT paging, page removal and replacement,
        // camera switching, and ending the enlarged teacher video.
        switch (v.getId()) {
            // The view tag flips on each click: a null or false tag hides the controls and stores
            // true; a true tag shows them and stores false.
            case R.id.btn_hide:
                boolean hide = true;
                if (v.getTag() != null && (boolean) v.getTag()) {
                    hide = false;
                }
                v.setTag(hide);
                // doShowButtons(true) hides and doShowButtons(false) shows; audience devices only
                // flip the tag.
                if (isBroadcaster(cRole)) {
                    doShowButtons(hide);
                }
                break;
            case R.id.close_room:
                // Posts ReloadCourseEvent, as the countdown's end does, before finishing.
                EventBus.getDefault().post(new ReloadCourseEvent());
                finish();
                //关闭页面结束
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
            // Pages whose path contains "init" are kept. Any other current page is removed, the
            // count drops by one at once, and the current index is read back asynchronously. On a
            // 5-page deck, removing page 3 shows 4 pages, and the current number comes from the
            // new scene state.
            case R.id.delete_ppt:
                if (whiteRoom == null) {
                    break;
                }
                String currentScenePath = this.whiteRoom.getSceneState().getScenePath();
                if (currentScenePath.indexOf("init") != -1) {

                } else {
                    this.whiteRoom.removeScenes(currentScenePath);
                    sceneCounts--;
                    mSceneCounts.setText("" + sceneCounts);
                    whiteRoom.getSceneState(new Promise<SceneState>() {
                        @Override
                        public void then(SceneState sceneState) {
                            sceneCurrent = sceneState.getIndex() + 1;
                            mSceneCurrent.setText("" + sceneCurrent);
                        }

                        @Override
                        public void catchEx(SDKError t) {
                        }
                    });
                }
                break;
            // Uses the same "init" guard as delete_ppt, then opens a single-image picker with
            // request 1002.
            case R.id.replace_ppt:
                if (whiteRoom == null) {
                    break;
                }
                String currentScenePath2 = this.whiteRoom.getSceneState().getScenePath();
                if (currentScenePath2.indexOf("init") != -1) {
                } else {
                    // Request 1002 sends a single picked image through the same upload path as
                    // request 1001, and the image then replaces the current page.
                    mInsertImgList.clear();
                    UIHelper.showImageSelectOnlyOne(mActivity, false, 1002);
                }
                break;
            case R.id.btn_switch_camera:
                switchCamera();
                break;
            // Ends the enlarged teacher video. The big container is emptied and hidden,
            // doRenderRemoteUi(userId) makes a new local surface and redraws the current layout,
            // channel message 8 announces the change, and videoModel returns to 1.
            case R.id.video_to_small_view:
                mTeacherBigVideo.removeAllViews();
                mBigVideoViewLayout.setVisibility(View.GONE);
                SurfaceView surface = mUidsList.remove(userId);
                if (surface != null) {
                    mUidsList.put(userId, surface);
                }
                doRenderRemoteUi(userId);
                sendChannelMessage(8, "默认视频");
                videoModel = 1;
                break;
        }
    }

    //消息展示初始化
    private void initMsgRV() {
        // One-column vertical list of peer messages; the speak button on a row invites that
        // message's sender.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mMsgRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mMsgRecyclerView.setAdapter(msgAdapter = new mMsgBaseQuickAdapter());
        msgAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_pick_him_speak:
                        // onLineUser is set when a non-teacher uid joins the RTC channel and reset
                        // when one leaves, so a second invitation is refused while it is non-zero.
                        // A student who is already speaking gets a different toast.
                        if (onLineUser != 0) {
                            if (onLineUser == mMsgList.get(position).getFromUser()) {
                                ToastUtil.longToast(mActivity, "学生正在发言，请勿重复操作");
                            } else {
                                ToastUtil.longToast(mActivity, "最多只能同时邀请1个学生发言哦");
                            }
                        } else {
                            // Type 7 goes from the teacher to the student. setSpeak makes the row
                            // show its finished marker instead of the button, and the student is
                            // recorded in mUidsPencil.
                            sendMsg(7, teacherId, mMsgList.get(position).getFromUser(), "邀请发言", "", "");
                            mMsgList.get(position).setSpeak(true);
                            msgAdapter.notifyDataSetChanged();
                            mUidsPencil.put(mMsgList.get(position).getFromUser(), true);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Applies the same single-speaker rule as the message list, keyed on the student's id. These
     * rows carry no speak flag, so only the message and the mUidsPencil entry result from a click.
     */
    private void initStuRV() {
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mStuRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mStuRecyclerView.setAdapter(stuAdapter = new mStuBaseQuickAdapter());
        stuAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_pick_him_speak:
                        if (onLineUser != 0) {
                            if (onLineUser == mStuList.get(position).getId()) {
                                ToastUtil.longToast(mActivity, "学生正在发言，请勿重复操作");
                            } else {
                                ToastUtil.longToast(mActivity, "最多只能同时邀请1个学生发言哦");
                            }
                        } else {
                            sendMsg(7, teacherId, mStuList.get(position).getId(), "邀请发言", "", "");
                            mUidsPencil.put(mStuList.get(position).getId(), true);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Logs in with a null token and the userId string. On success it creates and joins the RTM
     * channel named roomName, whose messages reach mRtmChannelListener.
     */
    private void initRTM() {
        mRtmClient.login(null, String.valueOf(userId), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                Log.e("onSuccess==============", "login success");
                //创建并加入频道
                try {
                    // createChannel can throw a RuntimeException. It is caught, mRtmChannel stays
                    // null, and the next check turns that into an early return.
                    mRtmChannel = mRtmClient.createChannel(roomName, mRtmChannelListener);
                } catch (RuntimeException e) {
                    Log.e(LOG_TAG, "Fails to create channel. Maybe the channel ID is invalid, or already in use. See the API reference for more information.");
                }

                //处理创建频道失败的情况
                if (mRtmChannel == null){
                    Log.e(LOG_TAG, "RTM：mRtmChannel is null");
                    return;
                }

                // Joining is asynchronous, and its outcome is only logged.
                mRtmChannel.join(new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                        Log.e(LOG_TAG, "Successfully joins the channel!");
                    }
                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        Log.e(LOG_TAG, "join channel failure! errorCode = " + errorInfo.toString());
                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("login failed=======", errorInfo.getErrorCode() + "");
            }
        });
    }

    /**
     * Receives connection state codes 1 to 5 posted on EventBus. Only 3 (connected) acts, and only
     * after the whiteboard has reported disconnected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ConnectionChangeEvent event) {
        switch (event.getState()) {
            case 1://断开
                Log.e(LOG_TAG,"ConnectionChangeEvent====:CONNECTION_STATE_DISCONNECTED");
                break;
            case 2://连接中
                Log.e(LOG_TAG,"ConnectionChangeEvent====:CONNECTION_STATE_CONNECTING");
                break;
            case 3://连接上
                Log.e(LOG_TAG,"ConnectionChangeEvent====:CONNECTION_STATE_CONNECTED");
                // initWhite builds a new WhiteSdk and joins the room again; isDisconnected is
                // cleared when that join resolves.
                if (isDisconnected) {
                    showShortToast("网络已恢复，尝试重新连接！");
                    initWhite();
                }
                break;
            case 4://重新连接中
                Log.e(LOG_TAG,"ConnectionChangeEvent====:CONNECTION_STATE_RECONNECTING");
                break;
            case 5://连接失败
                Log.e(LOG_TAG,"ConnectionChangeEvent====:CONNECTION_STATE_FAILED");
                break;
            default:
                break;
        }
    }

    //RtmClient回调
    class MyRtmClientListener implements RtmClientListener {
        @Override
        public void onConnectionStateChanged(final int state, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 连接状态变化暂不处理
                }
            });
        }

        @Override
        public void onMessageReceived(final RtmMessage message, final String peerId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = message.getText();
                    Log.e("onMessageReceived", msg + "  " + peerId + "  " + userId + "  " + teacherId);
                    MessageModel model = new Gson().fromJson(msg, MessageModel.class);
                    // peerId is the sender's RTM id, which initRTM sets to the numeric user id, so
                    // a match with the teacherId string identifies the teacher.
                    boolean fromTeacher = String.valueOf(teacherId).equals(peerId);
                    // Types 4, 5, 7 and 8 act only when the teacher sent them. Type 1 is a
                    // raise-hand shown to the teacher and type 11 is a text toast. Any other type,
                    // such as the type 10 read receipt, is ignored here.
                    switch (model.getType()) {
                        // The message icon switches to its unread image, and the request goes to
                        // the top of the list as unread, so closing the drawer later sends a
                        // receipt.
                        case 1:
                            //学生举手
                            myMsg.setImageDrawable(getResources().getDrawable(R.mipmap.zb_xx1));
                            model.setRead(false);
                            msgAdapter.addData(0, model);
                            showLongToast(model.getFromUserName() + "举手了！");
                            break;
                        // Type 4 hides the whiteboard tools and type 5 shows them.
                        case 4:
                            if (!fromTeacher) {
                                break;
                            }
                            mWhiteToolLayout.setVisibility(View.GONE);
                            break;
                        case 5:
                            if (!fromTeacher) {
                                break;
                            }
                            mWhiteToolLayout.setVisibility(View.VISIBLE);
                            break;
                        // An invitation to speak: the student starts publishing video after a 1 s
                        // delay, whiteboard operations are enabled, and the hand resets so it can
                        // be raised again.
                        case 7:
                            if (!fromTeacher) {
                                break;
                            }
                            StuDoSwitchToBroadcaster(true);
                            whiteRoom.disableOperations(false);
                            hands.setImageResource(R.mipmap.zb_js);
                            isRaiseHands = false;
                            break;
                        // Ends the student's turn. The role goes back to audience, the tools
                        // appear at once and are hidden again 1 s later by
                        // StuDoSwitchToBroadcaster, and whiteboard operations are disabled.
                        case 8:
                            if (!fromTeacher) {
                                break;
                            }
                            StuDoSwitchToBroadcaster(false);
                            doShowButtons(false);
                            whiteRoom.disableOperations(true);
                            break;
                        // Shows the sender's name and the text typed on that device.
                        case 11:
                            CustomToast.makeText(mActivity, model.getFromUserName() + "" + model.getMsg(), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });
        }

        @Override
        public void onTokenExpired() {
        }
    }

    //RtmChannel回调
    private RtmChannelListener mRtmChannelListener = new RtmChannelListener() {
        @Override
        public void onMessageReceived(final RtmMessage message, final RtmChannelMember fromMember) {
            String msg = message.getText();
            Log.e(LOG_TAG, "消息接收成功！");
            ChannelMessageModel model = new Gson().fromJson(msg, ChannelMessageModel.class);
            // Integer.parseInt expects numeric RTM ids, matching the ids initRTM logs in with.
            model.setMemberUserId(Integer.parseInt(fromMember.getUserId()));
            Message msg1 = new Message();
            msg1.what = 1;
            msg1.obj = model;
            handler.sendMessage(msg1);
        }

        @Override
        public void onMemberJoined(RtmChannelMember member) {
        }

        @Override
        public void onMemberLeft(RtmChannelMember member) {
        }
    };

    /**
     * Broadcasts a typed ChannelMessageModel stamped with the local time and the local profile's
     * name, avatar and id. Used types are 7 (enlarged video), 8 (default video), 9 (front camera)
     * and 10 (rear camera). While the RTM channel or stuModel is missing, it returns without
     * sending.
     */
    public void sendChannelMessage(int type, String msg) {
        if (mRtmChannel == null || stuModel == null) {
            return;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        ChannelMessageModel model = new ChannelMessageModel(type, msg, simpleDateFormat.format(new Date()), stuModel.getData().getWeixinName(), stuModel.getData().getAvatar(), stuModel.getData().getId());
        RtmMessage message = mRtmClient.createMessage();
        message.setText(new Gson().toJson(model));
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
    }

    /**
     * Looks up the whiteboard view again on each call, so ConnectionChangeEvent can call this to
     * rejoin.
     */
    private void initWhite() {
        whiteBroadView = (WhiteBroadView) findViewById(R.id.white);
        whiteBroadView.requestFocus(View.FOCUS_DOWN);
        joinRoom();
    }

    /**
     * Creates a WhiteSdk on the board view and joins the room from uuid and roomToken. On success
     * it stores whiteRoom, sets the page counters, binds the tool buttons, and fits the camera and
     * stroke width to the first PPT page.
     */
    private void joinRoom() {
        WhiteSdkConfiguration configuration = new WhiteSdkConfiguration("YOUR_WHITE_APP_IDENTIFIER", 10, 0.1, true);
        configuration.setDeviceType(DeviceType.touch);
        WhiteSdk whiteSdk = new WhiteSdk(whiteBroadView, this, configuration);
        RoomParams params = new RoomParams(uuid, roomToken);
        whiteSdk.joinRoom(params, new RoomCallbacks() {
            @Override
            public void onPhaseChanged(RoomPhase phase) {
                Log.e(LOG_TAG, "onPhaseChanged:::::" + phase.name());
                // Phases are matched by enum name: disconnected only sets the flag, reconnecting
                // shows a wait dialog that outside touches cannot close, and connected closes that
                // dialog.
                if ("disconnected".equals(phase.name()))
                    isDisconnected = true;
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
            public void onRoomStateChanged(RoomState modifyState) {
                // When the current tool becomes selector, whether from the move or picture buttons
                // or from the room, the icons mark move as active and an open palette slides back.
                if (modifyState.getMemberState() != null) {
                    Log.e(LOG_TAG, "onRoomStateChanged:::::" + modifyState.getMemberState().getCurrentApplianceName());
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
                // Any scene change refreshes the count from getScenes and the one-based current
                // page.
                if (modifyState.getSceneState() != null) {
                    sceneCounts = whiteRoom.getScenes().length;
                    mSceneCounts.setText("" + sceneCounts);
                    sceneCurrent = modifyState.getSceneState().getIndex() + 1;
                    mSceneCurrent.setText("" + sceneCurrent);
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
                // Clearing the flag here stops ConnectionChangeEvent from rejoining again.
                isDisconnected = false;
                whiteRoom = room;
                // The broadcaster moves the room to page 0 and reads the index once that move
                // completes; followers read the room's current index as it is.
                if (isBroadcaster(cRole)) {
                    whiteRoom.setSceneIndex(0, new Promise<Boolean>() {
                        @Override
                        public void then(Boolean aBoolean) {
                            int index = whiteRoom.getSceneState().getIndex();
                            sceneCurrent = index + 1;
                            mSceneCurrent.setText("" + sceneCurrent);
                        }

                        @Override
                        public void catchEx(SDKError t) {
                        }
                    });
                } else {
                    int index = whiteRoom.getSceneState().getIndex();
                    sceneCurrent = index + 1;
                    mSceneCurrent.setText("" + sceneCurrent);
                }
                bindButton(room, uuid);
                Scene[] scenes = whiteRoom.getScenes();
                sceneCounts = scenes.length;
                mSceneCounts.setText("" + sceneCounts);
                // Default stroke is the current color at width 2.0. It is replaced below when a
                // PPT page exists.
                MemberState memberState = new MemberState();
                memberState.setStrokeColor((int[]) colorIntArr[colorSelect]);
                memberState.setStrokeWidth(2.0);
                whiteRoom.setMemberState(memberState);
                // Only the first scene with a PPT is used; the break ends the loop there.
                for (Scene scene : scenes) {
                    if (scene.getPpt() != null) {
                        MemberState memberState1 = new MemberState();
                        memberState1.setStrokeColor((int[]) colorIntArr[colorSelect]);
                        Log.e(LOG_TAG, "scene PPT not null");
                        sceneWidth = scene.getPpt().getWidth();
                        sceneHeight = scene.getPpt().getHeight();
                        // Centres a rectangle the size of the PPT page on the world origin and
                        // moves the camera to it.
                        whiteRoom.moveCameraToContainer(new RectangleConfig(-sceneWidth / 2, -sceneHeight / 2, sceneWidth, sceneHeight));
                        whiteWidth = mWhiteLayout.getWidth();
                        whiteHeight = mWhiteLayout.getHeight();
                        whiteWidth = (int) DensityUtils.px2dp(mContext, whiteWidth);
                        whiteHeight = (int) DensityUtils.px2dp(mContext, whiteHeight);
                        // Stroke width scales with the page-to-board size. If the page is
                        // relatively wider than the board, its width decides, otherwise its
                        // height. A 960x540 page (ratio 1.78) on an 800x600 dp board (ratio 1.33)
                        // takes the first branch, giving 960 / 800 * 2 = 2.4.
                        double sceneRatio = sceneWidth / sceneHeight;
                        double viewRatio = (double) whiteWidth / (double) whiteHeight;
                        // 按PPT与白板宽高比决定以宽或高换算画笔粗细
                        Log.e(LOG_TAG, sceneWidth + " " + whiteWidth + " " + sceneHeight + " " + whiteHeight);
                        memberState1.setStrokeColor((int[]) colorIntArr[colorSelect]);
                        if (sceneRatio > viewRatio) {
                            memberState1.setStrokeWidth(((sceneWidth / whiteWidth) * 2));
                            whiteRoom.setMemberState(memberState1);
                        } else {
                            memberState1.setStrokeWidth(((sceneHeight / whiteHeight) * 2));
                            whiteRoom.setMemberState(memberState1);
                        }
                        break;
                    }
                }
            }

            @Override
            public void catchEx(SDKError t) {
                showLongToast(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Gives a broadcaster an editable Broadcaster view and the audience a read-only Follower view,
     * sets the default stroke, and binds the tool icons. Each tool click sends a new MemberState
     * naming the tool and retints the icons.
     */
    private void bindButton(final Room room, String uuid) {
        if (isBroadcaster(cRole)) {
            room.disableOperations(false);
            room.setViewMode(ViewMode.Broadcaster);
        } else {
            room.disableOperations(true);
            room.setViewMode(ViewMode.Follower);
        }
        MemberState memberState = new MemberState();
        memberState.setStrokeColor((int[]) colorIntArr[colorSelect]);
        memberState.setStrokeWidth(2.0);
        room.setMemberState(memberState);
        pencil.setColorFilter(Color.parseColor(colorArr[colorSelect]));
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberState memberState = new MemberState();
                memberState.setCurrentApplianceName("selector");
                room.setMemberState(memberState);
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
        // isSelectColor starts true, so the very first pencil click toggles the palette. The first
        // pencil click after another tool only selects the pencil and sets isSelectColor; the next
        // one toggles the palette. For example, after text: the first pencil click leaves the
        // palette shut, the second slides it to 300, and the third returns it to 0.
        pencil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberState memberState = new MemberState();
                memberState.setCurrentApplianceName("pencil");
                room.setMemberState(memberState);
                eraser.setColorFilter(Color.LTGRAY);
                text.setColorFilter(Color.LTGRAY);
                pencil.setColorFilter(Color.parseColor(colorArr[colorSelect]));
                move.setColorFilter(Color.LTGRAY);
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
                room.setMemberState(memberState);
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
            public void onClick(View v) {
                MemberState memberState1 = new MemberState();
                memberState1.setCurrentApplianceName("eraser");
                room.setMemberState(memberState1);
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
        // Maps the checked button to an index from 0 to 5 in both color arrays and sends a
        // MemberState carrying only the stroke color.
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
                room.setMemberState(memberState);
                pencil.setColorFilter(Color.parseColor(colorArr[colorSelect]));
            }
        });
        // Switches to selector and hides the palette. Once a room exists, it opens a picker for up
        // to 9 images with request 1001.
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberState memberState = new MemberState();
                memberState.setCurrentApplianceName("selector");
                room.setMemberState(memberState);
                move.setColorFilter(Color.DKGRAY);
                text.setColorFilter(Color.LTGRAY);
                eraser.setColorFilter(Color.LTGRAY);
                pencil.setColorFilter(Color.LTGRAY);
                picture.setColorFilter(Color.LTGRAY);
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
                    mImageList.clear();
                    mInsertImgList.clear();
                    UIHelper.showImageSelect(mActivity, 9, mImageList, false, 1001);
                }
            }
        });
        // Clears the current page. cleanScene(true) keeps the page's PPT, unlike the
        // cleanScene(false) used when a page is replaced.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whiteRoom.cleanScene(true);
            }
        });
    }

    /**
     * Only RESULT_OK results with request 1001 (insert) or 1002 (replace) start an upload. The
     * string passed to execute becomes submitAsyncTask.type.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                List<ImageEntity> imgList = (ArrayList<ImageEntity>) data.getSerializableExtra("EXTRA_RESULT");
                mImageList.clear();
                mImageList.addAll(imgList);
                showLongToast("开始上传图片！");
                new submitAsyncTask().execute("1");
            } else if (requestCode == 1002) {
                List<ImageEntity> insertImgList = (ArrayList<ImageEntity>) data.getSerializableExtra("EXTRA_RESULT");
                mImageList.clear();
                mImageList.addAll(insertImgList);
                new submitAsyncTask().execute("2");
            }
        }
    }

    /**
     * doInBackground returns "NO_PIC" for an empty list, "ERROR_PIC" when no response was parsed
     * (any exception leaves imgBean null) or its code is not 200, and null otherwise. Only mImageList.get(0) is used.
     */
    private class submitAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * 1 inserts a picked image, and 2 replaces the current page with it.
         */
        int type;
        private UploadImgGetWH imgBean;

        @Override
        protected String doInBackground(String... params) {
            type = Integer.parseInt(params[0]);
            if (mImageList.size() == 0) {
                return "NO_PIC";
            } else {
                imgBean = null;
                try {
                    //取到的原始图片
                    ImageEntity orginImgaeEntity = mImageList.get(0);
                    String orginPath = orginImgaeEntity.getPath();
                    //压缩图片
                    File imgFile = Luban.with(mActivity)
                            .setTargetDir(UploadService.me.getPath())
                            .load(orginImgaeEntity.getPath()).get(orginPath);
                    // Luban compresses the image into UploadService.me.getPath(), and the file
                    // goes to whiteWork for type 3 and to whiteImg otherwise. The JSON reply
                    // carries the URL and the image's width and height.
                    String result = UploadService.me.upImgFileByGetWH(
                            imgFile, type == 3 ? "whiteWork" : "whiteImg");
                    imgBean = new Gson().fromJson(result, UploadImgGetWH.class);

                    // The compressed copy is deleted only after an upload that returns code 200.
                    if (imgBean.getCode() == 200) {
                        imgFile.delete();
                    }
                } catch (Exception e) {

                }
                if (imgBean == null || imgBean.getCode() != 200) {
                    return "ERROR_PIC";
                } else {
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (StringUtils.isEquals("NO_PIC", result)) {
                showLongToast("图片不能为空!");
            } else if (StringUtils.isEquals("ERROR_PIC", result)) {
                showLongToast("图片上传错误，请稍后再试!");
            } else {
                // Width and height come from the upload reply and drive insertPic's fitting.
                String imgPath = imgBean.getData().getUrl();
                int width = imgBean.getData().getWidth();
                int height = imgBean.getData().getHeight();
                if (type == 2) {
                    // Replacing the page: its PPT and content are cleared first, so the image takes its place.
                    whiteRoom.cleanScene(false);
                }
                insertPic(width, height, imgPath);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Kept as fields rather than locals because the convertToPointInWorld callback reads them
     * after insertPic returns.
     */
    int finalWidth = 0;
    int finalHeight = 0;

    /**
     * Fits the image inside the PPT page, or inside the board when no page size is known, with 50
     * units of margin and the aspect ratio kept. It then inserts the image at the world point
     * under the board's centre.
     */
    public void insertPic(int width, int height, String imgPath) {
        final ImageInformation imageInfo = new ImageInformation();
        // A fresh id without dashes links insertImage to the later completeImageUpload.
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        imageInfo.setUuid(uuid);

        double ratio = (double) width / (double) height;
        DecimalFormat df = new DecimalFormat("0");
        whiteWidth = mWhiteLayout.getWidth();
        whiteHeight = mWhiteLayout.getHeight();
        int wWidth = whiteWidth;
        int wHeight = whiteHeight;
        if (sceneWidth != 0) {
            wWidth = new Double(sceneWidth).intValue();
            wHeight = new Double(sceneHeight).intValue();
        }
        // Width is checked first, and height only when the width fits. A 1200x800 image on a
        // 1024x768 page: 1200 > 974, so it becomes 974 wide and 974 / 1.5 = 649.3 rounds to 649
        // high. A 600x900 image: 600 fits, but 900 > 718, so it becomes 718 high and 718 * 0.667 =
        // 478.7 rounds to 479 wide.
        wWidth = wWidth - 50;
        if (width > wWidth) {
            finalWidth = wWidth;
            finalHeight = Integer.parseInt(df.format((double) finalWidth / ratio));
        } else {
            wHeight = wHeight - 50;
            if (height > wHeight) {
                finalHeight = wHeight;
                finalWidth = Integer.parseInt(df.format((double) finalHeight * ratio));
            } else {
                finalWidth = width;
                finalHeight = height;
            }
        }
        // The centre is half the board's pixel size, passed through DensityUtils.px2dp before
        // conversion to world coordinates.
        int widthDp = new Float(DensityUtils.px2dp(mContext, new Integer(whiteWidth / 2).floatValue())).intValue();
        int hegihtDp = new Float(DensityUtils.px2dp(mContext, new Integer(whiteHeight / 2).floatValue())).intValue();

        try {
            whiteRoom.convertToPointInWorld(widthDp, hegihtDp, new Promise<Point>() {
                @Override
                public void then(Point point) {
                    imageInfo.setWidth(finalWidth);
                    imageInfo.setHeight(finalHeight);
                    imageInfo.setCenterX(point.getX());
                    imageInfo.setCenterY(point.getY());
                    whiteRoom.insertImage(imageInfo);
                    // The image is placed first, and its URL is attached afterwards under the same
                    // uuid.
                    whiteRoom.completeImageUpload(uuid, BaseService.getURLWithSize(imgPath));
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

    private EditorActionListener editorActionListener;

    //输入法事件
    class EditorActionListener implements TextView.OnEditorActionListener {
        /**
         * The typed text is sent to the teacher as type 11. clearComposingText drops only the IME
         * composing span, so the typed text stays in the field.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // 4 为输入法的发送动作
            if (actionId == 4 || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // The text goes as peer type 11 from this user to the teacher, whose listener
                // shows it in a toast.
                String str = v.getText().toString();
                sendMsg(11, userId, teacherId, str, "", "");
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard with HIDE_NOT_ALWAYS once the message is sent.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                etInput.clearComposingText();
                return true;
            }
            return false;
        }
    }

    /**
     * 画笔颜色栏移动动画
     **/
    public void moveAnim(Float ads) {
        // Each run starts at the current translationX and takes 600 ms. Showing goes to ads and
        // hiding, with a negative ads, back to 0.
        ObjectAnimator moveY = new ObjectAnimator();
        // Math.max turns the negative value used for hiding into 0, so moveAnim(300) slides the
        // palette to 300 and moveAnim(-300) slides it to 0.
        moveY = ObjectAnimator.ofFloat(ll_palette, "translationX", Math.max(ads, 0f));
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(moveY);
        animSet.setDuration(600);
        animSet.start();
    }
    //侧栏

    public void showRightView(View view) {
        // Choosing messages resets the unread icon, and choosing students reloads the list. Either
        // way the drawer then toggles, so a second tap on the same button closes it.
        switch (view.getId()) {
            case R.id.my_msg:
                //显示消息数据
                mMsgRecyclerView.setVisibility(View.VISIBLE);
                mStuRecyclerView.setVisibility(View.GONE);
                myMsg.setImageDrawable(getResources().getDrawable(R.mipmap.zb_xx));
                mRightViewTitle.setText("消息");
                break;
            case R.id.my_student:
                //初始化学生数据
                mMsgRecyclerView.setVisibility(View.GONE);
                mStuRecyclerView.setVisibility(View.VISIBLE);
                mRightViewTitle.setText("学生");
                initChannelStuData();
                break;
        }
        if (mLiveRoomDl.isDrawerOpen(mNaviRightView)) {
            mLiveRoomDl.closeDrawer(mNaviRightView);
        } else {
            mLiveRoomDl.openDrawer(mNaviRightView);
        }
    }

//初始化学生数据

    public void initChannelStuData() {
        // The response arrives on the OkHttp thread. It is parsed there, and WorkThread posts
        // COMPLETED so the list updates run on the main thread.
        new RoomService().getChannelUser(roomName, mPage, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showLongToast("网络错误，请稍后再试！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                roomStuModel = new Gson().fromJson(response.body().string(), RoomStuModel.class);
                Log.e("getChannelUser==>", new Gson().toJson(roomStuModel));
                WorkThread thread = new WorkThread();
                thread.start();
            }
        });
    }

    /**
     * Does nothing but post COMPLETED to the main-thread handler.
     */
    private class WorkThread extends Thread {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = COMPLETED;
            handler.sendMessage(msg);
        }
    }

    /**
     * True after a raise-hand is sent, which blocks repeats until the teacher's type 7 message
     * resets it.
     */
    private boolean isRaiseHands = false;

    /**
     * Created with the activity on the main thread, so its messages run there: COMPLETED refreshes
     * the student list, 1 handles a channel message, and 3 sets the page count.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMPLETED:
                    //学生列表
                    if (roomStuModel.getCode() == 200 && roomStuModel.getData().getData() != null) {
                        mRightViewTitle.setText("学生 人数：" + roomStuModel.getData().getStudentNum());
                        // The first page replaces the list and later pages append to it;
                        // loadMoreEnd marks the last page.
                        if (roomStuModel.getData().isFirstPage()) {
                            mStuList.clear();
                            stuAdapter.notifyDataSetChanged();
                        }
                        stuAdapter.addData(roomStuModel.getData().getData());
                        stuAdapter.loadMoreComplete();
                        if (roomStuModel.getData().isLastPage()) {
                            stuAdapter.loadMoreEnd();
                        }
                    } else {
                        showLongToast(roomStuModel.getMsg());
                    }
                    break;
                case 1:
                    //im
                    ChannelMessageModel model = (ChannelMessageModel) msg.obj;
                    // Only type 1 triggers work. On the teacher's device it resends the current
                    // state: 7 when the video is enlarged and 10 when the rear camera is on. Types
                    // 7 to 10 are received without action here.
                    if (model.getType() < 7) {
                        if (model.getType() == 1) {
                            if (userId == teacherId) {
                                if (videoModel == 2) {
                                    sendChannelMessage(7, "放大视频");
                                }
                                if (!isFrontCamera) {
                                    sendChannelMessage(10, "后置摄像头");
                                }
                            }
                        }
                    } else if (model.getType() == 7 || model.getType() == 8 || model.getType() == 9) {

                    } else if (model.getType() == 10) {

                    }
                    break;
                case 3:
                    mSceneCounts.setText("" + (int) msg.obj);
                    break;
            }
        }
    };

    /**
     * Reads config().mClientRole, not the cRole field.
     */
    private boolean isBroadcaster() {
        return isBroadcaster(config().mClientRole);
    }

    /**
     * Wires the camera, share, camera-switch and microphone buttons for a publishing device and
     * hides the raise-hand button. button1 starts with tag true, which means the camera is on.
     */
    private void broadcasterUI() {
        button1.setTag(true);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // The button stays disabled until doSwitchToBroadcaster re-enables it: at once
                // when the camera turns off, and 1 s later when it turns on.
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
        // Screen sharing runs in ShareService, which gets the room name and the teacher id. While
        // it runs, local audio is off and uid teacherId + 1000000 is muted on this device.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //点击按钮
                isScreenSharing = !isScreenSharing;
                if (isScreenSharing == false) {
                    getApplicationContext().stopService(new Intent(getApplicationContext(), ShareService.class));
                    buttonShare.setImageResource(R.mipmap.zb_pmgx);
                    rtcEngine().muteRemoteAudioStream(teacherId+1000000, false);
                    // Local audio comes back 1 s after the service is stopped.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rtcEngine().enableLocalAudio(true);
                        }
                    }, 1000);
                } else {
                    ((ImageView) findViewById(R.id.btn_share)).setImageResource(R.mipmap.zb_pmgx1);
                    Intent intent = new Intent(getApplicationContext(), ShareService.class);
                    intent.putExtra("roomName",roomName);
                    intent.putExtra("teacherId",teacherId);
                    getApplicationContext().startService(intent);
                    rtcEngine().enableLocalAudio(false);
                    rtcEngine().muteRemoteAudioStream(teacherId+1000000, true);
                }

            }

        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
//        是否禁音
        button3.setImageResource(Boolean.TRUE.equals(button3.getTag()) ? R.mipmap.zb_ly : R.mipmap.zb_ly1);
        // A true tag means muted. The first click on an untagged button sets flag true, which
        // turns local audio off, mutes the stream and shows zb_ly; the next click reverses both.
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                boolean flag = true;
                if (tag != null && (boolean) tag) {
                    flag = false;
                }
                worker().getRtcEngine().enableLocalAudio(!flag);
                worker().getRtcEngine().muteLocalAudioStream(flag);
                ((ImageView) v).setTag(flag);
                if (flag) {
                    ((ImageView) v).setImageResource(R.mipmap.zb_ly);
                } else {
                    ((ImageView) v).setImageResource(R.mipmap.zb_ly1);
                }
            }
        });
        mPptControlLayout.setVerticalGravity(View.VISIBLE);
        hands.setVisibility(View.GONE);
    }

    /**
     * Switches the camera, flips isFrontCamera, and sets mirroring to match: the front camera uses
     * mirror mode 1 with remote-view mirroring on, the rear camera mode 2 with it off. Channel
     * message 9 or 10 tells the others which camera is live.
     */
    private void switchCamera() {
        worker().getRtcEngine().switchCamera();

        Log.e(LOG_TAG,isFrontCamera+"");
        isFrontCamera = !isFrontCamera;
        if (isFrontCamera) {
            worker().getRtcEngine().setLocalVideoMirrorMode(1);
            worker().getRtcEngine().setParameters("{\"che.video.enableRemoteViewMirror\":true}");
            sendChannelMessage(9, "前置摄像头");
        } else {
            worker().getRtcEngine().setLocalVideoMirrorMode(2);
            worker().getRtcEngine().setParameters("{\"che.video.enableRemoteViewMirror\":false}");
            sendChannelMessage(10, "后置摄像头");
        }
    }


    //切换到观众界面
    private void audienceUI() {
        // Hides every publishing and whiteboard control and both drawer buttons, leaving the
        // raise-hand button. button1 keeps a listener although hidden, and its null tag means the
        // camera is off.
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
//视频按钮隐藏
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        button3.setTag(null);
//        是否禁音
        button3.setVisibility(View.GONE);
        buttonShare.setVisibility(View.GONE);
//侧拉栏隐藏
        myMsg.setVisibility(View.GONE);
        myStudent.setVisibility(View.GONE);
//画笔工具栏
        pencil.setVisibility(View.GONE);
        eraser.setVisibility(View.GONE);
        text.setVisibility(View.GONE);
        move.setVisibility(View.GONE);
        picture.setVisibility(View.GONE);
        clear.setVisibility(View.GONE);
        ll_palette.setVisibility(View.GONE);
        //ppt操作
        mPptControlLayout.setVerticalGravity(View.GONE);
//举手显示
        hands.setVisibility(View.VISIBLE);
//输入框
        etInput.setVisibility(View.GONE);
    }

    /**
     * Without a profile, the tap only starts loading one, so a second tap is needed. Otherwise
     * type 1 goes to the teacher once, until isRaiseHands is reset.
     */
    public void onRaiseHands(View view) {
        if (stuModel == null) {
            initStuData();
            return;
        }
        if (isRaiseHands == false) {
            sendMsg(1, userId, teacherId, "举手", stuModel.getData().getWeixinName(), stuModel.getData().getAvatar());
            hands.setImageResource(R.mipmap.zb_js1);
            isRaiseHands = true;
        }
    }

    //消息事件回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        // Teacher actions on a student arrive on EventBus: 1 ends speaking, 2 grants the pen, 3
        // takes it back, and 4 enlarges the teacher's own video.
        switch (event.getType()) {
            case 1:
                // Type 8 tells the student to stop, the student's tile is removed 1 s later, and
                // the pen record is dropped.
                sendMsg(8, userId, event.getUserId(), "关闭发言", "", "");
                stopInteraction(event.getUserId());
                mUidsPencil.remove(event.getUserId());
                break;
            case 2:
                sendMsg(5, userId, event.getUserId(), "打开手写笔", "", "");
                break;
            case 3:
                sendMsg(4, userId, event.getUserId(), "关闭手写笔", "", "");
                break;
            case 4:
                // The local surface moves into mTeacherBigVideo and others get channel message 7.
                // userId is removed from mUidsList before the rebuild, so the rebuilt grid no
                // longer holds the local tile.
                mBigVideoViewLayout.setVisibility(View.VISIBLE);

                doBigRenderRemoteUi();
                sendChannelMessage(7,"放大视频");
                videoModel = 2;
                mUidsList.remove(Integer.valueOf(userId));
                switchToDefaultVideoView();
                break;
        }
    }

    /**
     * Sends a MessageModel to the single RTM peer named by toUser. For type 1, the name and avatar
     * come from stuModel when it is loaded, overriding the arguments. Success closes the drawer;
     * error codes 1 and 2 show a toast, and other failures pass silently.
     */
    public void sendMsg(int type, int fromUser, int toUser, String msg, String fromUserName, String FromUserAvatar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        MessageModel messageModel = new MessageModel(type, fromUser, toUser, msg, simpleDateFormat.format(new Date()), fromUserName, FromUserAvatar);
        if (type == 1 && stuModel != null) {
            messageModel.setFromUserName(stuModel.getData().getWeixinName());
            messageModel.setFromUserAvatar(stuModel.getData().getAvatar());
        }
        RtmMessage message = mRtmClient.createMessage();
        message.setText(new Gson().toJson(messageModel));
        mRtmClient.sendMessageToPeer(String.valueOf(toUser), message, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (mLiveRoomDl.isDrawerOpen(mNaviRightView)) {
                    mLiveRoomDl.closeDrawer(mNaviRightView);
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                final int errorCode = errorInfo.getErrorCode();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (errorCode) {
                            case 1:
                            case 2:
                                ToastUtil.longToast(mActivity, "发送失败");
                                break;
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu is created.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Shows the teacher's screen-share stream full size in mFlRoot. The surface is placed on top
     * of the window so it covers the board and grid, and it is fitted rather than cropped and
     * unmirrored.
     */
    private void setupRemoteView(int uid) {
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        surface.setZOrderOnTop(true);
        surface.setZOrderMediaOverlay(true);
        mFlRoot.addView(surface, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        worker().getRtcEngine().setLocalVideoMirrorMode(2);
        worker().getRtcEngine().setParameters("{\"che.video.enableRemoteViewMirror\":false}");
        worker().getRtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_FIT, uid));
        mFlRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

    }

    /**
     * Picks the encoder size from the saved profile index, which defaults to 2. An index at or
     * past the end of ConstantApp.VIDEO_DIMENSIONS also falls back to 2; for example, a stored 7
     * with five entries gives 2.
     */
    private void doConfigEngine(int cRole) {
        int vProfile = PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_profile_index", 2);
        if (vProfile >= ConstantApp.VIDEO_DIMENSIONS.length) {
            vProfile = 2;
        }
        VideoEncoderConfiguration.VideoDimensions dimension = ConstantApp.VIDEO_DIMENSIONS[vProfile];
        worker().configEngine(cRole, dimension);
    }

    /**
     * Leaves every session first, then removes the event handler, the RTM listener and the
     * EventBus registration.
     */
    @Override
    protected void deInitUIandEvent() {
        doLeaveChannel();
        event().removeEventHandler(this);
        mChatManager.unregisterListener(mClientListener);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Releases in order: the RTC channel, the local preview for a broadcaster, the RTM channel
     * (then set to null, so sendChannelMessage stops), the RTM login, the screen-share service,
     * the uid map, the whiteboard and the countdown.
     */
    private void doLeaveChannel() {
        worker().leaveChannel(config().mChannel);
        if (isBroadcaster()) {
            worker().preview(false, null, userId);
        }
        if (mRtmChannel != null) {
            mRtmChannel.leave(null);
            mRtmChannel.release();
            mRtmChannel = null;
        }
        // 注销登录im
        mRtmClient.logout(null);
        // 关闭屏幕共享
        getApplicationContext().stopService(new Intent(getApplicationContext(), ShareService.class));
        mUidsList.clear();
        if (whiteRoom != null) {
            whiteRoom.disconnect();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * True hides: it makes the tools GONE and the top area INVISIBLE, while false shows them. The
     * teacher's own device also toggles the camera, share and microphone buttons; audience devices
     * keep those hidden and show the raise-hand button reset to its idle image.
     */
    private void doShowButtons(boolean show) {
        findViewById(R.id.top_area).setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        if (isBroadcaster()) {
            if (userId == teacherId) {
                button1.setVisibility(show ? View.GONE : View.VISIBLE);
                buttonShare.setVisibility(show ? View.GONE : View.VISIBLE);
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
            buttonShare.setVisibility(View.GONE);
            pencil.setVisibility(show ? View.GONE : View.VISIBLE);
            eraser.setVisibility(show ? View.GONE : View.VISIBLE);
            text.setVisibility(show ? View.GONE : View.VISIBLE);
            picture.setVisibility(show ? View.GONE : View.VISIBLE);
            clear.setVisibility(show ? View.GONE : View.VISIBLE);
            move.setVisibility(show ? View.GONE : View.VISIBLE);
            ll_palette.setVisibility(show ? View.GONE : View.VISIBLE);
            hands.setVisibility(View.VISIBLE);
            hands.setImageResource(R.mipmap.zb_js);
        }
    }

    /**
     * Camera toggle behind button1. Turning on reconfigures the engine as role 1 and enables and
     * unmutes local video now; after 1 s it renders the local tile, rewires the controls and
     * restores visibility from the hide tag. Turning off removes the tile after 1 s and stops
     * local video.
     */
    private void doSwitchToBroadcaster(boolean broadcaster) {
        etInput.setVisibility(View.GONE);
        int currentHostCount = mUidsList.size();
        final int uid = config().mUid;
        // Masking with 0xFFFFFFFFL logs the uid as unsigned, since engine uids can exceed
        // Integer.MAX_VALUE.
        Log.e("doSwitchToBroadcaster ", currentHostCount + " " + (uid & 0xFFFFFFFFL) + " " + broadcaster);
        if (broadcaster) {
            doConfigEngine(1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doRenderRemoteUi(uid);
                    broadcasterUI();
                    button1.setEnabled(true);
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

    /**
     * Student-side role switch driven by the teacher's messages. On: role 1, then after 1 s the
     * local tile and the tools. Off: role 2, then after 1 s the tile is removed and the tools are
     * hidden.
     */
    private void StuDoSwitchToBroadcaster(boolean broadcaster) {
        etInput.setVisibility(View.GONE);
        int currentHostCount = mUidsList.size();
        final int uid = config().mUid;
        Log.e("doSwitchToBroadcaster ", currentHostCount + " " + (uid & 0xFFFFFFFFL) + " " + broadcaster);
        if (broadcaster) {
            doConfigEngine(1);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doRenderRemoteUi(uid);
                    broadcasterUI();
                    button1.setEnabled(true);
                    doShowButtons(false);
                }
            }, 1000);
        } else {
            doConfigEngine(2);
            button1.setEnabled(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doRemoveRemoteUi(uid);
                    doShowButtons(true);
                }
            }, 1000);
            button1.setTag(null);
            button1.clearColorFilter();
        }
    }

    /**
     * After 1 s, removes the uid's tile and reapplies the hide state from btn_hide's tag.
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
     * Runs on the UI thread and does nothing once the activity is finishing. The share uid
     * teacherId + 1000000 opens full screen, on students' devices only. Any other uid gets a fresh
     * surface in mUidsList, bound as local video for this device's uid and as remote video
     * otherwise, and the current layout is rebuilt around it.
     */
    private void doRenderRemoteUi(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (uid == 1000000 + teacherId) {
                    // 老师的屏幕共享流，非老师本人时显示
                    if (userId != teacherId) {
                        setupRemoteView(uid);
                    }
                } else {
                    SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
                    mUidsList.put(uid, surface);
                    if (config().mUid == uid) {
                        rtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                    } else {
                        rtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                    }
                    if (mViewType == VIEW_TYPE_DEFAULT) {
                        // 默认界面类型是VIEW_TYPE_DEFAULT
                        Log.e("doRenderRemoteUi", " VIEW_TYPE_DEFAULT " + (uid & 0xFFFFFFFFL));
                        switchToDefaultVideoView();
                    } else {
                        int bigBgUid = mSmallVideoViewAdapter.getExceptedUid();
                        // 界面类型是VIEW_TYPE_SMALL
                        Log.e("doRenderRemoteUi", " VIEW_TYPE_SMALL " + (uid & 0xFFFFFFFFL) + " " + (bigBgUid & 0xFFFFFFFFL));
                        switchToSmallVideoView(bigBgUid);
                    }
                }
            }
        });
    }

    /**
     * Binds a new local surface into mTeacherBigVideo, replacing any earlier one. Both z-order
     * flags are set false, keeping it out of the on-top and media-overlay layers.
     */
    private void doBigRenderRemoteUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
                if (mTeacherBigVideo.getChildCount()>0){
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

    /**
     * Ignores a uid that is already in the map. Otherwise it records the reported uid and moves
     * the surface stored under userId to it, so the map key matches the engine's uid.
     */
    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (mUidsList.containsKey(uid)) {
                    Log.e(LOG_TAG, "already added to UI, ignore it " + (uid & 0xFFFFFFFFL) + " " + mUidsList.get(uid) + " " + channel);
                    return;
                }
                final boolean isBroadcaster = isBroadcaster();
                Log.e(LOG_TAG, "onJoinChannelSuccess " + channel + " " + uid + " " + elapsed + " " + isBroadcaster);
                worker().getEngineConfig().mUid = uid;
                SurfaceView surface = mUidsList.remove(userId);
                if (surface != null) {
                    mUidsList.put(uid, surface);
                }
            }
        });
    }

    /**
     * Any departing uid that is neither the teacher nor the share stream clears onLineUser, which
     * lets the next student be invited. The tile is then removed.
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        Log.e(LOG_TAG, "onUserOffline " + (uid & 0xFFFFFFFFL) + " " + reason);
        if (uid != teacherId + 1000000 && uid != teacherId) {
            // 排除老师及其屏幕共享流
            onLineUser = 0;
        }
        doRemoveRemoteUi(uid);
    }

    /**
     * A joining uid other than the teacher and the share stream becomes onLineUser, the single
     * speaker the invite buttons allow. The tile is then rendered.
     */
    @Override
    public void onUserJoined(int uid, int elapsed) {
        Log.e(LOG_TAG, "onUserJoined  " + (uid & 0xFFFFFFFFL));
        if (uid != teacherId + 1000000 && uid != teacherId) {
            // 排除老师及其屏幕共享流
            onLineUser = uid;
        }
        doRenderRemoteUi(uid);
    }

    /**
     * After 500 ms, requests the high stream from the remote peer with the tallest surface and the
     * low stream from every other remote peer. With heights A 300, B 120 and C 300 in that order:
     * A leads, B and C go low (C ties but is not taller), and A is set high. If B came before A, B
     * would lead first and be set low when A replaced it.
     */
    private void requestRemoteStreamType(final int currentHostCount) {
        Log.e("requestRemoteStreamType", String.valueOf(currentHostCount));
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Map.Entry<Integer, SurfaceView> highest = null;
                for (Map.Entry<Integer, SurfaceView> peer : mUidsList.entrySet()) {
                    Log.e("requestRemoteStreamType", currentHostCount + " local " + (config().mUid & 0xFFFFFFFFL) + " " + (peer.getKey() & 0xFFFFFFFFL) + " " + peer.getValue().getHeight() + " " + peer.getValue().getWidth());
                    if (peer.getKey() != config().mUid && (highest == null || highest.getValue().getHeight() < peer.getValue().getHeight())) {
                        if (highest != null) {
                            rtcEngine().setRemoteVideoStreamType(highest.getKey(), io.agora.rtc.Constants.VIDEO_STREAM_LOW);
                            Log.e("highest != null", "setRemoteVideoStreamType switch highest VIDEO_STREAM_LOW "
                                    + currentHostCount + " " + (highest.getKey() & 0xFFFFFFFFL) + " " + highest.getValue().getWidth() + " " + highest.getValue().getHeight());
                        }
                        highest = peer;
                    } else if (peer.getKey() != config().mUid && highest != null && highest.getValue().getHeight() >= peer.getValue().getHeight()) {
                        rtcEngine().setRemoteVideoStreamType(peer.getKey(), io.agora.rtc.Constants.VIDEO_STREAM_LOW);
                        Log.e("", "setRemoteVideoStreamType VIDEO_STREAM_LOW "
                                + currentHostCount + " " + (peer.getKey() & 0xFFFFFFFFL) + " " + peer.getValue().getWidth() + " " + peer.getValue().getHeight());
                    }
                }
                // A key of 0 is skipped when requesting the high stream.
                if (highest != null && highest.getKey() != 0) {
                    rtcEngine().setRemoteVideoStreamType(highest.getKey(), io.agora.rtc.Constants.VIDEO_STREAM_HIGH);
                    Log.e("", "setRemoteVideoStreamType VIDEO_STREAM_HIGH "
                            + currentHostCount + " " + (highest.getKey() & 0xFFFFFFFFL) + " " + highest.getValue().getWidth() + " " + highest.getValue().getHeight());
                }
            }
        }, 500);
    }

    /**
     * Drops the uid from the map; on a student's device, losing the share stream also clears the
     * full-screen share view. The grid comes back when the layout is already default or the
     * removed uid was the large one; otherwise the small layout is rebuilt around the current
     * large uid. A value of -1 means no dock adapter exists yet.
     */
    private void doRemoveRemoteUi(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                mUidsList.remove(uid);
                if (uid == teacherId + 1000000) {
                    if (userId != teacherId) {
                        mFlRoot.removeAllViews();
                        mFlRoot.setVisibility(View.GONE);
                    }
                }
                int bigBgUid = -1;
                if (mSmallVideoViewAdapter != null) {
                    bigBgUid = mSmallVideoViewAdapter.getExceptedUid();
                }
                Log.e("doRemoveRemoteUi ", (uid & 0xFFFFFFFFL) + " " + (bigBgUid & 0xFFFFFFFFL));
                if (mViewType == VIEW_TYPE_DEFAULT || uid == bigBgUid) {
                    switchToDefaultVideoView();
                } else {
                    switchToSmallVideoView(bigBgUid);
                }
            }
        });
    }

    /**
     * Layout modes: every tile in the grid, or one large tile with the rest in the small dock.
     */
    public static final int VIEW_TYPE_DEFAULT = 0;
    public static final int VIEW_TYPE_SMALL = 1;
    public int mViewType = VIEW_TYPE_DEFAULT;

    private SmallVideoViewAdapter mSmallVideoViewAdapter;

    /**
     * Hides the dock, rebuilds the grid from mUidsList, and requests high streams for the remote
     * uids among the first four tiles; with six entries, only four are checked.
     */
    private void switchToDefaultVideoView() {
        if (mSmallVideoViewDock!= null) {
            mSmallVideoViewDock.setVisibility(View.GONE);
        }
        // 默认窗口
        mGridVideoViewContainer.initViewContainer(getApplicationContext(), config().mUid, mUidsList, videoWidth, videoHeight,teacherId);
        mViewType = VIEW_TYPE_DEFAULT;
        int sizeLimit = mUidsList.size();
        if (sizeLimit > 4) {
            sizeLimit = 4;
        }
        for (int i = 0; i < sizeLimit; i++) {
            int uid = mGridVideoViewContainer.getItem(i).mUid;
            if (config().mUid != uid) {
                rtcEngine().setRemoteVideoStreamType(uid, io.agora.rtc.Constants.VIDEO_STREAM_HIGH);
                Log.e("", "setRemoteVideoStreamType VIDEO_STREAM_HIGH " + mUidsList.size() + " " + (uid & 0xFFFFFFFFL));
            }
        }
    }

    /**
     * The grid gets only bigBgUid's surface and the dock shows the rest; stream types are then
     * chosen by surface size.
     */
    private void switchToSmallVideoView(int bigBgUid) {
        HashMap<Integer, SurfaceView> slice = new HashMap<>(1);
        slice.put(bigBgUid, mUidsList.get(bigBgUid));
        mGridVideoViewContainer.initViewContainer(getApplicationContext(), bigBgUid, slice, videoWidth, videoHeight, teacherId);
        bindToSmallVideoView(bigBgUid);
        mViewType = VIEW_TYPE_SMALL;
        requestRemoteStreamType(mUidsList.size());
    }

    /**
     * The stub is inflated once and the adapter is created once. Later calls pass the map and the
     * excluded uid through notifyUiChanged instead.
     */
    private void bindToSmallVideoView(int exceptUid) {
        if (mSmallVideoViewDock == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.small_video_view_dock);
            mSmallVideoViewDock = (RelativeLayout) stub.inflate();
        }
        RecyclerView recycler = (RecyclerView) findViewById(R.id.small_video_view_container);
        boolean create = false;
        if (mSmallVideoViewAdapter == null) {
            create = true;
            mSmallVideoViewAdapter = new SmallVideoViewAdapter(this, exceptUid, mUidsList, new VideoViewEventListener() {
                @Override
                public void onItemDoubleClick(View v, Object item) {
                    switchToDefaultVideoView();
                }
            });
            mSmallVideoViewAdapter.setHasStableIds(true);
        }
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        recycler.setAdapter(mSmallVideoViewAdapter);
        recycler.setDrawingCacheEnabled(true);
        recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        if (!create) {
            mSmallVideoViewAdapter.notifyUiChanged(mUidsList, exceptUid, null, null);
        }
        recycler.setVisibility(View.VISIBLE);
        mSmallVideoViewDock.setVisibility(View.VISIBLE);
    }


    public void initOther() {
        //根据传入的剩余时间设置倒计时
        createCount(diff);
    }

    private CountDownTimer timer;
    boolean show10m = false;
    boolean show30s = false;

    /**
     * Counts down millis in 1 s ticks, showing the time left and warning at 10 minutes and at 30
     * seconds. At the end it leaves the sessions, unless the whiteboard had disconnected, and asks
     * the user to close the room.
     */
    public void createCount(final int millis) {
        if (!isStartCountDowner) {
            isStartCountDowner = true;
            timer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Splits the whole seconds into days, hours, minutes and seconds. 3725 s gives
                    // 0, 1, 2, 5 and shows 01:02:05; 90061 s gives 1, 1, 1, 1 and shows 1天
                    // 01:01:01.
                    long currentTime = millisUntilFinished / 1000;
                    long day = currentTime / (24 * 60 * 60);
                    long hourLeft = currentTime / 3600 - (day * 24);
                    long minLeft = currentTime / 60 - (hourLeft * 60) - (day * 24 * 60);
                    long secLeft = currentTime - (hourLeft * 60 * 60) - (day * 24 * 60 * 60) - (minLeft * 60);
                    mLiveTime.setText("距课程结束 " + (day > 0 ? day + "天 " : "") + (hourLeft < 10 ? ("0" + hourLeft) : hourLeft)
                            + ":" + (minLeft < 10 ? ("0" + minLeft) : minLeft) + ":" + (secLeft < 10 ? ("0" + secLeft) : secLeft));
                    // Each warning needs a tick whose whole-second value lands exactly on 10:00 or
                    // 0:30, and its flag stops it repeating.
                    if (day == 0 && hourLeft == 0 && minLeft == 10 && secLeft == 0 && !show10m) {
                        show10m = true;
                        ToastUtil.longToast(mActivity, "距离课程结束还有10分钟");
                    }
                    if (day == 0 && hourLeft == 0 && minLeft == 0 && secLeft == 30 && !show30s) {
                        show30s = true;
                        ToastUtil.longToast(mActivity, "房间将在30秒后关闭");
                    }
                }

                @Override
                public void onFinish() {
                    if (!isDisconnected) {
                        doLeaveChannel();
                    }
                    final TalkDialog mDialog = new TalkDialog(mActivity, "课程已结束");
                    mDialog.showWithCancel(new TalkDialog.CallbackWithCancel() {
                        @Override
                        public void onCallback() {
                            mDialog.cancel();
                            // Both dialog buttons close the dialog, then post ReloadCourseEvent
                            // and finish 240 ms later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new ReloadCourseEvent());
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
                                    EventBus.getDefault().post(new ReloadCourseEvent());
                                    finish();
                                }
                            }, 240);
                        }
                    });
                }
            };
            timer.start();
        } else {
            Log.e("LiveRoomActivity", "has already start");
        }
    }

    /**
     * Only role 1 publishes; every other value is treated as audience.
     */
    private boolean isBroadcaster(int cRole) {
        return cRole == 1;
    }

    //学生列表适配器
    private class mStuBaseQuickAdapter extends BaseQuickAdapter<RoomStuModel.DataBeanX.DataBean, BaseViewHolder> {
        /**
         * Backed by mStuList itself, so the handler's clear and addData act on the same list.
         */
        public mStuBaseQuickAdapter() {
            super(R.layout.item_stu, mStuList);
        }

        @Override
        protected void convert(BaseViewHolder helper, RoomStuModel.DataBeanX.DataBean item) {
            ImageView face = (ImageView) helper.getView(R.id.item_stu_face);
            mGlideHelper.init(mActivity, item.getAvatar(), face);
            helper.setText(R.id.item_stu_name, item.getWeixinName());
            // Registers the speak button's clicks for the listener set in initStuRV.
            helper.addOnClickListener(R.id.item_pick_him_speak);
        }
    }

    //消息列表适配器
    private class mMsgBaseQuickAdapter extends BaseQuickAdapter<MessageModel, BaseViewHolder> {
        /**
         * Backed by mMsgList, so rows added from peer messages and read flags set elsewhere appear
         * on the next bind.
         */
        public mMsgBaseQuickAdapter() {
            super(R.layout.item_msg, mMsgList);
        }

        @Override
        protected void convert(BaseViewHolder helper, MessageModel item) {
            ImageView face = (ImageView) helper.getView(R.id.item_msg_face);
            helper.setText(R.id.item_msg_name, item.getFromUserName());
            mGlideHelper.init(mActivity, item.getFromUserAvatar(), face);
            helper.setText(R.id.item_msg_content, item.getMsg());
            helper.setText(R.id.item_msg_time, item.getTime());
            helper.setVisible(R.id.item_finish, false);
            helper.setVisible(R.id.item_pick_him_speak, false);
            // Rows whose sender was invited show the finished marker. Others show the speak
            // button, and only those rows register its click.
            if (item.isSpeak()) {
                helper.setVisible(R.id.item_finish, true);
            } else {
                helper.setVisible(R.id.item_pick_him_speak, true);
                helper.addOnClickListener(R.id.item_pick_him_speak);
            }
            helper.setVisible(R.id.item_msg_status, false);
            // The status marker becomes visible once the row is read, which happens when the
            // drawer closes.
            if (item.isRead()) {
                helper.setVisible(R.id.item_msg_status, true);
            }
        }
    }
}
