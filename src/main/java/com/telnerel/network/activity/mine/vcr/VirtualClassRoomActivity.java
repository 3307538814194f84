/*
 * Runs a live classroom screen where the local user broadcasts camera and microphone through the
 * Agora RTC engine while drawing on a shared whiteboard room. onCreate waits for the first global
 * layout, then initUIandEvent builds the views, starts joining the whiteboard room and sets up the
 * engine as a broadcaster with a local preview. When the room promise resolves, bindButton wires
 * the drawing toolbar to the room's member state, and room-state callbacks keep the page counter
 * and tool tints in step. A picked picture is compressed and uploaded by submitAsyncTask, then
 * placed at the board centre by insertPic, optionally after clearing the page. deInitUIandEvent
 * stops the preview, empties the surface cache and disconnects the room.
 */
package com.telnerel.network.activity.mine.vcr;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.telnerel.framelibrary.image.entity.ImageEntity;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.service.UploadService;
import com.telnerel.framelibrary.util.DensityUtils;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.app.App;
import com.telnerel.network.live.BaseActivity;
import com.telnerel.network.live.model.AGEventHandler;
import com.telnerel.network.live.model.ConstantApp;
import com.telnerel.network.model.UploadImgGetWH;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;

/**
 * Engine callbacks arrive through AGEventHandler once initUIandEvent registers this activity with
 * event(); deInitUIandEvent removes it. The fixed buttons share onClick, while the toolbar and
 * video buttons get their own listeners in bindButton and broadcasterUI. CancelAdapt is the
 * autosize library's marker that leaves this screen's density unadapted.
 */
public class VirtualClassRoomActivity extends BaseActivity
        implements AGEventHandler, View.OnClickListener, CancelAdapt {
    String LOG_TAG = VirtualClassRoomActivity.class.getSimpleName();
    /**
     * Caches surfaces by uid. Only the local surface is put here, in initUIandEvent.
     * doRemoveRemoteUi removes an entry and doLeaveChannel clears the map.
     */
    private final HashMap<Integer, SurfaceView> mUidsList = new HashMap<>();
    /**
     * Copied from App.userId in onCreate. It is the uid for every local VideoCanvas and for
     * preview, and onUserOffline acts only when the offline uid equals it.
     */
    private int userId;
    private String roomTitle;
    /**
     * uuid and roomToken are replaced by the intent extras in onCreate, so a missing extra leaves
     * null rather than the empty default, and that value goes straight into RoomParams.
     */
    String uuid = "";
    String roomToken = "";

    private Activity mActivity;
    private Context mContext;
    /**
     * Stays null until the join promise in joinRoom resolves, and stays null if the join fails;
     * the onClick cases check it before use.
     */
    private Room whiteRoom;
    private WhiteBroadView whiteBroadView;
    private ImageView button1, button2, button3, pencil, eraser, text, picture, clear, move;
    private TextView mTitle, mTitle2;
    private RadioGroup rgColorGroup;
    /**
     * Hex strings that tint the toolbar icons. They are indexed by colorSelect in step with
     * colorIntArr, so both arrays must keep the same order and length.
     */
    private String[] colorArr = {"#EE3554", "#0058FA", "#F5AC46", "#6FA861", "#955CA3", "#212028"};
    /**
     * RGB triples sent to the room as stroke colour; entry i holds the components of colorArr[i],
     * e.g. index 0 "#EE3554" gives {0xEE, 0x35, 0x54}. Entries are typed Object, so each use casts
     * to int[].
     */
    private Object[] colorIntArr =
            new Object[]{
                    new int[]{0xEE, 0x35, 0x54},
                    new int[]{0x00, 0x58, 0xFA},
                    new int[]{0xF5, 0xAC, 0x46},
                    new int[]{0x6F, 0xA8, 0x61},
                    new int[]{0x95, 0x5C, 0xA3},
                    new int[]{0x21, 0x20, 0x28}
            };
    /**
     * Index 0 to 5 into colorArr and colorIntArr. Only the radio-group listener changes it, and an
     * unmatched id keeps the previous value.
     */
    private int colorSelect = 0;
    //为 false 时，下次点击画笔只恢复选中状态，不切换调色板
    private boolean isSelectColor = true;
    private LinearLayout ll_palette;
    /**
     * True while the palette is slid out. Every moveAnim call is followed by updating this flag,
     * so the next pencil click knows which way to slide.
     */
    private boolean isPaletteShow = false;
    private RelativeLayout mWhiteLayout;
    private RelativeLayout mVideoViewLayout;
    private LinearLayout mBigVideoViewLayout;
    private FrameLayout mTeacherVideo;
    private FrameLayout mTeacherBigVideo;
    /**
     * Refreshed from mWhiteLayout's measured size on each insertPic call, in pixels.
     */
    int whiteWidth = 0;
    int whiteHeight = 0;
    /**
     * Set in onCreate to 99 dp converted to pixels. moveAnim(mRange) slides the palette out by
     * this amount and moveAnim(-mRange) returns it to 0.
     */
    private Float mRange = 0f;//画笔颜色选择边栏长度
    /**
     * Kept as fields rather than locals because insertPic's promise callback reads them after the
     * method has returned; by then they hold dp values.
     */
    int finalWidth = 0;
    int finalHeight = 0;
    /**
     * Page size of the first scene that has a PPT, set when the room is joined. A value of 0 means
     * no such page, and insertPic then falls back to the board size.
     */
    double sceneWidth = 0;
    double sceneHeight = 0;
    private TextView mSceneCounts, mSceneCurrent;
    private LinearLayout mPptControlLayout;
    private ImageView mVideoToBigView, mVideoToSmallView;
    private RelativeLayout mBtnLayout;
    private ImageView mBtnSwitchCamera;

    ArrayList<ImageEntity> mImageList = new ArrayList<>();

    /**
     * Page count and 1-based current page shown in the counter views, refreshed on join and on
     * every scene-state change.
     */
    int sceneCounts = 1;
    int sceneCurrent = 1;
    /**
     * Starts true, so the front camera is assumed at launch. switchCamera flips it after each
     * switch and picks the mirror settings from it.
     */
    private boolean isFrontCamera = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_class_room);
        mActivity = this;
        ImmersionBar.with(mActivity)
                .keyboardEnable(false)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.colorPrimary)
                .init();
        mContext = this.getApplicationContext();

        Intent i = getIntent();
        userId = App.userId;
        // Title, room uuid and room token come from intent extras under these keys. The title is
        // shown wrapped in book-title marks in initView.
        roomTitle = i.getStringExtra("ecHANEL_TITLE");
        uuid = i.getStringExtra("ecUUID");
        roomToken = i.getStringExtra("ecROOM_TOKEN");
        final View layout = findViewById(android.R.id.content);
        // initUIandEvent runs inside the first global layout pass of the content view. The
        // listener removes itself first, using the newer name on API 16 and up and the older name
        // below, so later layout passes do not run setup again.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            layout.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            layout.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                        initUIandEvent();
                    }
                });

        // Palette slide distance in pixels for this display, shared by every moveAnim call.
        mRange = (float) DensityUtils.dp2px(this, 99);
    }


    @Override
    protected void initUIandEvent() {
        // Views and the whiteboard join go first; initView ends with initWhite. Engine setup
        // follows: handler registration, broadcaster config, a local surface bound and cached,
        // preview, button wiring, audio and beauty settings, a render into the small box, then the
        // switch to broadcaster.
        initView();
        initData();

        // Lets engine events such as onUserOffline reach this activity. deInitUIandEvent removes
        // the handler again.
        event().addEventHandler(this);

        doConfigEngine(Constants.CLIENT_ROLE_BROADCASTER);

        /**
         *  Step 1: create a SurfaceView Object
         */
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        /**
         *  Step 2: set it up as the local video view
         */
        rtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN,
                userId));

        // Mirror mode 1 and remote-view mirroring on match the front-camera branch of
        // switchCamera, so both stay consistent with isFrontCamera starting as true.
        rtcEngine().setLocalVideoMirrorMode(1);
        worker().getRtcEngine().setParameters("{\"che.video.enableRemoteViewMirror\":true}");

        /**
         *  Step 3: cache it in the container
         */
        mUidsList.put(userId, surface);

        Log.e(LOG_TAG, "init Broadcaster");
        // Preview starts on the surface just cached in mUidsList. doLeaveChannel later stops it
        // with a null surface.
        worker().preview(true, surface, userId);

        broadcasterUI();

        // Default audio profile paired with the education scenario, followed by beauty filtering
        // with fixed options.
        worker().getRtcEngine().setAudioProfile(Constants.AudioProfile.getValue(Constants.AudioProfile.DEFAULT), Constants.AudioScenario.getValue(Constants.AudioScenario.EDUCATION));
        BeautyOptions beautyOptions = new BeautyOptions(2, 0.5f, 1.0f, 0.5f);
        worker().getRtcEngine().setBeautyEffectOptions(true, beautyOptions);
        // Runs through runOnUiThread and binds a fresh surface in mTeacherVideo as the local
        // canvas, replacing the one set up above for display.
        doRenderRemoteUi();
        /**
         *  Step 4: start interaction
         */
        doSwitchToBroadcaster(true);


    }

    public void initView() {
        // All six tools start tinted grey. bindButton then tints the pencil with the current
        // colour, and each tool listener re-tints the others.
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
        rgColorGroup = findViewById(R.id.rg_color_group);
        pencil.setColorFilter(Color.parseColor("#CCCCCC"));
        eraser.setColorFilter(Color.parseColor("#CCCCCC"));
        text.setColorFilter(Color.parseColor("#CCCCCC"));
        picture.setColorFilter(Color.parseColor("#CCCCCC"));
        clear.setColorFilter(Color.parseColor("#CCCCCC"));
        move.setColorFilter(Color.parseColor("#CCCCCC"));

        ImageView close_room = findViewById(R.id.close_room);
        ImageView close_room_2 = findViewById(R.id.close_room_2);
        // btn_hide keeps a Boolean tag that onClick toggles and that doShowButtons reads again
        // after each role switch.
        ImageView button_hide = findViewById(R.id.btn_hide);
        close_room.setOnClickListener(this);
        close_room_2.setOnClickListener(this);
        button_hide.setOnClickListener(this);

        mTitle = findViewById(R.id.secret_live_title);
        mTitle2 = findViewById(R.id.secret_live_title_2);
        mTitle.setText("《" + roomTitle + "》");
        mTitle2.setText("《" + roomTitle + "》");

        mWhiteLayout = findViewById(R.id.white_layout);
        mVideoViewLayout = findViewById(R.id.video_view_layout);
        mBigVideoViewLayout = findViewById(R.id.big_video_view_layout);
        mTeacherVideo = findViewById(R.id.teacher_video);
        mTeacherBigVideo = findViewById(R.id.teacher_big_video);
        // The small video box is 25% of the screen width, and its height is 0.56 of that; a 1080
        // px wide screen gives 270 × 151 px (151.2 truncated). doRenderRemoteUi applies the same
        // height to mTeacherVideo.
        WindowManager manager = mActivity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        ViewGroup.LayoutParams layoutParams = mVideoViewLayout.getLayoutParams();
        layoutParams.width = (int) (screenWidth * 0.25);
        layoutParams.height = (int) ((screenWidth * 0.25) * 0.56);
        mVideoViewLayout.setLayoutParams(layoutParams);

        ImageView next = (ImageView) this.findViewById(R.id.next);
        ImageView last = (ImageView) this.findViewById(R.id.previous);
        ImageView deletePPT = (ImageView) this.findViewById(R.id.delete_ppt);
        ImageView replacePPT = (ImageView) this.findViewById(R.id.replace_ppt);
        next.setOnClickListener(this);
        last.setOnClickListener(this);
        deletePPT.setOnClickListener(this);
        replacePPT.setOnClickListener(this);

        mSceneCounts = (TextView) findViewById(R.id.room_scene_counts);
        mSceneCurrent = (TextView) findViewById(R.id.room_scene_current);
        mPptControlLayout = (LinearLayout) findViewById(R.id.ppt_control_layout);

        mVideoToBigView = findViewById(R.id.video_to_big_view);
        mVideoToBigView.setOnClickListener(this);
        mVideoToSmallView = findViewById(R.id.video_to_small_view);
        mVideoToSmallView.setOnClickListener(this);
        mBtnLayout = (RelativeLayout) this.findViewById(R.id.btn_layout);
        mBtnSwitchCamera = (ImageView) this.findViewById(R.id.btn_switch_camera);
        mBtnSwitchCamera.setOnClickListener(this);


        // Runs after the counter views are found, because the room callbacks write to mSceneCounts
        // and mSceneCurrent.
        initWhite();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tag is null before the first click, so the first click hides (true), the second
            // shows (false), and so on. The stored tag lets later role switches restore the same
            // state.
            case R.id.btn_hide:
                boolean hide = true;
                if (v.getTag() != null) {
                    hide = (!((boolean) v.getTag()));
                }
                v.setTag(hide);
                doShowButtons(hide);
                break;
            case R.id.btn_switch_camera:
                switchCamera();
                break;
            // Page steps are ignored until the room has joined.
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
                // A scene whose path contains "init" is never removed or replaced. Any other scene
                // is removed by its full path.
                String sceneName = whiteRoom.getSceneState().getScenePath();
                if (sceneName.indexOf("init") == -1) {
                    whiteRoom.removeScenes(sceneName);
                }
                break;
            case R.id.replace_ppt:
                if (whiteRoom == null) {
                    break;
                }
                String sceneName2 = whiteRoom.getSceneState().getScenePath();
                if (sceneName2.indexOf("init") == -1) {
                    boolean showCamera = false;//如果单图选择，则可选择是否裁剪
                    // Request code 1002 marks a page replacement, distinct from 1001 used by the
                    // picture tool; onActivityResult runs the upload with type "2" for it.
                    UIHelper.showImageSelectOnlyOne(mActivity, showCamera, 1002);
                }
                break;
            case R.id.close_room:
            case R.id.close_room_2:
                finish();
                break;
            // To enlarge, the small box is hidden and emptied before the big layout is shown and
            // re-rendered, and the control bar is hidden. The next case reverses each step.
            case R.id.video_to_big_view:
                mVideoViewLayout.setVisibility(View.GONE);
                mTeacherVideo.removeAllViews();
                mBigVideoViewLayout.setVisibility(View.VISIBLE);
                doBigRenderRemoteUi();
                mBtnLayout.setVisibility(View.GONE);
                break;
            case R.id.video_to_small_view:
                mVideoViewLayout.setVisibility(View.VISIBLE);
                mTeacherBigVideo.removeAllViews();
                mBigVideoViewLayout.setVisibility(View.GONE);
                doRenderRemoteUi();
                mBtnLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    //白板初始化
    private void initWhite() {
        // The board view takes focus before joining, and the join uses the uuid and token read in
        // onCreate.
        whiteBroadView = findViewById(R.id.white);
        whiteBroadView.requestFocus(View.FOCUS_DOWN);

        joinRoom(whiteBroadView, uuid, roomToken);
    }

    private void joinRoom(WhiteBroadView broadView, String uuid, String token) {
        // The SDK binds to the given board view. The joined Room is not returned here; it arrives
        // later in the Promise passed to joinRoom.
        WhiteSdkConfiguration configuration = new WhiteSdkConfiguration("YOUR_NETLESS_APP_ID", 10.0, 0.1, true);
        configuration.setDeviceType(DeviceType.touch); //手机终端
        WhiteSdk whiteSdk = new WhiteSdk(broadView, this, configuration);
        RoomParams roomParams = new RoomParams(uuid, token);

        whiteSdk.joinRoom(roomParams, new RoomCallbacks() {
            @Override
            public void onPhaseChanged(RoomPhase roomPhase) {
                // Phases are matched by their enum name as a string. Reconnecting shows a waiting
                // dialog that an outside touch cannot dismiss, and connected cancels that dialog.
                Log.e(LOG_TAG, "onPhaseChanged:::::" + roomPhase.name());
                if ("disconnected".equals(roomPhase.name())) {
                }
                if ("reconnecting".equals(roomPhase.name())) {
                    showLongToast("网络已断开连接，正在尝试重新连接！");
                    WaitingUtils.init(mActivity);
                    WaitingUtils.setTouchOutside(false);
                }
                if ("connected".equals(roomPhase.name())) {
                    WaitingUtils.cancel();
                    showShortToast("网络连接成功！");
                }
            }

            @Override
            public void onDisconnectWithError(Exception e) {
                Log.e(LOG_TAG, "onDisconnectWithError:::::" + e.getLocalizedMessage());
            }

            @Override
            public void onKickedWithReason(String s) {
                Log.e(LOG_TAG, "onKickedWithReason:::::" + s);
            }

            @Override
            public void onCatchErrorWhenAppendFrame(long l, Exception e) {

            }

            @Override
            public void onBeingAbleToCommitChange(boolean b) {

            }

            // The member state and the scene state are each checked for null before use, so a
            // change can update the tools, the page counter, or both.
            @Override
            public void onRoomStateChanged(RoomState state) {
                // Switching to the selector from any source re-sends the selector, tints move dark
                // and greys every other tool, including picture and clear. It also closes the
                // palette and clears isSelectColor, as the move button does.
                if (state.getMemberState() != null && state.getMemberState().getCurrentApplianceName().equals("selector")) {
                    //切换到选择工具时，同步工具栏状态并收起调色板
                    MemberState memberState = new MemberState();
                    memberState.setCurrentApplianceName("selector");
                    whiteRoom.setMemberState(memberState);
                    move.setColorFilter(Color.parseColor("#FF444444"));
                    text.setColorFilter(Color.parseColor("#CCCCCC"));
                    eraser.setColorFilter(Color.parseColor("#CCCCCC"));
                    pencil.setColorFilter(Color.parseColor("#CCCCCC"));
                    picture.setColorFilter(Color.parseColor("#CCCCCC"));
                    clear.setColorFilter(Color.parseColor("#CCCCCC"));
                    isSelectColor = false;
                    if (isPaletteShow) {
                        moveAnim(-mRange);
                    }
                    isPaletteShow = false;
                }
                // The page count is read from the room, and the 0-based index gets 1 added; index
                // 2 of 5 scenes shows "3" and "5".
                if (state.getSceneState() != null) {
                    sceneCounts = whiteRoom.getScenes().length;
                    mSceneCounts.setText(sceneCounts + "");
                    sceneCurrent = state.getSceneState().getIndex() + 1;
                    mSceneCurrent.setText(sceneCurrent + "");
                }
            }
        }, new Promise<Room>() {
            // Stores the room before bindButton so the field-based handlers work, fills the
            // counters, then frames the camera on the first scene that has a PPT.
            @Override
            public void then(Room room) {
                whiteRoom = room;
                bindButton(room);
                Scene[] scenes = whiteRoom.getScenes();
                sceneCounts = scenes.length;
                mSceneCounts.setText(sceneCounts + "");
                sceneCurrent = whiteRoom.getSceneState().getIndex() + 1;
                mSceneCurrent.setText(sceneCurrent + "");
                for (Scene scene : scenes) {
                    if (scene.getPpt() != null) {
                        sceneWidth = scene.getPpt().getWidth();
                        sceneHeight = scene.getPpt().getHeight();
                        // The rectangle is centred on the world origin; a 1280 × 720 page gives
                        // (-640, -360, 1280, 720).
                        RectangleConfig rectangleConfig = new RectangleConfig(-sceneWidth / 2, -sceneHeight / 2, sceneWidth, sceneHeight);
                        whiteRoom.moveCameraToContainer(rectangleConfig);

                        // Stops at the first PPT scene, so later pages do not change sceneWidth or
                        // sceneHeight. If no scene has a PPT, both stay 0.
                        return;
                    }
                }
            }

            // A failed join only shows the SDK message. whiteRoom stays null, so the null-guarded
            // buttons do nothing.
            @Override
            public void catchEx(SDKError t) {
                showShortToast(t.getLocalizedMessage());
            }
        });

    }

    /**
     * Enables editing and broadcaster view mode, sets the default stroke from colorSelect with
     * width 2.0, and tints the pencil to match. Each tool listener then sends a MemberState
     * carrying only the appliance name, and the colour listener sends only the stroke colour.
     */
    private void bindButton(Room room) {
        room.disableOperations(false);
        room.setViewMode(ViewMode.Broadcaster);

        //默认
        MemberState memberState = new MemberState();
        memberState.setStrokeColor((int[]) colorIntArr[colorSelect]);
        memberState.setStrokeWidth(2.0);
        room.setMemberState(memberState);
        pencil.setColorFilter(Color.parseColor(colorArr[colorSelect]));

        // Selects the selector tool, tints move dark, greys text, eraser and pencil, and closes
        // the palette if it is open.
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberState memberState = new MemberState();
                memberState.setCurrentApplianceName("selector");
                room.setMemberState(memberState);
                move.setColorFilter(Color.parseColor("#FF444444"));
                text.setColorFilter(Color.parseColor("#CCCCCC"));
                eraser.setColorFilter(Color.parseColor("#CCCCCC"));
                pencil.setColorFilter(Color.parseColor("#CCCCCC"));
                isSelectColor = false;
                if (isPaletteShow) {
                    moveAnim(-mRange);
                }
                isPaletteShow = false;
            }
        });

        // Clicking the pencil after another tool only reselects it, because isSelectColor is
        // false. Later clicks toggle the palette: eraser, then pencil (no slide), then pencil
        // (slides out), then pencil (slides back).
        pencil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberState memberState = new MemberState();
                memberState.setCurrentApplianceName("pencil");
                room.setMemberState(memberState);
                eraser.setColorFilter(Color.parseColor("#CCCCCC"));
                text.setColorFilter(Color.parseColor("#CCCCCC"));
                pencil.setColorFilter(Color.parseColor(colorArr[colorSelect]));
                move.setColorFilter(Color.parseColor("#CCCCCC"));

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

        // The text tool is tinted with the current stroke colour instead of dark grey, and the
        // palette is closed.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberState memberState = new MemberState();
                memberState.setCurrentApplianceName("text");
                room.setMemberState(memberState);
                text.setColorFilter(Color.parseColor(colorArr[colorSelect]));
                eraser.setColorFilter(Color.parseColor("#CCCCCC"));
                pencil.setColorFilter(Color.parseColor("#CCCCCC"));
                move.setColorFilter(Color.parseColor("#CCCCCC"));
                isSelectColor = false;
                if (isPaletteShow) {
                    moveAnim(-mRange);
                }
                isPaletteShow = false;
            }
        });

        // Selects the eraser and tints it dark grey. Like the other non-pencil tools, it closes
        // the palette and makes the next pencil click only reselect.
        eraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberState memberState = new MemberState();
                memberState.setCurrentApplianceName("eraser");
                room.setMemberState(memberState);
                eraser.setColorFilter(Color.parseColor("#FF444444"));
                text.setColorFilter(Color.parseColor("#CCCCCC"));
                pencil.setColorFilter(Color.parseColor("#CCCCCC"));
                move.setColorFilter(Color.parseColor("#CCCCCC"));
                isSelectColor = false;
                if (isPaletteShow) {
                    moveAnim(-mRange);
                }
                isPaletteShow = false;
            }
        });

        // Only the stroke colour changes; the selected appliance stays. The pencil icon takes the
        // new colour even when another tool is active.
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

        // Switches to the selector first, so an inserted image can be moved straight away. It then
        // opens the single-image picker with request code 1001, but only once the room has joined.
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberState memberState = new MemberState();
                memberState.setCurrentApplianceName("selector");
                room.setMemberState(memberState);
                move.setColorFilter(Color.parseColor("#FF444444"));
                text.setColorFilter(Color.parseColor("#CCCCCC"));
                eraser.setColorFilter(Color.parseColor("#CCCCCC"));
                pencil.setColorFilter(Color.parseColor("#CCCCCC"));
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

                    boolean showCamera = false;//如果单图选择，则可选择是否裁剪
                    UIHelper.showImageSelectOnlyOne(mActivity, showCamera, 1001);
                }
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the current scene with true, while the replace path in submitAsyncTask
                // passes false.
                whiteRoom.cleanScene(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultcode, Intent data) {
        super.onActivityResult(requestCode, resultcode, data);
        // Only RESULT_OK is handled, so a cancelled picker changes nothing. Both codes replace
        // mImageList with the picked images; 1001 runs the upload as type "1" with a start toast,
        // and 1002 runs it as type "2".
        if (resultcode == Activity.RESULT_OK) {
            if (requestCode == 1001) {

                ArrayList<ImageEntity> mImages = (ArrayList<ImageEntity>) data.getSerializableExtra("EXTRA_RESULT");
                mImageList.clear();
                mImageList.addAll(mImages);
                showShortToast("开始上传图片！");
                new submitAsyncTask().execute("1");
            }else if (requestCode == 1002) {
                ArrayList<ImageEntity> mImages = (ArrayList<ImageEntity>) data.getSerializableExtra("EXTRA_RESULT");
                mImageList.clear();
                mImageList.addAll(mImages);
                new submitAsyncTask().execute("2");
            }
        }
    }

    /**
     * Fits the uploaded image inside the board or PPT page while keeping its aspect ratio,
     * converts sizes from pixels to dp, finds the board centre in world coordinates, then inserts
     * the image and attaches its URL.
     */
    public void insertPic(int width, int height, String url) {

        ImageInformation imageInfo = new ImageInformation();
        // This id, with dashes stripped, links the insertImage placeholder to completeImageUpload.
        // It shadows the room uuid field inside this method.
        final String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        imageInfo.setUuid(uuid);
        // 限制插入的 URL 图片的宽度 + 高度，保持原图宽高比缩放
        double ratio = (double) width / height;
        // Pattern "0" formats to a whole number using DecimalFormat's default half-even rounding.
        // The text is then parsed back to int.
        DecimalFormat df = new DecimalFormat("0");
        // 默认白板大小
        whiteWidth = mWhiteLayout.getWidth();
        whiteHeight = mWhiteLayout.getHeight();
        int maxWidth = whiteWidth;
        int maxHeight = whiteHeight;
        // 若有 PPT 页面，以该页大小为准
        if (sceneWidth != 0) {
            // When a PPT page was found, its size replaces the board size as the limit.
            maxWidth = new Double(sceneWidth).intValue();
            maxHeight = new Double(sceneHeight).intValue();
        }
        // Width is capped first, then height. For example, a 1000 × 600 board and a 2000 × 1000
        // image give ratio 2 and 950 × 475, which fits. An 800 × 1200 image keeps its width, then
        // height 1200 > 600 gives 550, and width 550 × 0.667 rounds to 367.
        if (width > maxWidth) {
            finalWidth = maxWidth - 50;
            finalHeight = Integer.parseInt(df.format(finalWidth / ratio));
        } else {
            finalWidth = width;
            finalHeight = height;
        }
        if (finalHeight > maxHeight) {
            finalHeight = maxHeight - 50;
            finalWidth = Integer.parseInt(df.format(finalHeight * ratio));
        }
        // The final size and the board centre are all converted from pixels to dp before they
        // reach the SDK, so they share one unit.
        finalWidth = new Float(DensityUtils.px2dp(mContext, new Integer(finalWidth).floatValue())).intValue();
        finalHeight = new Float(DensityUtils.px2dp(mContext, new Integer(finalHeight).floatValue())).intValue();
        int whiteCenterX = new Float(DensityUtils.px2dp(mContext, new Integer(whiteWidth / 2).floatValue())).intValue();
        int whiteCenterY = new Float(DensityUtils.px2dp(mContext, new Integer(whiteHeight / 2).floatValue())).intValue();

        try {
            // The world point arrives asynchronously. finalWidth and finalHeight are read when the
            // callback runs, not when the call is made.
            whiteRoom.convertToPointInWorld(whiteCenterX, whiteCenterY, new Promise<Point>() {
                @Override
                public void then(Point point) {
                    imageInfo.setWidth(finalWidth);
                    imageInfo.setHeight(finalHeight);
                    imageInfo.setCenterX(point.getX());
                    imageInfo.setCenterY(point.getY());
                    // insertImage places a placeholder under the uuid, and completeImageUpload
                    // then fills that same uuid with the sized URL. Both calls use the one uuid
                    // and run in this order.
                    whiteRoom.insertImage(imageInfo);
                    whiteRoom.completeImageUpload(uuid, BaseService.getURLWithSize(url));
                }

                @Override
                public void catchEx(SDKError sdkError) {
                    showShortToast("图片插入失败！");
                }
            });
        } catch (Exception e) {
            // A synchronous exception from the conversion call shows the same failure toast as an
            // SDK error.
            showShortToast("图片插入失败！");
            return;
        }
    }

    /**
     * Animates the palette's translationX from its current value to range, or to 0 when range is
     * negative, over 600 ms. A positive mRange slides it
     * out and a negated one slides it back. Each caller must set isPaletteShow to match, so the
     * flag follows the palette position.
     */
    public void moveAnim(Float range) {
        ObjectAnimator animator = new ObjectAnimator();
        // With a single target value, the animator starts from the palette's current translationX,
        // so a reverse click during a slide continues from where it is.
        animator = ObjectAnimator.ofFloat(ll_palette, "translationX", Math.max(range, 0f));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.setDuration(600);//动画时间
        animatorSet.start();
    }

    //视频
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * True when the client role in config() equals the broadcaster constant.
     */
    private boolean isBroadcaster() {
        return isBroadcaster(config().mClientRole);
    }

    /**
     * Called from initUIandEvent and again from the delayed runnable in doSwitchToBroadcaster.
     * Each call resets button1's tag to true and replaces the listeners on button1, button2 and
     * button3.
     */
    private void broadcasterUI() {
        button1.setTag(true);
        // A tag of true means local video is on. The button is disabled until
        // doSwitchToBroadcaster re-enables it: at once when turning off, and after the 1 s delay
        // when turning on.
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

        // button2 switches camera, the same action as btn_switch_camera in onClick.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        // For button3, a tag of true means the microphone is off. The icon is chosen from the
        // current tag, so a mute survives the rewiring on repeated calls.
        button3.setImageResource(Boolean.TRUE.equals(button3.getTag()) ? R.mipmap.zb_ly : R.mipmap.zb_ly1);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                // Tag null or false leaves flag true, which disables capture, mutes the stream and
                // sets the tag to true. The next click reverses all three.
                boolean flag = true;
                if (tag != null && (boolean) tag) {
                    flag = false;
                }

                worker().getRtcEngine().enableLocalAudio(!flag);
                worker().getRtcEngine().muteLocalAudioStream(flag);
                ImageView iv = (ImageView) v;
                if (flag) {
                    iv.setTag(true);
                    iv.setImageResource(R.mipmap.zb_ly);
                } else {
                    iv.setTag(false);
                    iv.setImageResource(R.mipmap.zb_ly1);
                }
            }
        });

        // Page controls are shown whenever the broadcaster UI is wired.
        mPptControlLayout.setVisibility(View.VISIBLE);
    }

    private void switchCamera() {
        worker().getRtcEngine().switchCamera();
        Log.e(LOG_TAG, "" + isFrontCamera);
        // The flag is flipped after the engine switch, so it names the camera now in use. Front
        // uses mirror mode 1 with remote mirroring on, and back uses mode 2 with it off.
        isFrontCamera = !isFrontCamera;
        if (isFrontCamera) {
            worker().getRtcEngine().setLocalVideoMirrorMode(1);
            worker().getRtcEngine().setParameters("{\"che.video.enableRemoteViewMirror\":true}");
        } else {
            worker().getRtcEngine().setLocalVideoMirrorMode(2);
            worker().getRtcEngine().setParameters("{\"che.video.enableRemoteViewMirror\":false}");
        }
    }

    private void doConfigEngine(int cRole) {
        // The profile index comes from shared preferences, default 2. An index past the end of
        // VIDEO_DIMENSIONS falls back to 2; with 5 entries, a stored 7 becomes 2.
        int vProfile = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("pref_profile_index", 2);
        vProfile = vProfile > ConstantApp.VIDEO_DIMENSIONS.length - 1
                ? 2
                : vProfile;

        VideoEncoderConfiguration.VideoDimensions dimension = ConstantApp.VIDEO_DIMENSIONS[vProfile];
        worker().configEngine(cRole, dimension);
    }

    @Override
    protected void deInitUIandEvent() {
        // Leaves before removing the handler. The EventBus unregister is guarded by isRegistered.
        doLeaveChannel();
        event().removeEventHandler(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void doLeaveChannel() {
        Log.e(LOG_TAG, "======doLeaveChannel======");
        // Preview is stopped only when the configured role is broadcaster, then the surface cache
        // is cleared and the room is disconnected if it was joined.
        if (isBroadcaster()) {
            worker().preview(false, null, userId);
        }
        mUidsList.clear();

        if (whiteRoom != null) {
            whiteRoom.disconnect();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(LOG_TAG, "onConfigurationChanged" + "" + this + ": " + newConfig);
    }

    /**
     * true hides (GONE) and false shows. button2 and the page controls are not touched.
     */
    private void doShowButtons(boolean show) {
        button1.setVisibility((show) ? View.GONE : View.VISIBLE);
        button3.setVisibility((show) ? View.GONE : View.VISIBLE);

        pencil.setVisibility((show) ? View.GONE : View.VISIBLE);
        eraser.setVisibility((show) ? View.GONE : View.VISIBLE);
        text.setVisibility((show) ? View.GONE : View.VISIBLE);
        picture.setVisibility((show) ? View.GONE : View.VISIBLE);
        clear.setVisibility((show) ? View.GONE : View.VISIBLE);
        move.setVisibility((show) ? View.GONE : View.VISIBLE);
        ll_palette.setVisibility((show) ? View.GONE : View.VISIBLE);
    }

    private boolean isBroadcaster(int cRole) {
        return cRole == Constants.CLIENT_ROLE_BROADCASTER;
    }

    private void doSwitchToBroadcaster(boolean broadcaster) {
        // The uid comes from config() rather than userId. The log masks it to unsigned, so -1
        // shows as 4294967295.
        final int uid = config().mUid;

        int size = mUidsList.size();
        Log.e("doSwitchToBroadcaster ", size + " " + (uid & 0xFFFFFFFFL) + " " + broadcaster);

        // Turning on reconfigures the engine, enables and unmutes video and sets the tag at once.
        // After 1 s it re-renders into whichever box is visible, rewires the buttons, re-enables
        // button1 and reapplies the hide state.
        if (broadcaster) {
            doConfigEngine(Constants.CLIENT_ROLE_BROADCASTER);
            // new Handler() binds to the calling thread's looper, so this method has to be called
            // on a thread with a looper, here the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBigVideoViewLayout.getVisibility() == View.VISIBLE) {
                        doBigRenderRemoteUi();
                    } else {
                        doRenderRemoteUi();
                    }
                    broadcasterUI();
                    button1.setEnabled(true);
                    doShowButtons(Boolean.TRUE.equals(findViewById(R.id.btn_hide).getTag()));
                }
            }, 1000L);
            rtcEngine().enableLocalVideo(true);
            rtcEngine().muteLocalVideoStream(false);
            button1.setTag(true);
            button1.setImageResource(R.mipmap.zb_sxt1);
        } else {
            // Turning off re-enables button1 at once, schedules the UI removal, disables and mutes
            // local video, and clears the tag so the next click turns video on.
            button1.setEnabled(true);
            stopInteraction(uid);
            rtcEngine().enableLocalVideo(false);
            rtcEngine().muteLocalVideoStream(true);
            button1.setTag(null);
            button1.setImageResource(R.mipmap.zb_sxt);
        }
    }

    private void stopInteraction(final int uid) {
        // After 1 s it empties the small video box and reapplies the hide state from btn_hide's
        // tag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doRemoveRemoteUi(uid);
                doShowButtons(Boolean.TRUE.equals(findViewById(R.id.btn_hide).getTag()));
            }
        }, 1000L);
    }

    /**
     * Binds a new surface in mTeacherVideo as the local video canvas for userId, using FIT mode,
     * which shows the whole frame inside the box. The box height is recomputed as 25% of the
     * screen width times 0.56, matching initView.
     */
    private void doRenderRemoteUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped once the activity is finishing, so no surface is attached to a closing
                // window.
                if (isFinishing()) {
                    return;
                }
                WindowManager manager = mActivity.getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                manager.getDefaultDisplay().getMetrics(outMetrics);
                int screenWidth = outMetrics.widthPixels;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTeacherVideo.getLayoutParams();
                layoutParams.height = (int) ((screenWidth * 0.25) * 0.56);
                mTeacherVideo.setLayoutParams(layoutParams);

                SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
                // Earlier surfaces are removed so that only one child holds the canvas.
                if (mTeacherVideo.getChildCount() > 0) {
                    mTeacherVideo.removeAllViews();
                }
                surface.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // Both z-order flags are false, so the surface stays below the window's views
                // instead of overlaying them.
                surface.setZOrderMediaOverlay(false);
                surface.setZOrderOnTop(false);
                mTeacherVideo.addView(surface);
                worker().getRtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_FIT,
                        userId));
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
                // Same steps as doRenderRemoteUi, but in mTeacherBigVideo with HIDDEN mode, which
                // fills the box and crops the frame. There is no height change here.
                SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
                if (mTeacherBigVideo.getChildCount() > 0) {
                    mTeacherBigVideo.removeAllViews();
                }
                surface.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                surface.setZOrderMediaOverlay(false);
                surface.setZOrderOnTop(false);
                mTeacherBigVideo.addView(surface);
                worker().getRtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN,
                        userId));
            }
        });
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    @Override
    public void onUserOffline(final int uid, int reason) {
        // Only the uid equal to userId is acted on; any other offline uid is ignored.
        if (uid != userId) {
            return;
        }
        doRemoveRemoteUi(uid);
    }

    /**
     * Logs the uid masked to unsigned, as in doSwitchToBroadcaster.
     */
    @Override
    public void onUserJoined(int uid, int elapsed) {
        Log.e(LOG_TAG, "onUserJoined  " + ((uid & 0xFFFFFFFFL)));
    }

    /**
     * On the UI thread, this drops the cache entry and empties only the small box; the big box
     * keeps its surface.
     */
    private void doRemoveRemoteUi(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                mUidsList.remove(uid);
                mTeacherVideo.removeAllViews();
            }
        });
    }

    //上传
    private class submitAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Compresses and uploads the first picked image in the background, then inserts it on the
         * UI thread. The type parameter is "1" to insert and "2" to replace the page. A result of
         * null means success, "NO_PIC" means an empty list, and "ERROR_PIC" means imgBean ended up
         * null.
         */
        private UploadImgGetWH imgBean;
        int type;

        @Override
        protected String doInBackground(String... params) {
            // Parsed from params[0]; onActivityResult always passes "1" or "2".
            type = Integer.parseInt(params[0]);
            // An empty pick list is reported as NO_PIC without any upload.
            if (mImageList.size() == 0) {
                return "NO_PIC";
            } else {
                imgBean = null;
                try {
                    //执行图片压缩上传功能
                    ImageEntity imageEntity = mImageList.get(0);
                    // Only the first picked image is used. Luban writes the compressed copy into
                    // UploadService's directory, and that copy is deleted only when the response
                    // code is 200.
                    File imgFile = Luban.with(mActivity)
                            .setTargetDir(UploadService.me.getPath())
                            .load(imageEntity.getPath())
                            .get(imageEntity.getPath());
                    // The upload uses the "whiteImg" tag, and the JSON response is parsed with
                    // Gson into the url-and-size bean.
                    String jsonAll = UploadService.me.upImgFileByGetWH(imgFile, "whiteImg");
                    imgBean = new Gson().fromJson(jsonAll, UploadImgGetWH.class);
                    if (imgBean.getCode() == 200) {
                        imgFile.delete();
                    }
                } catch (Exception e1) {
                }
                // An exception thrown before imgBean is assigned leaves it null, which maps to
                // ERROR_PIC.
                if (imgBean == null) {
                    return "ERROR_PIC";
                }
            }
            // Null sends onPostExecute to the insert branch.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so it can show toasts and touch whiteRoom. Any result other
            // than the two error strings reads the URL and size from imgBean.
            if (StringUtils.isEquals("NO_PIC", result)) {
                showShortToast("图片不能为空!");
            } else if (StringUtils.isEquals("ERROR_PIC", result)) {
                showShortToast("图片上传错误，请稍后再试!");
            } else {
                String url = imgBean.getData().getUrl();
                int width = imgBean.getData().getWidth();
                int height = imgBean.getData().getHeight();
                if (type == 2) {
                    // Replacing the page: its PPT and content are cleared first, so the image takes its place.
                    whiteRoom.cleanScene(false);
                }
                // Width and height are the server-reported pixel size, which insertPic scales down
                // to fit.
                insertPic(width, height, url);
            }
            super.onPostExecute(result);
        }
    }

    public void initData() {

    }

}
