/*
 * Lets a signed-in user look up a password-protected room by room number and password, shows its
 * details in a dialog, and on confirmation takes them into a live room screen. A lookup success
 * leads through beforeJoin's checks, an optional paid join in doJoin, then a camera, microphone
 * and storage permission request. Room fields copied from the lookup result in beforeJoin are
 * shared state that permissionSuccess later reads to build the launch intent. So beforeJoin must
 * run before the permission request completes.
 */
package com.telnerel.network.activity.online;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnerel.baselibrary.dialog.AlertDialog;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.baselibrary.permission.PermissionFail;
import com.telnerel.baselibrary.permission.PermissionHelper;
import com.telnerel.baselibrary.permission.PermissionSuccess;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.dialog.TalkDialog;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.mine.RechargeActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.SecretCourseRoomModel;
import com.telnerel.network.service.CoursesService;
import com.telnerel.network.service.OnlineCoursesService;
import com.telnerel.network.utils.ToastUtil;

public class JoinSecretCourseActivity extends BaseBackActivity {

    /**
     * Passed to each permission request below and matched by the annotated success and fail
     * handlers, so all three must use this same value.
     */
    private static final int PERMISSION_CODE = 0x203;

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.join_room_num)
    private EditText mJoinRoomNum;
    @ViewById(R.id.join_password)
    private EditText mJoinPassword;

    private Activity mActivity;

    /**
     * Filled from the found room in beforeJoin before any permission request is made, then copied
     * into the launch intent by permissionSuccess.
     */
    private String roomName = "";
    private String roomTitle = "";
    private int roomId = 0;
    private String roomUuid = "";
    private String roomToken = "";
    private int teacherId = 0;

    /**
     * Only updated when the current user's data has the isIsOneself flag set; otherwise it keeps
     * its earlier value, starting at 0.
     */
    private int purchasedNum = 0;

    /**
     * Entry point that requires a logged-in user; without USER_INFO the login screen opens
     * instead. beforeJoin later reads App.USER_INFO.getData() and depends on this gate.
     */
    public static void show(Context context) {
        if (App.USER_INFO != null) {
            ToActivityUtil.toNextActivity(context, JoinSecretCourseActivity.class);
        } else {
            PhoneLoginActivity.show(context);
        }
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_join_secret_course);
        // Kept as the context for service calls, dialogs and permission requests made inside
        // anonymous callbacks.
        mActivity = this;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("加密教室");
    }


    @OnClick(R.id.findSecretCourse)
    private void findSecretCourseClick() {
        String id = mJoinRoomNum.getText().toString();
        String pwd = mJoinPassword.getText().toString();
        // Room number is checked before password, so with both blank only the room-number prompt
        // appears; values are blank-checked but sent untrimmed.
        if (StringUtils.isBlank(id)){
            ToastUtil.longToast(mContext, "请输入房间号！");
        }else if (StringUtils.isBlank(pwd)){
            ToastUtil.longToast(mContext, "请输入房间密码！");
        }else {
            find();
        }
    }

    private void find(){
        // The local roomId is the typed string and shadows the int field of the same name, which
        // is not touched here.
        String roomId = mJoinRoomNum.getText().toString();
        String pwd = mJoinPassword.getText().toString();

        CoursesService.me.findSecretRoom(mActivity, App.userId, roomId, pwd).execute(new HttpCallBack<SecretCourseRoomModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(SecretCourseRoomModel model) {
                // Only code 200 opens the details dialog; any other code shows the server's
                // message as a toast.
                if (model.getCode() == 200) {
                    final SecretCourseRoomModel.DataBean data = model.getData();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.layout.dialog_room_data);
                    builder.setText(R.id.dialog_room_room_name, "房间名：" + data.getTitle());
                    builder.setText(R.id.dialog_room_create_name, "创建者：" + data.getStudentName());
                    builder.setText(R.id.dialog_room_start_time, "开始时间：" + data.getStartTime());
                    builder.setText(R.id.dialog_room_end_time, "结束时间：" + data.getEndTime());
                    // A free room shows the free label; otherwise the price is followed by the
                    // coin unit, e.g. price 30 reads as 30 coins.
                    builder.setText(R.id.dialog_room_price, "课程价格：" + (data.isIsFree() ? "免费":(data.getPrice() + "学币")));
                    builder.fullHeight();
                    builder.fullWidth();
                    final AlertDialog dialog = builder.show();
                    dialog.findViewById(R.id.dialog_room_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.dialog_room_join).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // beforeJoin runs 200 ms after the dismiss, posted to the Handler of
                            // the thread running the click.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    beforeJoin(data);
                                }
                            }, 200);

                        }
                    });
                } else {
                    ToastUtil.longToast(mContext, model.getMsg());
                }
            }
        });
    }

    public void beforeJoin(SecretCourseRoomModel.DataBean body){
        // A room's creator is identified by studentId and is turned away here, so creators never
        // reach the join flow from this screen.
        if (App.userId == body.getStudentId()){
            ToastUtil.longToast(mContext, "房间创建者，请由我的创建处进入！");
            return;
        }

        // Joining requires the room to be started and not yet ended; either failure stops with a
        // toast.
        if (!body.isIsStart()){
            ToastUtil.longToast(mContext, "房间未开始！");
            return;
        }

        if (body.isIsEnd()){
            ToastUtil.longToast(mContext, "房间已关闭");
            return;
        }

        // Stores profile index 5 in default preferences; permissionSuccess writes the same value
        // again before launching.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        edit.putInt("pref_profile_index", 5);
        edit.apply();

        roomName = body.getRoomName();
        roomTitle = body.getTitle();
        roomId = body.getId();
        roomUuid = body.getWhiteRoomUuid();
        roomToken = body.getWhiteRoomToken();
        // teacherId takes the creator's id. Because creators were rejected above, it differs from
        // App.userId on this path.
        teacherId = body.getStudentId();

        if (App.USER_INFO.getData().isIsOneself()){
            purchasedNum = body.getPurchasedNum();
        }

        // An already-joined user skips payment and goes straight to the permission request.
        if (body.isIsJoined()){
            PermissionHelper.with(mActivity)
                    .requestCode(PERMISSION_CODE)
                    .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request();
        }else {
            // Paid rooms first show a charge notice with the price; doJoin runs 200 ms after the
            // user confirms and the dialog is cancelled. Free rooms join immediately.
            if (!body.isIsFree()){
                final TalkDialog mDialog = new TalkDialog(mActivity, "进入房间将收取"+body.getPrice()+"学币，重新进入房间不重复收取费用！");
                mDialog.show(new TalkDialog.Callback() {
                    @Override
                    public void onCallback() {
                        mDialog.cancel();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doJoin(App.userId);
                            }
                        }, 200);
                    }
                });
            }else {
                doJoin(App.userId);
            }

        }
    }

    /**
     * Registers the join through buyOnlineCourse using the roomId field set in beforeJoin. Code
     * 200 continues to permissions, 501 means not enough coins and offers the recharge screen, and
     * any other code shows the server message.
     */
    public void doJoin(int id) {
        OnlineCoursesService.me.buyOnlineCourse(mActivity, id, roomId, false).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(CommonRet model) {
                if (model.getCode().longValue() == 200L) {
                    PermissionHelper.with(mActivity)
                            .requestCode(PERMISSION_CODE)
                            .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .request();
                } else if (model.getCode().longValue() == 501L) {
                    final TalkDialog mDialog = new TalkDialog(mActivity, "学币不足是否前往充值！");
                    mDialog.show(new TalkDialog.Callback() {
                        @Override
                        public void onCallback() {
                            RechargeActivity.show(mContext);
                            mDialog.cancel();
                        }
                    });
                } else {
                    ToastUtil.longToast(mContext, model.getMsg());
                }
            }
        });
    }

    /**
     * Builds the live room intent entirely from the fields set in beforeJoin; nothing is
     * re-fetched here.
     */
    @PermissionSuccess(requestCode = PERMISSION_CODE)
    public void permissionSuccess() {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        edit.putInt("pref_profile_index", 5);
        edit.apply();

        Intent intent = new Intent(mContext, SecretLiveRoomActivity.class);
        // Role 1 when the stored creator id equals the current user, else 2. For example, creator
        // 7 and user 12 give role 2.
        intent.putExtra("C_Role", teacherId == App.userId ? 1 : 2);
        intent.putExtra("ecHANEL", roomName);
        intent.putExtra("ecHANEL_TITLE", roomTitle);
        intent.putExtra("ecHANEL_ID", roomId);
        intent.putExtra("ecTEACHER_ID", teacherId);
        intent.putExtra("ecUUID", roomUuid);
        intent.putExtra("ecROOM_TOKEN", roomToken);
        // Room type 1 and the joined flag true are fixed for every launch from this screen.
        intent.putExtra("ecROOM_TYPE", 1);
        intent.putExtra("ecROOM_PUR_NUM", purchasedNum);
        intent.putExtra("ecROOM_IS_JOIN", true);
        startActivity(intent);
    }

    @PermissionFail(requestCode = PERMISSION_CODE)
    public void permissionFail() {
        // Shown when the requested permissions are not all granted; no room is opened.
        Toast.makeText(mContext, "需要您允许一些权限才能开启课堂，请前往设置权限管理打开权限", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity, the request code and the permissions to PermissionHelper, which
        // pairs the result with the handlers annotated with PERMISSION_CODE.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions);
    }

}
