/*
 * Opens a whiteboard room named by the uuid and roomToken passed in the intent, with local
 * operations disabled, and shows the current page and page count. The createView method reads the
 * extras and registers for events, and initView builds the SDK and joins the room. The join
 * promise stores the Room in whiteRoom, which the click handlers, the room-state callback and
 * onDestroy then use. An InsertPPTEvent disconnects and joins the same room again, so pages added
 * from UploadPPTActivity appear. The page counters are set both when the join succeeds and on each
 * scene-state change.
 */
package com.telnerel.network.activity.mine.mineCourse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.herewhite.sdk.Room;
import com.herewhite.sdk.RoomCallbacks;
import com.herewhite.sdk.RoomParams;
import com.herewhite.sdk.WhiteBroadView;
import com.herewhite.sdk.WhiteSdk;
import com.herewhite.sdk.WhiteSdkConfiguration;
import com.herewhite.sdk.domain.DeviceType;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RectangleConfig;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.SDKError;
import com.herewhite.sdk.domain.Scene;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.mine.UploadPPTActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.InsertPPTEvent;
import com.telnerel.network.utils.ToastUtil;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WhiteRoomActivity extends BaseBackActivity implements CancelAdapt {

    String LOG_TAG = "WhiteRoomActivity";
    @ViewById(R.id.white)
    private WhiteBroadView whiteBroadView;
    @ViewById(R.id.room_scene_counts)
    private TextView mSceneCounts;
    @ViewById(R.id.room_scene_current)
    private TextView mSceneCurrent;

    private WhiteSdk whiteSdk;
    private Room whiteRoom;
    String uuid = "";
    String roomToken = "";
    /**
     * These are the 1-based page count and current page shown in the two counters.
     */
    int sceneCounts = 1;
    int sceneCurrent = 1;
    double sceneWidth = 0;
    double sceneHeight = 0;
    private Activity mActivity;
    private int userId;


    /**
     * The extras keys "uuid" and "roomToken" must match the ones createView reads. Without
     * App.USER_INFO, the login screen opens instead.
     */
    public static void show(Context context, String uuid, String roomToken) {
        if (App.USER_INFO != null) {
            String[] keys = {"uuid", "roomToken"};
            Object[] values = {uuid, roomToken};
            ToActivityUtil.toNextActivity(context, WhiteRoomActivity.class, keys, values);
        } else {
            PhoneLoginActivity.show(context);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // whiteRoom stays null until the join promise resolves, so the activity can be closed
        // before a room exists.
        if (whiteRoom != null) {
            whiteRoom.disconnect();
        }
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(InsertPPTEvent event) {

        // Disconnects the current room before joining again with the same uuid and token. The new
        // Room then replaces whiteRoom in the promise's then.
        if (whiteRoom != null) {
            whiteRoom.disconnect();
        }
        joinRoom();
    }
    @Override
    public void createView() {
        // Registering here lets an InsertPPTEvent sent while this activity is alive trigger a
        // rejoin.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_white_room);
        mActivity = this;
        ImmersionBar.with(mActivity).keyboardEnable(false).statusBarDarkFont(true).statusBarColor(R.color.colorPrimary).init();
        Intent intent = getIntent();
        userId = App.userId;

        uuid = intent.getStringExtra("uuid");
        roomToken = intent.getStringExtra("roomToken");
        Log.e(LOG_TAG,uuid);
    }

    @Override
    public void initData() {


    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        initWhite();
    }

    private void initWhite(){

        whiteBroadView.requestFocus(View.FOCUS_DOWN);
        WhiteSdkConfiguration configuration = new WhiteSdkConfiguration("YOUR_WHITE_APP_IDENTIFIER", 10d, 0.1d,true);
        configuration.setDeviceType(DeviceType.touch);
        // whiteSdk has to be built before joinRoom, which calls it.
        whiteSdk  = new WhiteSdk(whiteBroadView, this, configuration);
        joinRoom();
    }

    private void joinRoom(){
        whiteSdk.joinRoom(new RoomParams(uuid,roomToken), new RoomCallbacks() {
            @Override
            public void onPhaseChanged(RoomPhase phase) {

            }

            @Override
            public void onDisconnectWithError(Exception e) {

                Log.e(LOG_TAG,"onDisconnectWithError:::::"+e.getLocalizedMessage());
            }

            @Override
            public void onKickedWithReason(String reason) {
                Log.e(LOG_TAG,"onKickedWithReason:::::"+reason);
            }

            @Override
            public void onRoomStateChanged(RoomState modifyState) {

                // Runs only when the scene state changed. The count is read from whiteRoom, which
                // the join promise sets. The 0-based index is shifted by one, so index 2 shows
                // page 3.
                if(modifyState.getSceneState()!=null){
                    sceneCounts = whiteRoom.getScenes().length;
                    mSceneCounts.setText(""+sceneCounts);

                    sceneCurrent =  1+modifyState.getSceneState().getIndex();
                    mSceneCurrent.setText(""+sceneCurrent);
                }
            }

            @Override
            public void onBeingAbleToCommitChange(boolean isAllowed) {

            }

            @Override
            public void onCatchErrorWhenAppendFrame(long userId, Exception error) {

            }


        }, new Promise<Room>() {
            @Override
            public void then(Room room) {
                whiteRoom = room;
                Scene[] scenes = whiteRoom.getScenes();
                // Passing true to disableOperations stops local input from changing the board.
                whiteRoom.disableOperations(true);
                sceneCounts = scenes.length;
                mSceneCounts.setText(""+sceneCounts);

                sceneCurrent =  1+whiteRoom.getSceneState().getIndex();
                mSceneCurrent.setText(""+sceneCurrent);
                // Only the first scene with a PPT sets the camera, because of the break. The
                // rectangle is centred on the origin, so a 1024 by 768 slide gives an origin of
                // -512, -384.
                for(Scene scene: scenes){
                    if(scene.getPpt()!=null){
                        sceneWidth = scene.getPpt().getWidth();
                        sceneHeight = scene.getPpt().getHeight();
                        whiteRoom.moveCameraToContainer(new RectangleConfig(-sceneWidth/2,-sceneHeight/2,sceneWidth,sceneHeight));
                        break;
                    }
                }
            }

            @Override
            public void catchEx(SDKError t) {
               // Join errors are logged and shown as a toast, and whiteRoom stays as it was.
               Log.e(LOG_TAG,"catchEx:::::"+t.getLocalizedMessage());
                ToastUtil.shortToast(mContext,t.getLocalizedMessage());
            }
        });
    }

    @OnClick(R.id.btn_close)
    private void closeRoomClick(){

        finish();

    }

    @OnClick(R.id.room_insert_ppt)
    private void insertPptClick(){
        // Passes the same room uuid and token on; the rejoin happens later, when InsertPPTEvent
        // arrives.
        UploadPPTActivity.show(mContext,0,uuid,roomToken);
    }

    @OnClick(R.id.room_clear_ppt)
    private void clearPptClick(){
        // Removes the scenes under the root path and sets both counters back to 1 directly,
        // without waiting for a state change.
        whiteRoom.removeScenes("/");
        mSceneCounts.setText("1");
        mSceneCurrent.setText("1");
    }

    @OnClick(R.id.room_page_pre)
    private void previousClick(){
        // Moves one PPT step back, and nextClick moves one step forward. The counters follow
        // through onRoomStateChanged when the scene changes.
        whiteRoom.pptPreviousStep();
    }

    @OnClick(R.id.room_page_next)
    private void nextClick(){
        whiteRoom.pptNextStep();
    }

}
