/*
 * Runs the app's main tabbed screen, where a RadioGroup switches among five fragments kept by tag
 * in the support FragmentManager, and the chosen tab's index survives activity recreation. Besides
 * the tabs, it subscribes to EventBus events that reload the student profile or swap the message
 * icon. It also starts JPush with a local receiver that toasts pushed messages, and asks for
 * runtime permissions at start. When a permission request under ONLINE_PERMISSION_CODE succeeds,
 * it opens the live room with the static room fields, so those fields must be set before that
 * request.
 */
package com.telnerel.network.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.telnerel.baselibrary.base.BaseFragmentActivity;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.baselibrary.permission.PermissionFail;
import com.telnerel.baselibrary.permission.PermissionHelper;
import com.telnerel.baselibrary.permission.PermissionSuccess;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.util.SPUtils;
import com.telnerel.framelibrary.util.StatusBarUtil;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.activity.fragment.CallFragment;
import com.telnerel.network.activity.fragment.HomeFragment;
import com.telnerel.network.activity.fragment.OnlineCourseFragment;
import com.telnerel.network.activity.fragment.SeriesCourseFragment;
import com.telnerel.network.activity.fragment.UserCenterFragment;
import com.telnerel.network.activity.online.SecretLiveRoomActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.MsgArrivedEvent;
import com.telnerel.network.event.MsgReadEvent;
import com.telnerel.network.event.ReloadStudentEvent;
import com.telnerel.network.jpush.LocalBroadcastManager;
import com.telnerel.network.model.Students;
import com.telnerel.network.service.StudentsService;
import com.telnerel.network.utils.AppUtils;
import com.telnerel.network.utils.ToastUtil;
import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper;

import java.util.ArrayList;
import java.util.Arrays;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseFragmentActivity {
    /**
     * Request code for the startup permission batch; it ties setPermission to the
     * permissionSuccess and permissionFail handlers below.
     */
    private final int EXTERNAL_STORAGE = 213;
    public static final int ONLINE_PERMISSION_CODE = 616; //视频上课专属授权码

    public static void show(Context context) {
        ToActivityUtil.toNextActivityAndFinish(context, MainActivity.class);
    }

    private Activity mActivity;
    private GlideHelper mGlideHelper;
    /**
     * Set to true in onResume and to false in onPause, so it is true only while this activity is
     * resumed.
     */
    public static boolean isForeground = false; // for jPush判断是否在前台运行
    public static final String MESSAGE_RECEIVED_ACTION = "com.telnerel.network.MESSAGE_RECEIVED_ACTION"; //for jPush
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Static, so it is shared by every instance; createView reassigns it together with
     * fragmentTags.
     */
    private static FragmentManager fragmentManager;
    private static ArrayList<String> fragmentTags;
    private static final String CURR_INDEX = "CURR_INDEX";
    /**
     * Index into fragmentTags from 0 (home) to 4 (user center); it is saved under CURR_INDEX and
     * read by showFragment.
     */
    public int curr_index = 0;
    private ImageView mMenuMsg;
    @ViewById(R.id.main_rg)
    public static RadioGroup radioGroup;
    @ViewById(R.id.layoutTitleBar)
    private RelativeLayout mLayoutTitleBar;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Both density conversions run on restart, with the width-based one last; restart() then
        // resumes the adaptation that onStop paused.
        AutoSize.autoConvertDensityBaseOnHeight(this, 640);
        AutoSize.autoConvertDensityBaseOnWidth(this, 360);
        AutoSizeConfig.getInstance().restart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AutoSizeConfig.getInstance().stop(this);
    }

    @Override
    public void createView() {
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        StatusBarUtil.statusBarTintColor(this, getResources().getColor(R.color.dialog_white));
        setContentView(R.layout.activity_main);
        mActivity = this;
        mGlideHelper = new GlideHelper();
        UpdateHelper.getInstance().autoUpdate(AppUtils.getPackageName(this), true, 0);
        fragmentManager = getSupportFragmentManager();
        // The order of the tags must match the curr_index values set in the tab listener and the
        // cases in instantFragment.
        fragmentTags = new ArrayList<>(Arrays.asList("HomeFragment", "OnlineCourseFragment",
                "CallFragment", "SeriesCourseFragment", "UserCenterFragment"));
        // The receiver registered next is unregistered in onDestroy.
        JPushInterface.init(getApplicationContext());
        registerMessageReceiver();
    }

    @Override
    protected void activityCreate(Bundle savedInstanceState) {
        super.activityCreate(savedInstanceState);
        curr_index = 0;
        // After recreation the saved tab index is restored, so the later showFragment call brings
        // back the same tab.
        if (savedInstanceState != null) {
            curr_index = savedInstanceState.getInt(CURR_INDEX);
            hideSavedFragment();
        }
    }

    @Override
    protected void initHeader() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURR_INDEX, curr_index);
    }

    private void hideSavedFragment() {
        // Depends on fragmentManager and fragmentTags from createView, so createView must already
        // have run.
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTags.get(curr_index));
        if (fragment != null) {
            fragmentManager.beginTransaction().hide(fragment).commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadStudentEvent event) {
        initStudentData();
    }

    /**
     * @name 初始化用户数据
     */
    public void initStudentData() {
        // App.USER_INFO and its data must be non-null here; initData checks USER_INFO before it
        // calls this method.
        StudentsService.me.getStudentById(mActivity, App.USER_INFO.getData().getId()).execute(new HttpCallBack<Students>() {
            @Override
            public void onSuccess(Students students) {
                Log.e("initStudentData", "资料刷新成功！");
                // On success the global user is replaced, the login type is set to 1 and the
                // profile is stored as JSON; on error the cached data stays as it was.
                App.USER_INFO = students;
                App.LOGIN_TYPE = 1;
                SPUtils.put(mContext, "TelneRel_Studemt_Info", new Gson().toJson(students));
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus and broadcast registrations made in createView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MsgArrivedEvent event) {
        try {
            // The icon is looked up again on each event instead of being cached, and any failure
            // is only logged.
            mMenuMsg = findViewById(R.id.menu_msg);
            mGlideHelper.initFitCenter(mContext, R.mipmap.message_red, mMenuMsg);
        } catch (Exception e) {
            Log.e("sdasada", mMenuMsg == null ? "true" : "false");
            Log.e("sdasada", e.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MsgReadEvent event) {
        // Sets the icon back to the normal message image once messages are read.
        mMenuMsg = findViewById(R.id.menu_msg);
        mGlideHelper.initFitCenter(mContext, R.mipmap.sy_xiaoxi, mMenuMsg);
    }
    @Override
    public void initView() {
        // Permissions are requested before the tab fragments are built.
        setPermission(); //初始化权限
        initFragment();
    }


    @Override
    public void initData() {
        if (App.USER_INFO != null) {
            initStudentData();
        }
    }

    @OnClick(R.id.iv_switch_to_call)
    private void switchToCallClick() {
        // Checking call_rb fires the tab listener, which sets curr_index to 2 and shows
        // CallFragment.
        radioGroup.check(R.id.call_rb);
    }


    /**
     * @name 导航按钮功能
     */
    public void initFragment() {
        // Each tab click maps the button id to an index and then swaps fragments through
        // showFragment.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int resId) {
                switch (resId) {
                    case R.id.home_rb:
                        curr_index = 0;
                        break;
                    case R.id.second_rb:
                        curr_index = 1;
                        break;
                    case R.id.call_rb:
                        curr_index = 2;
                        break;
                    case R.id.third_rb:
                        curr_index = 3;
                        break;
                    case R.id.fourth_rb:
                        // The user center needs a logged-in user. Without one, the login screen
                        // opens and home_rb is checked again, which runs this listener again with
                        // index 0; the outer call then shows home a second time with curr_index
                        // still 0.
                        if (App.USER_INFO != null) {
                            curr_index = 4;
                        } else {
                            PhoneLoginActivity.show(mContext);
                            radioGroup.check(R.id.home_rb);
                        }
                        break;
                }
                showFragment();
            }
        });
        // Shows the first tab, which is index 0 or the index restored in activityCreate.
        showFragment();
    }

    /**
     * 显示互换Fragment
     */
    public void showFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Looks up an existing fragment by tag first, so each tab is created once and reused on
        // later switches.
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTags.get(curr_index));
        if (fragment == null) {
            fragment = instantFragment(curr_index);
        }
        // Hides every added tab, including the target, before the target is shown again.
        for (int i = 0; i < fragmentTags.size(); i++) {
            Fragment tFragment = fragmentManager.findFragmentByTag(fragmentTags.get(i));
            if (tFragment != null && tFragment.isAdded()) {
                transaction.hide(tFragment);
            }
        }
        // A new fragment is added under its tag so later findFragmentByTag calls find it. For
        // example, the first switch to index 2 creates CallFragment, hides HomeFragment and adds
        // CallFragment with the tag "CallFragment".
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fragment_container, fragment, fragmentTags.get(curr_index));
        }
        // commitAllowingStateLoss does not throw when called after state is saved, and
        // executePendingTransactions applies the change at once so the next lookup sees it.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Only indices 0 to 4 yield a fragment, so showFragment relies on curr_index staying in that
     * range.
     */
    private Fragment instantFragment(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new OnlineCourseFragment();
            case 2:
                return new CallFragment();
            case 3:
                return new SeriesCourseFragment();
            case 4:
                return new UserCenterFragment();
        }
        return null;
    }

    private void setPermission() {
        // Requests five permissions under EXTERNAL_STORAGE; the result reaches the annotated
        // handlers through onRequestPermissionsResult.
        PermissionHelper.with(this)
                .requestCode(EXTERNAL_STORAGE)
                .permissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.RECORD_AUDIO)
                .request();
    }

    @PermissionSuccess(requestCode = EXTERNAL_STORAGE)
    private void permissionSuccess() {
    }

    @PermissionFail(requestCode = EXTERNAL_STORAGE)
    private void permissionFail() {
        // Shown when any permission in the startup batch is refused.
        Toast.makeText(mContext, "您没有允许授权，请前往手机设置权限管理允许权限!", Toast.LENGTH_LONG).show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // Forwards the result to PermissionHelper, which dispatches it to the method annotated
        // with the matching request code.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the home screen instead of finishing this activity, and returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * for jPush
     */
    private MessageReceiver mMessageReceiver;

    /**
     * Builds a toast from the pushed message and adds the extras line only when extras are
     * non-empty; any exception is swallowed.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + messge + "\n");
                    if (!StringUtils.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n");
                    }
                    ToastUtil.longToast(mContext, showMsg.toString());
                }
            } catch (Exception e) {
            }
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Registers for MESSAGE_RECEIVED_ACTION only, with priority 1000 set on the filter.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * These static room fields are read only by permissionGoOnlineSuccess and must be filled in
     * before permission is requested with ONLINE_PERMISSION_CODE.
     */
    public static int roomId;

    public static int teacherId;
    public static String roomName = "";
    public static String roomTitle = "";
    public static String roomUuid = "";
    public static String roomToken = "";
    public static int purchasedNum;
    public static boolean isJoin;

    /**
     * 权限授权直播以及录播
     */
    @PermissionSuccess(requestCode = ONLINE_PERMISSION_CODE)
    public void permissionGoOnlineSuccess() {
        // 设置默认配置
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        // Writes profile index 5 to the default preferences before the live room opens.
        editor.putInt("pref_profile_index", 5);
        editor.apply();
        Intent intent = new Intent(mContext, SecretLiveRoomActivity.class);
        // Role 1 when the current user is the room's teacher, otherwise role 2.
        intent.putExtra("C_Role", teacherId == App.userId ? 1 : 2);
        intent.putExtra("ecHANEL", roomName);
        intent.putExtra("ecHANEL_TITLE", roomTitle);
        intent.putExtra("ecHANEL_ID", roomId);
        intent.putExtra("ecTEACHER_ID", teacherId);
        intent.putExtra("ecUUID", roomUuid);
        intent.putExtra("ecROOM_TOKEN", roomToken);
        // The room type is always 1 on this path.
        intent.putExtra("ecROOM_TYPE", 1);
        intent.putExtra("ecROOM_PUR_NUM", purchasedNum);
        intent.putExtra("ecROOM_IS_JOIN", isJoin);
        startActivity(intent);
    }

    /**
     * 权限被拒绝直播以及录播
     */
    @PermissionFail(requestCode = ONLINE_PERMISSION_CODE)
    public void permissionGoOnlineFail() {
        // Shown when the permissions needed for the live room are refused; the room does not open.
        Toast.makeText(mContext, "需要您允许一些权限才能开启课堂，请前往设置权限管理打开权限", Toast.LENGTH_LONG).show();
    }

}
