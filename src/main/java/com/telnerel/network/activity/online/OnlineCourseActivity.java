/*
 * Lists the logged-in user's secret live courses ten at a time and lets the user create, edit,
 * delete or enter one. Course pages from CoursesService go into mList, which backs
 * mBaseQuickAdapter. Pull-to-refresh, a ReloadSecretCourseEvent and a successful delete all
 * restart from page 1, while load-more advances mPage. Entering a course first copies its room
 * fields into activity fields, then requests camera, audio and storage permissions;
 * permissionSuccess later reads those fields to start SecretLiveRoomActivity. Creating a course
 * first checks real-name authentication, then may show an instructions prompt or a profile prompt
 * before opening SubOnlineCourseActivity.
 */
package com.telnerel.network.activity.online;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.baselibrary.permission.PermissionFail;
import com.telnerel.baselibrary.permission.PermissionHelper;
import com.telnerel.baselibrary.permission.PermissionSuccess;
import com.telnerel.framelibrary.BaseBarActivity;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.dialog.SelectDialog;
import com.telnerel.framelibrary.dialog.TalkDialog;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.recyclerview.LinearLayoutItemDecoration;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.util.SPUtils;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.RealNameAuthActivity;
import com.telnerel.network.activity.SettingActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadSecretCourseEvent;
import com.telnerel.network.model.AuthStatusModel;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.SecretCourseModel;
import com.telnerel.network.service.CoursesService;
import com.telnerel.network.service.OnlineCoursesService;
import com.telnerel.network.service.StudentsService;
import com.telnerel.network.utils.Des;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 保密直播课堂
 *
 */

public class OnlineCourseActivity extends BaseBarActivity implements View.OnClickListener {

    @ViewById(R.id.secret_course_recycler_view)
    private RecyclerView mRecyclerView;
    private mBaseQuickAdapter mAdapter;
    /**
     * Backing list for mAdapter, which is constructed on it, so clearing or appending to it
     * changes what the adapter shows. The positions passed to the click listeners index into it.
     */
    private List<SecretCourseModel.DataBean.ListBean> mList;
    /**
     * Page to request next, starting at 1. It steps back by one when a later page fails, so the
     * same page is retried. Example: load-more moves 2 to 3, the request fails, it returns to 2,
     * and the next load-more asks for 3 again.
     */
    private int mPage = 1;
    private GlideHelper mGlideHelper;
    private Activity mActivity;
    /**
     * Room details of the last course chosen for entry. They are written just before the
     * permission request and read by permissionSuccess after the grant, so they must be set first.
     */
    private String roomName = "";
    private String roomTitle = "";
    private int roomId = 0;
    private String roomUuid = "";
    private String roomToken = "";
    private int teacherId = 0;
    /**
     * Updated only when the user data reports isIsOneself; otherwise it keeps the value from an
     * earlier selection, which starts at 0.
     */
    private int purchasedNum = 0;
    //标题
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    //使用说明
    @ViewById(R.id.textRight)
    private TextView mTextRight;
    /**
     * Preference key whose default 0 means the create flow still offers the instructions prompt.
     * It becomes 1 only after the user chooses to view the instructions.
     */
    private final String isOpen = "is_open_online_course";
    /**
     * Request code that ties request() and onRequestPermissionsResult to the PermissionSuccess and
     * PermissionFail handlers below.
     */
    private static final int PERMISSION_CODE = 515;
    /**
     * Kept in a field so the item listener inside the dialog can cancel the dialog that owns it.
     */
    private SelectDialog mSelectDialog;

    /**
     * Entry point: opens this screen when App.USER_INFO is set, otherwise sends the user to phone
     * login. The click handlers later read App.USER_INFO data.
     */
    public static void show(Context context) {
        if (App.USER_INFO != null) {
            ToActivityUtil.toNextActivity(context, OnlineCourseActivity.class);
        } else {
            PhoneLoginActivity.show(context);
        }
    }

    @Override
    public void createView() {
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_online_course);
        // mSwipeRefreshLayout belongs to the base class, and setContentView must run first so
        // findViewById can find it.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.secret_course_swipe_refresh_layout);
        mActivity = this;
        // mList must exist before the adapter is constructed; otherwise the adapter would use a
        // list of its own and mList would be detached from it.
        mList = new ArrayList<>();
        mGlideHelper = new GlideHelper();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the destroyed activity no longer receives ReloadSecretCourseEvent.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * Delivered on the main thread, so requestDataRefresh can update the views directly. Any
     * poster of ReloadSecretCourseEvent reloads this list from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadSecretCourseEvent event) {
        requestDataRefresh();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("我要开课");
        mTextRight.setText("使用说明");
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        setRefresh(true);
        // Resets paging so the response comes back as the first page, which clears mList before
        // appending.
        mPage = 1;
        initCourseData();
        setRefresh(false);
    }

    @Override
    public void initView() {
        // One span in vertical orientation gives a single-column list.
        StaggeredGridLayoutManager ms = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(ms);
        mRecyclerView.addItemDecoration(new LinearLayoutItemDecoration(mActivity, 1, R.drawable.gray_height_divider));
        mRecyclerView.setAdapter(mAdapter = new mBaseQuickAdapter());
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Keeps the header visible while the empty view is shown.
        mAdapter.setHeaderAndEmpty(true);
        // Inflated with the RecyclerView as parent but not attached, so its layout params fit; the
        // adapter then adds it as the header.
        View header_view = LayoutInflater.from(mActivity).inflate(R.layout.secret_course_header, mRecyclerView, false);
        mAdapter.addHeaderView(header_view);
        header_view.findViewById(R.id.secret_course_be_teacher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The become-teacher and create buttons both route to this activity's onClick.
        header_view.findViewById(R.id.secret_course_be_teacher).setOnClickListener(this);
        header_view.findViewById(R.id.secret_course_create).setOnClickListener(this);
        //加载更多
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advances before the request; the failure paths in initCourseData step it back.
                mPage++;
                initCourseData();
            }
        }, mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only a course that has started and not ended can be entered, the same rule the
                // go-start button applies.
                if (!mList.get(position).isIsStart()) {
                    ToastUtil.longToast(mContext, "课程未开始！");
                } else if (mList.get(position).isIsEnd()) {
                    ToastUtil.longToast(mContext, "课程已结束！");
                } else {
                    SecretCourseModel.DataBean.ListBean courseModel = mList.get(position);
                    roomName = courseModel.getRoomName();
                    roomTitle = courseModel.getTitle();
                    roomId = courseModel.getId();
                    roomUuid = courseModel.getWhiteRoomUuid();
                    roomToken = courseModel.getWhiteRoomToken();
                    teacherId = courseModel.getStudentId();
                    if (App.USER_INFO.getData().isIsOneself()) {
                        // 课程报名人数
                        purchasedNum = courseModel.getPurchasedNum();
                    }
                    // Grant results come back through onRequestPermissionsResult to
                    // permissionSuccess or permissionFail, which use the room fields set above.
                    PermissionHelper.with(mActivity)
                            .requestCode(PERMISSION_CODE)
                            .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .request();
                }
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.item_course_img:
                        List<String> imgUrlList = new ArrayList<>();
                        SecretCourseModel.DataBean.ListBean listBean = mList.get(position);
                        // Opens the gallery only when the course has a picture, as a one-image
                        // list starting at index 0.
                        if (!StringUtils.isBlank(listBean.getPicture())) {
                            imgUrlList.add(listBean.getPicture());
                            UIHelper.showImageGalleryByString(mActivity, imgUrlList, 0);
                        }
                        break;
                    case R.id.item_course_editer:

                        // Edit and delete are offered only while nobody has signed up. For
                        // example, purchasedNum 3 produces only the toast.
                        if (mList.get(position).getPurchasedNum() == 0) {
                            final ArrayList<String> courses = new ArrayList<>();
                            courses.add("编辑");
                            courses.add("删除");
                            mSelectDialog = new SelectDialog.Builder(mActivity)
                                    .setOnItemListener(new SelectDialog.DialogOnItemClickListener() {
                                        @Override
                                        public void onItemClick(Button btn, int position1) {
                                            // Index 0 is the first entry (edit) and 1 the second
                                            // (delete). The outer position is final, so this later
                                            // callback still refers to the tapped row.
                                            if (position1 == 0) {
                                                SubOnlineCourseActivity.show(mContext, mList.get(position).getId());
                                            } else if (position1 == 1) {
                                                // On success delCourse reloads the list from page 1.
                                                delCourse(mList.get(position).getId());
                                            }
                                            mSelectDialog.cancel();
                                        }
                                    }).build();
                            mSelectDialog.setDataList(courses);
                            mSelectDialog.show();
                        } else {
                            ToastUtil.longToast(mContext, "已有人报名课程了，无法编辑哦！");
                        }
                        break;
                    case R.id.item_course_go_start:
                        SecretCourseModel.DataBean.ListBean courseModel = mList.get(position);
                        // Started and not ended enters the room; neither started nor ended shows
                        // the not-started toast; started and ended shows the ended toast. Any
                        // other combination does nothing.
                        if (courseModel.isIsStart() && !courseModel.isIsEnd()) {
                            roomName = courseModel.getRoomName();
                            roomTitle = courseModel.getTitle();
                            roomId = courseModel.getId();
                            roomUuid = courseModel.getWhiteRoomUuid();
                            roomToken = courseModel.getWhiteRoomToken();
                            teacherId = courseModel.getStudentId();
                            if (App.USER_INFO.getData().isIsOneself()) {
                                // 课程报名人数
                                purchasedNum = courseModel.getPurchasedNum();
                            }
                            PermissionHelper.with(mActivity)
                                    .requestCode(PERMISSION_CODE)
                                    .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .request();

                        } else if (!courseModel.isIsStart() && !courseModel.isIsEnd()) {
                            ToastUtil.longToast(mContext, "课程未开始！");
                        } else if (courseModel.isIsStart() && courseModel.isIsEnd()) {
                            ToastUtil.longToast(mContext, "课程已结束！");
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        initCourseData();
    }

    public void initCourseData() {
        // Requests page mPage with a page size of 10 for App.userId; the callbacks merge the
        // result into mList.
        CoursesService.me.secretCourse(mActivity, App.userId, mPage, 10)
                .execute(new HttpCallBack<SecretCourseModel>() {
                    @Override
                    public void onError(Exception e) {
                        ToastUtil.shortToast(mContext, R.string.net_error);
                        // A failure on page 1 leaves mPage at 1 and skips loadMoreFail, since no
                        // load-more was in progress.
                        if (mPage > 1) {
                            mPage--;
                            mAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onSuccess(SecretCourseModel response) {
                        if (response.getCode() == 200) {
                            // A first page replaces the list: old rows are cleared before the new
                            // ones are appended. An empty result (totalRow 0) shows the no-course
                            // layout.
                            if (response.getData().isFirstPage()) {
                                mList.clear();
                                mAdapter.notifyDataSetChanged();
                                setRefresh(false);
                                if (response.getData().getTotalRow() == 0) {
                                    mAdapter.setEmptyView(R.layout.view_no_course_more);
                                }
                            }
                            // addData appends to mList, the adapter's backing list, and notifies
                            // the adapter.
                            mAdapter.addData(response.getData().getList());
                            mAdapter.loadMoreComplete();
                            // loadMoreComplete ends the current load, and loadMoreEnd then stops
                            // further load-more calls once the last page has arrived.
                            if (response.getData().isLastPage()) {
                                mAdapter.loadMoreEnd();
                            }
                        } else {
                            ToastUtil.longToast(mActivity, response.getMsg());
                            // A non-200 code on a later page rolls the page back, just as a
                            // network error does.
                            if (mPage > 1) {
                                mPage--;
                                mAdapter.loadMoreFail();
                            }
                        }

                    }
                });
    }

    /**
     * Deletes a course on the server. On code 200 it reloads from page 1 so the list drops the
     * removed row; any other code shows the server message.
     */
    public void delCourse(int courseId) {
        OnlineCoursesService.me.delSecretCourse(mActivity, courseId)
                .execute(new HttpCallBack<CommonRet>() {
                    @Override
                    public void onError(Exception e) {
                        ToastUtil.shortToast(mContext, R.string.net_error);
                    }

                    @Override
                    public void onSuccess(CommonRet response) {
                        if (response.getCode() == 200) {
                            ToastUtil.longToast(mContext, "删除成功！");
                            requestDataRefresh();
                        } else {
                            ToastUtil.longToast(mActivity, response.getMsg());
                        }
                    }
                });
    }


    /**
     * Binds each course row. It is built on mList, so the activity's edits to that list reach it
     * directly.
     */
    private class mBaseQuickAdapter extends BaseQuickAdapter<SecretCourseModel.DataBean.ListBean, BaseViewHolder> {

        public mBaseQuickAdapter() {
            super(R.layout.item_secret_course, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, SecretCourseModel.DataBean.ListBean item) {
            mGlideHelper.init(mContext, item.getPicture(), (ImageView) helper.getView(R.id.item_course_img));
            // Registers the image as a child click target so onItemChildClick receives taps on it.
            helper.addOnClickListener(R.id.item_course_img);
            helper.setText(R.id.item_course_title, item.getTitle());
            helper.setText(R.id.item_course_room_name, "房间号：" + item.getRoomName());
            // A stored password is decrypted with Des.pwdDecrypt, and a fixed literal is stripped
            // from the result before display. A blank password shows the "none" text instead.
            if (!StringUtils.isBlank(item.getPassword())) {
                helper.setText(R.id.item_course_password, "房间密码：" + Des.pwdDecrypt(item.getPassword()).replace("@$%^1ACE", ""));
            } else {
                helper.setText(R.id.item_course_password, "房间密码：无");
            }
            // Keeps the first 16 characters of each time string, so both start and end times must
            // be at least 16 characters long or substring throws.
            helper.setText(R.id.item_course_time, "开课时间：" + item.getStartTime().substring(0, 16));
            helper.setText(R.id.item_course_end_time, "结束时间：" + item.getEndTime().substring(0, 16));
            helper.setText(R.id.item_course_is_public, "是否公开：" + (item.isIsPublic() ? "是" : "否"));
            helper.setText(R.id.item_course_price, item.isIsFree() ? "免费" : item.getPrice() + "学币");
            // Rows are recycled, so the edit button is hidden first and shown again only for
            // courses that have not started.
            helper.setGone(R.id.item_course_editer, false);
            // The three state blocks are separate ifs. A course with isStart false matches only
            // the first block, whatever isEnd is.
            if (!item.isIsStart()) {
                helper.setText(R.id.item_course_status, "未开始");
                helper.setBackgroundRes(R.id.item_course_status, R.drawable.gray_left_round_bg);
                helper.setBackgroundRes(R.id.item_course_go_start, R.drawable.orange_btn_radio_bg2);
                helper.setText(R.id.item_course_go_start, "去上课");
                helper.setGone(R.id.item_course_editer, true);
                helper.addOnClickListener(R.id.item_course_editer);
            }
            if (item.isIsStart() && !item.isIsEnd()) {
                helper.setText(R.id.item_course_status, "开课中");
                helper.setBackgroundRes(R.id.item_course_status, R.drawable.orange_left_round_bg);
                helper.setBackgroundRes(R.id.item_course_go_start, R.drawable.orange_btn_radio_bg2);
                helper.setText(R.id.item_course_go_start, "去上课");
            }
            if (item.isIsStart() && item.isIsEnd()) {
                helper.setText(R.id.item_course_status, "已结束");
                helper.setBackgroundRes(R.id.item_course_status, R.drawable.gray_left_round_bg);
                helper.setBackgroundRes(R.id.item_course_go_start, R.drawable.gray_btn_radio_bg4);
                helper.setText(R.id.item_course_go_start, "已结束");
            }
            // Go-start stays clickable in every state; onItemChildClick decides what a tap does.
            helper.addOnClickListener(R.id.item_course_go_start);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.secret_course_be_teacher:
                // Opens the becomeTeacher page under BaseService.BaseUrl in a web view.
                UIHelper.showWebViewNoFresh(mActivity, BaseService.BaseUrl + "becomeTeacher");
                break;

            case R.id.secret_course_create:

                // Whether a course can be created depends on the real-name authentication status
                // fetched for App.userId.
                StudentsService.me.stuIsAuth(mActivity, App.userId)
                        .execute(new HttpCallBack<AuthStatusModel>() {
                            @Override
                            public void onError(Exception e) {
                                ToastUtil.shortToast(mContext, R.string.net_error);
                            }

                            @Override
                            public void onSuccess(AuthStatusModel response) {
                                AuthStatusModel.DataBean authStatus = response.getData();
                                if (response.getCode() == 200) {
                                    // Null data means nothing has been submitted, so the user is
                                    // sent to the authentication screen.
                                    if (authStatus == null) {
                                        ToastUtil.longToast(mContext, "未通过实名认证，请先提交！");
                                        RealNameAuthActivity.show(mContext);
                                    } else {

                                        /**
                                         *   staus	0 审核中，1审核成功，2审核失败
                                         *
                                         * */
                                        if (authStatus.getStatus() == 0) {
                                            ToastUtil.longToast(mContext, "审核中请耐心等待！");
                                        } else if (authStatus.getStatus() == 1) {

                                            //第一次进入显示，是否先查看使用说明
                                            if ((int) SPUtils.get(mContext, isOpen, 0) == 0) {

                                                final TalkDialog mDialog = new TalkDialog(mActivity, "是否查看使用说明帮你快速熟悉功能！");
                                                mDialog.showWithCancel(new TalkDialog.CallbackWithCancel() {
                                                    @Override
                                                    public void onCallback() {
                                                        mDialog.cancel();
                                                        SPUtils.put(mContext, isOpen, 1);
                                                        List<String> imgUrlList = new ArrayList<>();
                                                        imgUrlList.add(BaseService.BaseUrl + "img/helpCenter/howToUse1.png");
                                                        UIHelper.showImageGalleryByString(mActivity, imgUrlList, 0);
                                                    }

                                                    @Override
                                                    public void onCancelCallback() {
                                                        mDialog.cancel();
                                                        SubOnlineCourseActivity.show(mContext, 0);
                                                    }
                                                });
                                            } else {

                                                // Once the flag is set, a blank introduction or a
                                                // sex value of 0 brings a suggestion to go to
                                                // settings. Declining it still opens the create
                                                // screen.
                                                if (StringUtils.isBlank(App.USER_INFO.getData().getIntroduce())
                                                        || App.USER_INFO.getData().getSex() == 0) {

                                                    final TalkDialog mDialog = new TalkDialog(mActivity, "推荐完善简介和性别，课程详情展示更美观哦，是否前往设置！");
                                                    mDialog.showWithCancel(new TalkDialog.CallbackWithCancel() {
                                                        @Override
                                                        public void onCallback() {
                                                            mDialog.cancel();
                                                            SettingActivity.show(mContext);
                                                        }

                                                        @Override
                                                        public void onCancelCallback() {
                                                            mDialog.cancel();
                                                            SubOnlineCourseActivity.show(mContext, 0);
                                                        }
                                                    });
                                                } else {
                                                    SubOnlineCourseActivity.show(mContext, 0);
                                                }

                                            }

                                        } else if (authStatus.getStatus() == 2) {
                                            ToastUtil.longToast(mContext, "审核不通过，请重新提交！");
                                            RealNameAuthActivity.show(mContext);
                                        } else {
                                            // Any status other than 0, 1 or 2 is handled the same
                                            // way as pending.
                                            ToastUtil.longToast(mContext, "审核中请耐心等待！");
                                        }
                                    }
                                } else {
                                    ToastUtil.longToast(mActivity, response.getMsg());
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Shows the same guide image as the first-visit prompt without changing the isOpen flag.
     */
    @OnClick(R.id.textRight)
    private void rightClickLayoutClick() {
        List<String> imgUrlList = new ArrayList<>();
        imgUrlList.add(BaseService.BaseUrl + "img/helpCenter/howToUse1.png");
        UIHelper.showImageGalleryByString(mActivity, imgUrlList, 0);

    }

    @PermissionSuccess(requestCode = PERMISSION_CODE)
    public void permissionSuccess() {
        // Writes pref_profile_index as 5 into the default preferences before the room starts.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putInt("pref_profile_index", 5);
        editor.apply();
        // Passes the stored room fields, plus fixed C_Role and ecROOM_TYPE values of 1.
        Intent intent = new Intent(mContext, SecretLiveRoomActivity.class);
        intent.putExtra("C_Role", 1);
        intent.putExtra("ecHANEL", roomName);
        intent.putExtra("ecHANEL_TITLE", roomTitle);
        intent.putExtra("ecHANEL_ID", roomId);
        intent.putExtra("ecTEACHER_ID", teacherId);
        intent.putExtra("ecUUID", roomUuid);
        intent.putExtra("ecROOM_TOKEN", roomToken);
        intent.putExtra("ecROOM_TYPE", 1);
        intent.putExtra("ecROOM_PUR_NUM", purchasedNum);
        startActivity(intent);
    }

    @PermissionFail(requestCode = PERMISSION_CODE)
    public void permissionFail() {
        // Shown when PermissionHelper reports a failure for PERMISSION_CODE; no room is opened in
        // that case.
        Toast.makeText(mContext, "需要您允许一些权限才能开启课堂，请前往设置权限管理打开权限", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so PermissionHelper can call the annotated method that matches the
        // request code.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions);
    }
}
