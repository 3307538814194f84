/*
 * Shows and edits the signed-in student's settings: avatar, nickname, sex, area, introduction,
 * grade, real-name authentication state and cache size, plus logout. initData fetches the student
 * record and the auth state and fills the views. Each edit either opens another activity or sends
 * an update request, and on success posts a ReloadStudentEvent that this activity itself receives,
 * so the screen reloads from the server. An avatar change runs through a permission request, the
 * image picker result, a background compress-and-upload task and then updateAvatar. Cache clearing
 * runs on a worker thread and reports back through a Handler message.
 */
package com.telnerel.network.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.dialog.AlertDialog;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.baselibrary.permission.PermissionFail;
import com.telnerel.baselibrary.permission.PermissionHelper;
import com.telnerel.baselibrary.permission.PermissionSuccess;
import com.telnerel.framelibrary.BaseBarActivity;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.dialog.SelectDialog;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.image.entity.ImageEntity;
import com.telnerel.framelibrary.recyclerview.LinearLayoutItemDecoration;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.service.UploadService;
import com.telnerel.framelibrary.util.JSONUtils;
import com.telnerel.framelibrary.util.SPUtils;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadStudentEvent;
import com.telnerel.network.model.AuthStatusModel;
import com.telnerel.network.model.CategoryModel;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.Students;
import com.telnerel.network.service.HomeService;
import com.telnerel.network.service.StudentsService;
import com.telnerel.network.service.UserService;
import com.telnerel.network.utils.CacheDataManager;
import com.telnerel.network.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;

public class SettingActivity extends BaseBarActivity {

    @ViewById(R.id.account_setting_head)
    private ImageView mAccountSettingHead;
    @ViewById(R.id.settings_nickname)
    private TextView mSettingsNickname;
    @ViewById(R.id.settings_sex)
    private TextView mSettingsSex;
    @ViewById(R.id.settings_area)
    private TextView mSettingsArea;
    @ViewById(R.id.settings_introduce)
    private TextView mSettingsIntroduce;
    @ViewById(R.id.settings_cache)
    private TextView mSettingsCache;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.settings_grade_tv)
    private TextView mSettingsGradeTv;
    @ViewById(R.id.settings_auth_rl)
    private RelativeLayout mSettingsAuthRl;
    @ViewById(R.id.settings_auth)
    private TextView mSettingsAuth;

    private SelectDialog mSelectDialog;
    /**
     * Request code passed to the image picker and matched again in onActivityResult.
     */
    private static final int IMAGE_SELECT_CODE = 500;
    private static final int IMAGE_SELECT_PERMISSION_CODE = 314;

    private GlideHelper mGlideHelper;
    /**
     * Image currently shown or just picked. Its time field decides in SubmitHeadPicTask whether to
     * upload a file (positive) or reuse the path as the URL (0, as set in initData for a server
     * avatar).
     */
    private ImageEntity mHeadPic;
    /**
     * Avatar URL from the most recent server load.
     */
    private String headPic;
    private Activity mActivity;
    /**
     * Latest student record. It stays null until the first successful load, so the nickname and
     * introduction clicks return early before then.
     */
    private Students.DataBean student;
    //添加设置年级相关
    private List<CategoryModel.DataBean.GradesBean> mList;
    /**
     * A new adapter is built each time the grade dialog opens, and it reads mList directly.
     */
    private CategoryAdapter mAdapter;
    /**
     * Id of the selected grade. It is seeded from the student's type in initData and changed by
     * item clicks. The confirm button refuses to submit while it is 0.
     */
    private int typeId = 0;
    private String typeName = "";

    /**
     * Opens settings only when App.USER_INFO is set; otherwise it sends the user to phone login.
     */
    public static void show(Context context) {
        if (App.USER_INFO != null) {
            ToActivityUtil.toNextActivity(context, SettingActivity.class);
        } else {
            PhoneLoginActivity.show(context);
        }
    }

    @Override
    public void createView() {
        // The guard avoids registering twice; onDestroy unregisters with the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_setting);
        mActivity = this;
        mGlideHelper = new GlideHelper();
        mList = new ArrayList<>();
        // Assigns the inherited refresh-layout field from this layout.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.setting_swipe_refresh_layout);
    }

    @Override
    public void initView() {

    }

    @Override
    protected void initHeader() {
        mTextTitle.setText("设置中心");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread because the reload touches views. Events this activity posts
     * after its own successful edits also arrive here and reload the whole screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadStudentEvent event) {
        requestDataRefresh();
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        // Refresh is switched on and straight back off, because initData only starts asynchronous
        // requests and returns before they answer.
        setRefresh(true);
        initData();
        setRefresh(false);
    }

    @Override
    public void initData() {

        // Requires App.USER_INFO to be non-null. This request and the auth request below run
        // independently, so either may answer first.
        StudentsService.me.getStudentById(mActivity, App.USER_INFO.getData().getId()).execute(new HttpCallBack<Students>() {
            @Override
            public void onSuccess(Students t) {

                // Replaces the global user info with the fresh copy and sets login type 1.
                App.USER_INFO = t;
                App.LOGIN_TYPE = 1;
                student = t.getData();
                mSettingsNickname.setText(student.getWeixinName());
                // Sex code 1 shows the first label and 2 the second; any other value shows the
                // unset label. These are the same codes that settingsSexLayoutClick sends as
                // position + 1.
                mSettingsSex.setText(student.getSex() == 1 ? "男" : (student.getSex() == 2 ? "女" : "未设置"));
                // Location is stored comma-separated and shown space-separated; for example "A,B"
                // is displayed as "A B".
                mSettingsArea.setText(student.getLocation().replaceAll(",", " "));
                mSettingsIntroduce.setText(student.getIntroduce());
                headPic = student.getAvatar();
                try {
                    // Computing the cache size may throw; on failure the old text stays.
                    mSettingsCache.setText(CacheDataManager.getTotalCacheSize(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (StringUtils.isBlank(headPic)) {
                    mGlideHelper.initCircleImage(mContext, R.mipmap.default_avatar, mAccountSettingHead);
                } else {
                    // A time of 0L marks the avatar as already on the server, so SubmitHeadPicTask
                    // would use its path directly as the URL.
                    mHeadPic = new ImageEntity("headPic", headPic, 0L);
                    mGlideHelper.initCircleImage(mContext, headPic, mAccountSettingHead);
                }

                // Seeding typeId lets the grade dialog highlight the current grade and lets
                // confirm resubmit it without a new click.
                typeId = student.getStudentType();
                typeName = student.getTypeName();
                mSettingsGradeTv.setText(typeName);
            }

            @Override
            public void onError(Exception e) {

            }
        });

        // This request is keyed by App.userId, while the one above uses the id inside
        // App.USER_INFO.
        StudentsService.me.stuIsAuth(mActivity, App.userId).execute(new HttpCallBack<AuthStatusModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(AuthStatusModel model) {
                AuthStatusModel.DataBean data = model.getData();
                // With no data, the row shows the not-submitted label and stays clickable. Status
                // 2 (rejected) also keeps the row enabled so the user can resubmit. Status 0,
                // status 1 and any unknown value disable the row, with unknown values labelled the
                // same as 0.
                if (model.getCode() == 200) {
                    if (data == null) {
                        mSettingsAuth.setText("未提交");
                        mSettingsAuthRl.setEnabled(true);
                    }else {
                        int state = data.getStatus();
                        if (state == 0) {
                            mSettingsAuth.setText("审核中");
                            mSettingsAuthRl.setEnabled(false);
                        } else if (state == 1) {
                            mSettingsAuth.setText("已认证");
                            mSettingsAuthRl.setEnabled(false);
                        } else if (state == 2) {
                            mSettingsAuth.setText("认证不通过");
                            mSettingsAuthRl.setEnabled(true);
                        } else {
                            mSettingsAuth.setText("审核中");
                            mSettingsAuthRl.setEnabled(false);
                        }
                    }
                } else {
                    ToastUtil.longToast(mContext, model.getMsg());
                }
            }
        });
    }

    @OnClick(R.id.account_setting_ll)
    private void changeHeadClick() {
        selectImage();
    }

    @OnClick(R.id.settings_clear_cache_rl)
    private void settingsClearCacheClick() {
        // Shows the waiting indicator, which the handler cancels when the worker sends message 0.
        WaitingUtils.init(mActivity);
        new Thread(new ClearCacheRunnable()).start();

    }

    @OnClick(R.id.settings_grade_rl)
    private void settingsGradeRlClick() {

        // The shared list is emptied before the fetch so that reopening the dialog does not append
        // the grades a second time.
        mList.clear();
        HomeService.me.getCategory(mActivity).execute(new HttpCallBack<CategoryModel>() {
            @Override
            public void onSuccess(CategoryModel t) {
                if (t.getCode() == 200) {
                    // Adds the grades to whichever adapter mAdapter holds when the reply runs. The
                    // lines below replace it with a new adapter built on mList, so the grades land
                    // in mList, which the item click listener indexes by position.
                    mAdapter.addData(t.getData().getGrades());
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });

        // Builds a full-screen dialog from the grade-selection layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.layout.dialog_set_student_type);
        builder.fullHeight();
        builder.fullWidth();

        final AlertDialog dialog = builder.show();
        RecyclerView mRecyclerView = (RecyclerView) dialog.findViewById(R.id.dialog_set_recycler_view);
        // Grades are laid out in two vertical columns.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.addItemDecoration(new LinearLayoutItemDecoration(mActivity, 1, R.drawable.white_height_divider));
        mRecyclerView.addItemDecoration(new LinearLayoutItemDecoration(mActivity, 1, R.drawable.white_height_divider));
        mRecyclerView.addItemDecoration(new LinearLayoutItemDecoration(mActivity, 0, R.drawable.white_height_divider));

        mRecyclerView.setAdapter(mAdapter = new CategoryAdapter());

        dialog.findViewById(R.id.dialog_set_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.dialog_set_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // typeId is 0 only if the loaded student type was 0 and no grade has been clicked
                // since.
                if (typeId == 0) {
                    ToastUtil.longToast(mActivity, "请先选择年级段！");
                    return;
                }
                UserService.me.setStudentType(mActivity, typeId, App.userId).execute(new HttpCallBack<CommonRet>() {
                    @Override
                    public void onSuccess(CommonRet t) {
                        if (t.getCode() == 200) {
                            // The label is updated locally first; the posted event then reloads
                            // everything from the server.
                            mSettingsGradeTv.setText(typeName);
                            ToastUtil.longToast(mContext, "设置成功！");
                            EventBus.getDefault().post(new ReloadStudentEvent());
                        } else
                            ToastUtil.longToast(mContext, "设置失败，请稍后再试！");
                        // The dialog closes on any server reply. On a network error it stays open
                        // so the user can try again.
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Exception e) {
                        ToastUtil.longToast(mContext, "设置失败，请稍后再试！");
                    }
                });
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The choice is only stored locally until confirm. notifyDataSetChanged reruns
                // convert so the highlight moves to the tapped item.
                typeId = mList.get(position).getId();
                typeName = mList.get(position).getName();
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    @OnClick(R.id.settings_nickname_ll)
    private void settingsNicknameLayoutClick() {
        if (student == null) return;
        // Passes the editor a title label, the server field name and the current value.
        ChangeDataActivity.show(mContext, "昵称", "weixin_name", student.getWeixinName());
    }

    @OnClick(R.id.settings_sex_ll)
    private void settingsSexLayoutClick() {
        // List positions 0 and 1 become sex codes 1 and 2 in the request below.
        final ArrayList<String> list = new ArrayList<String>();
        list.add("男");
        list.add("女");
        mSelectDialog =
                new SelectDialog.Builder(mActivity).setOnItemListener(new SelectDialog.DialogOnItemClickListener() {

                    @Override
                    public void onItemClick(Button btn, final int position) {
                        // The label changes before the server answers. If the request fails, the
                        // label keeps the new value until the next reload.
                        mSettingsSex.setText(list.get(position));
                        WaitingUtils.init(mActivity);
                        UserService.me.setStudentData(mActivity, App.userId, "sex", String.valueOf(position + 1)).execute(new HttpCallBack<CommonRet>() {
                            @Override
                            public void onSuccess(CommonRet t) {
                                WaitingUtils.cancel();
                                if (t.getCode() == 200) {
                                    EventBus.getDefault().post(new ReloadStudentEvent());
                                } else {
                                    ToastUtil.longToast(mContext, t.getMsg());
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                WaitingUtils.cancel();
                                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // The dialog closes right away without waiting for the reply.
                        mSelectDialog.cancel();
                    }
                }).build();
        mSelectDialog.setDataList(list);
        mSelectDialog.show();
    }

    @OnClick(R.id.settings_area_ll)
    private void settingsAreaLayoutClick() {
        ChooseAreaActivity.show(mContext, 0, 1);
    }

    @OnClick(R.id.settings_introduce_ll)
    private void settingsIntroduceLayoutClick() {
        if (student == null) return;
        ChangeDataActivity.show(mContext, "简介", "introduce", student.getIntroduce());
    }

    @OnClick(R.id.login_out_bt)
    private void loginOutClick() {

        // Switches the main screen's tab back to home; this needs MainActivity.radioGroup to be
        // non-null.
        MainActivity.radioGroup.check(R.id.home_rb);
        if (App.LOGIN_TYPE == 1) {
            // The push alias is read from preferences under App.jPushSPName with a default of 0,
            // parsed as an int and removed from the push service.
            int alias = Integer.parseInt(SPUtils.get(mContext, App.jPushSPName, 0).toString());
            JPushInterface.deleteAlias(mContext, alias);
        }

        // Clears the global session and every stored login key, then closes this screen.
        App.userId = 0;
        App.USER_INFO = null;
        App.TEACHERS_INFO = null;
        App.LOGIN_TYPE = 1;
        SPUtils.remove(mContext, "TelneRel_Login_Phone");
        SPUtils.remove(mContext, "TelneRel_Login_Pwd");
        SPUtils.remove(mContext, "TelneRel_Studemt_Info");
        SPUtils.remove(mContext, "TelneRel_Login_Type");
        SPUtils.remove(mContext, "TelneRel_Login_OpenId");
        SPUtils.remove(mContext, App.jPushSPName);
        finish();
    }

    @OnClick(R.id.settings_auth_rl)
    private void settingsAuthRlClick() {
        RealNameAuthActivity.show(mContext);
    }


    /**
     * 选择图片
     */
    public void selectImage() {
        // The result arrives in onRequestPermissionsResult. PermissionHelper then calls the
        // annotated method whose requestCode matches.
        PermissionHelper.with(this)
                .requestCode(IMAGE_SELECT_PERMISSION_CODE)
                .permissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request();
    }

    @PermissionSuccess(requestCode = IMAGE_SELECT_PERMISSION_CODE)
    private void permissionSuccess() {
        // Opens the picker in single-image mode; its result comes back with IMAGE_SELECT_CODE.
        UIHelper.showImageSelectOnlyOne(mActivity, true, IMAGE_SELECT_CODE, false);
    }

    @PermissionFail(requestCode = IMAGE_SELECT_PERMISSION_CODE)
    private void permissionFail() {
        Toast.makeText(this, getString(R.string.permissionFailGetImage), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here is what makes the annotated success and fail handlers run.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns a list of ImageEntity under EXTRA_RESULT, and only the first entry is
        // used. The preview is shown at once while the upload runs in the background.
        if (resultCode == RESULT_OK && requestCode == IMAGE_SELECT_CODE) {
            List<ImageEntity> mList = (List<ImageEntity>) data.getSerializableExtra("EXTRA_RESULT");
            mHeadPic = mList.get(0);
            mGlideHelper.initCircleImageSelect(mContext, mHeadPic.getPath(), mAccountSettingHead);
            WaitingUtils.init(mActivity);
            new SubmitHeadPicTask().execute();
        }
    }


    /**
     * 更新头像
     */
    public void updateAvatar(String url) {

        // Saves the uploaded URL as the avatar of the student id held in App.USER_INFO.
        StudentsService.me.updateAvatar(mActivity, App.USER_INFO.getData().getId(), url).execute(
                new HttpCallBack<CommonRet>() {

                    @Override
                    public void onSuccess(CommonRet t) {

                        // Closes the waiting indicator opened in onActivityResult, which
                        // SubmitHeadPicTask leaves open on success.
                        WaitingUtils.cancel();
                        if (t.getCode() == 200) {
                            Toast.makeText(mContext, "头像修改成功!", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new ReloadStudentEvent());
                        } else {
                            Toast.makeText(mContext, "头像修改失败!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                        WaitingUtils.cancel();
                        Toast.makeText(mContext, "网络错误，请稍后再试!", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 提交头像
     */
    private class SubmitHeadPicTask extends AsyncTask<String, Void, String> {

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
         * write visible to the main thread.
         */
        String headPicUrl;

        @Override
        protected String doInBackground(String... params) {
            // A positive time means a locally picked file. It is compressed with Luban into the
            // upload directory and uploaded; the returned URL is kept only when the reply code is
            // 200, and the compressed file is then deleted.
            if (mHeadPic.getTime() > 0) {
                try {
                    File file = Luban.with(mContext).setTargetDir(UploadService.me.getPath()).load(mHeadPic.getPath()).get(mHeadPic.getPath());
                    String str = UploadService.me.upImgFileByGet(file, "Avatar");
                    if (JSONUtils.getInt(str, "code", 0) == 200) {
                        file.delete();
                        headPicUrl = JSONUtils.getString(str, "data", "");
                    }
                } catch (final IOException e) {
                    // Toast 只能在主线程显示
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity, "上传错误：" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                // Otherwise the path is already a server URL and is reused as it is.
                headPicUrl = mHeadPic.getPath();
            }
            // A null return signals success; only a blank URL produces the error marker.
            if (StringUtils.isBlank(headPicUrl)) return "ERROR_HEAD_PIC";
            return null;
        }

        @Override
        protected void onPostExecute(String error) {

            // The indicator is cancelled here only on error. On success, updateAvatar cancels it
            // when its own request finishes.
            if (!StringUtils.isBlank(error)) {
                WaitingUtils.cancel();
            }
            if (StringUtils.isEquals("ERROR_HEAD_PIC", error)) {
                Toast.makeText(mContext, "头像图片上传错误!", Toast.LENGTH_SHORT).show();
            } else {
                // Reached with a null error and a non-blank URL, which is then saved to the
                // profile.
                updateAvatar(headPicUrl);
            }
            super.onPostExecute(error);
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views. Message 0 comes from ClearCacheRunnable.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0: {

                    WaitingUtils.cancel();
                    Toast.makeText(mActivity, "清理完成", Toast.LENGTH_SHORT).show();
                    try {
                        // Recomputes the cache size after clearing so the label shows what is
                        // left.
                        mSettingsCache.setText(CacheDataManager.getTotalCacheSize(mActivity));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on a plain worker thread, so it only clears files and signals the handler.
     */
    class ClearCacheRunnable implements Runnable {

        @Override
        public void run() {

            try {

                CacheDataManager.clearAllCache(mActivity);
                // A fixed 3-second pause keeps the waiting indicator visible before the completion
                // message is posted.
                Thread.sleep(3000L);
                // 发出一个消息给主线程
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
            }
        }
    }

    //适配器
    private class CategoryAdapter extends BaseQuickAdapter<CategoryModel.DataBean.GradesBean, BaseViewHolder> {

        public CategoryAdapter() {
            // Uses mList itself as its data, so the list and the adapter hold the same items.
            super(R.layout.item_category_type, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, CategoryModel.DataBean.GradesBean item) {
            helper.setText(R.id.select_category, item.getName());
            // The item whose id equals typeId is drawn with the highlighted colours; all the
            // others use the plain style.
            if (item.getId() == typeId) {
                helper.setTextColor(R.id.select_category, getResources().getColor(R.color.white));
                helper.setBackgroundRes(R.id.select_category, R.drawable.orange_btn_radio_bg);
            } else {
                helper.setTextColor(R.id.select_category, getResources().getColor(R.color.text_block));
                helper.setBackgroundRes(R.id.select_category, R.drawable.gray_btn_radio_bg2);
            }
        }
    }
}
