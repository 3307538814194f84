/*
 * Shows the user's profile centre: a pull-to-refresh screen with avatar, nickname and phone, a
 * list of upcoming live courses, and buttons that open other screens. On creation, on each refresh
 * and on each reload event, initData sends up to three independent requests: profile, upcoming
 * courses and promoter status. Their callbacks fill the views, the list mList that backs the
 * adapter, and isPromoter. Tapping the go button of a started course copies its room details into
 * MainActivity's static fields and asks for camera, audio and storage permissions.
 */
package com.telnerel.network.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.baselibrary.permission.PermissionHelper;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.refresh.RefreshBaseFragment;
import com.telnerel.network.R;
import com.telnerel.network.activity.AboutActivity;
import com.telnerel.network.activity.InviteFriendsActivity;
import com.telnerel.network.activity.MainActivity;
import com.telnerel.network.activity.SettingActivity;
import com.telnerel.network.activity.TakePicActivity;
import com.telnerel.network.activity.mine.DraftsActivity;
import com.telnerel.network.activity.mine.MineFavSeriesActivity;
import com.telnerel.network.activity.mine.WalletActivity;
import com.telnerel.network.activity.mine.mineCourse.MineCourseActivity;
import com.telnerel.network.activity.mine.mineOrder.MineOrderActivity;
import com.telnerel.network.activity.mine.minePage.UserPageActivity;
import com.telnerel.network.activity.mine.promote.MinePromoteActivity;
import com.telnerel.network.activity.mine.promote.PromoteAdActivity;
import com.telnerel.network.activity.mine.scr.SharedCRActivity;
import com.telnerel.network.activity.mine.vcr.VirtualCRActivity;
import com.telnerel.network.activity.online.JoinSecretCourseActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadSecretCourseEvent;
import com.telnerel.network.event.ReloadStudentEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.ReadyToStartModel;
import com.telnerel.network.model.Students;
import com.telnerel.network.model.UserEvalModel;
import com.telnerel.network.service.StudentsService;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterFragment extends RefreshBaseFragment implements View.OnClickListener {

    private Activity mActivity;
    /**
     * The same list object is handed to ReadyToStartAdapter, so adapter updates change it and the
     * click handler reads row data from it by position. It must be created before initView builds
     * the adapter.
     */
    private List<ReadyToStartModel.DataBean.ListBean> mList;
    private ReadyToStartAdapter mAdapter;
    private GlideHelper mGlideHelper;
    /**
     * Set only by a successful profile response with code 200; until then it stays null.
     */
    private Students.DataBean user;
    /**
     * Kept as the string from the server and compared with "true", so any other value, or no
     * response yet, counts as not a promoter.
     */
    private String isPromoter = "false"; // 判断是否是分销员


    /**
     * Builds the fragment with its tab position stored in the arguments bundle under the key
     * "position".
     */
    public static UserCenterFragment newInstance(int position) {

        UserCenterFragment fragment = new UserCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createView can run more than once for the same fragment, and EventBus rejects a second
        // registration of the same subscriber, so registration is guarded. onDestroy removes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.user_center_swipe_refresh_layout);

        // The two AutoSize density conversions run in order: first by a 640 design height, then by
        // a 360 design width. Their order decides which one is applied last.
        AutoSize.autoConvertDensityBaseOnHeight(getActivity(), 640);
        AutoSize.autoConvertDensityBaseOnWidth(getActivity(), 360);
        return view;
    }

    @Override
    public void activityCreated() {
        // The order matters: mList must exist before initView passes it to the adapter, and
        // initView must run before initData, whose course callback uses mAdapter.
        mActivity = getActivity();
        mGlideHelper = new GlideHelper();
        mList = new ArrayList<>();
        setRefresh(true);

        initView();
        initData();
    }


    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        // Shows the spinner again before reloading. Only the profile request, or the userId 0
        // branch, turns it off.
        setRefresh(true);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread, so a reload event can touch views through requestDataRefresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadSecretCourseEvent event) {
        requestDataRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadStudentEvent event) {

        requestDataRefresh();
    }


    @Override
    public void initHeader() {

    }


    /**
     * With a non-zero App.userId, three requests start together and finish in any order; none
     * waits for another. With userId 0, no request is sent and the header is reset to the default
     * avatar and empty text.
     */
    public void initData() {

        // 获取个人信息
        if (App.userId != 0) {

            StudentsService.me.getStudentById(mActivity, App.userId).execute(new HttpCallBack<Students>() {
                @Override
                public void onError(Exception e) {
                    ToastUtil.shortToast(mContext, R.string.net_error);
                    setRefresh(false);
                }

                @Override
                public void onSuccess(Students students) {
                    // Only code 200 updates the header and the shared App.USER_INFO and
                    // App.LOGIN_TYPE. Other codes show the server message instead. Either way the
                    // spinner stops.
                    if (students.getCode() == 200) {
                        user = students.getData();

                        App.USER_INFO = students;
                        App.LOGIN_TYPE = 1;

                        mGlideHelper.init(mContext, students.getData().getAvatar(), mUserCenAvatar);
                        mUserCenNickName.setText(user.getWeixinName());
                        mUserCenPhone.setText(user.getMobile());

                    } else {
                        ToastUtil.longToast(mContext, students.getMsg());
                    }

                    setRefresh(false);
                }
            });

            // 获取即将开始的直播课程
            UserV2Service.me.readyToStart(mActivity, App.userId).execute(new HttpCallBack<ReadyToStartModel>() {
                @Override
                public void onError(Exception e) {
                    ToastUtil.shortToast(mContext, R.string.net_error);
                }

                @Override
                public void onSuccess(ReadyToStartModel readyToStartModel) {
                    if (readyToStartModel.getCode() == 200) {
                        // Clearing the shared list and notifying first empties the rows, so
                        // addData replaces the old courses instead of adding to them. For example,
                        // 3 old rows and 2 new ones end as 2 rows.
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        mAdapter.addData(readyToStartModel.getData().getList());

                        // The whole live notice block is hidden when the server returns an empty
                        // list, so no empty header is left on screen.
                        if (readyToStartModel.getData().getList().size() == 0) {
                            mUserCenLiveNotice.setVisibility(View.GONE);
                        } else {
                            mUserCenLiveNotice.setVisibility(View.VISIBLE);
                        }

                    } else {
                        ToastUtil.longToast(mContext, readyToStartModel.getMsg());
                    }

                }
            });

            // 判断是否是分销员
            UserV2Service.me.isPromoter(mActivity, App.userId).execute(new HttpCallBack<CommonRet>() {
                @Override
                public void onError(Exception e) {
                    ToastUtil.shortToast(mContext, R.string.net_error);
                }

                @Override
                public void onSuccess(CommonRet commonRet) {
                    if (commonRet.getCode() == 200) {
                        // Until this response arrives, the promote button keeps using the previous
                        // value, which starts as "false".
                        isPromoter = commonRet.getData();

                    } else {
                        ToastUtil.longToast(mContext, commonRet.getMsg());
                    }

                }
            });
        } else {
            mGlideHelper.init(mContext, R.mipmap.default_avatar, mUserCenAvatar);
            mUserCenNickName.setText("");
            mUserCenPhone.setText("");
            setRefresh(false);
        }
    }

    @ViewById(R.id.user_cen_avatar)
    private RoundedImageView mUserCenAvatar;  // 用户头像

    @ViewById(R.id.user_cen_nick_name)
    private TextView mUserCenNickName;  // 用户昵称

    @ViewById(R.id.user_cen_phone)
    private TextView mUserCenPhone; // 用户电话

    @ViewById(R.id.user_cen_user_lay)
    private RelativeLayout mUserCenUserLay; //点击进入个人主页

    @OnClick(R.id.user_cen_user_lay)
    private void userCenUserLayClick() {
        // Disabled while the request runs so repeated taps cannot start several requests or open
        // several pages. Both callbacks enable it again.
        mUserCenUserLay.setEnabled(false);
        //获取个人主页信息
        UserV2Service.me.userEvaluate(mActivity, App.userId, 1, 1).execute(new HttpCallBack<UserEvalModel>() {

            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                mUserCenUserLay.setEnabled(true);
            }

            @Override
            public void onSuccess(UserEvalModel userEvalModel) {

                //跳转个人首页
                if (userEvalModel.getData() != null) {
                    // Passes the total row count from the first page of evaluations (page 1, size
                    // 1). When data is null, nothing opens and only the layout is enabled again.
                    UserPageActivity.show(mContext, App.userId, userEvalModel.getData().getTotalRow());
                }
                mUserCenUserLay.setEnabled(true);
            }

        });
    }

    @OnClick(R.id.user_cen_more)
    private void userCenMoreClick() {
        SettingActivity.show(mContext);
    }

    @OnClick(R.id.user_cen_create_course)
    private void userCenCreateClick() {
        DraftsActivity.show(mContext);
    }

    @OnClick(R.id.user_cen_mine_course)
    private void userCenMineCourseClick() {
        MineCourseActivity.show(mContext);
    }

    @OnClick(R.id.user_cen_order)
    private void userCenOrderClick() {
        MineOrderActivity.show(mContext);
    }

    @OnClick(R.id.user_cen_jump_wallet)
    private void userCenJumpWalletClick() {
        WalletActivity.show(mContext);
    }


    @OnClick(R.id.user_cen_jump_collect)
    private void userCenJumpCollectClick() {
        MineFavSeriesActivity.show(mContext);
    }


    @OnClick(R.id.user_cen_jump_share)
    private void userCenJumpShareClick() {

        InviteFriendsActivity.show(mContext);
    }

    @OnClick(R.id.user_cen_jump_check)
    private void userCenJumpCheckClick() {
        TakePicActivity.show(mContext);
    }

    @OnClick(R.id.user_cen_jump_about)
    private void userCenJumpAboutClick() {
        AboutActivity.show(mContext);
    }

    @OnClick(R.id.user_cen_to_secret)
    private void userCenToSecretClick() {
        JoinSecretCourseActivity.show(mContext);
    }

    // 分销中心
    @OnClick(R.id.user_cen_jump_promote)
    private void userCenJumpPromoteClick() {
        // Promoters open their promotion centre; everyone else, including users whose status has
        // not loaded yet, sees the advertising page.
        if ("true".equals(isPromoter)) {
            MinePromoteActivity.show(mContext);

        } else {
            PromoteAdActivity.show(mContext);
        }
    }

    @OnClick(R.id.user_cen_virtual_cr)
    private void userCenVirtualCrClick() {
        VirtualCRActivity.show(mContext);
    }

    @OnClick(R.id.user_cen_shared_cr)
    private void userCenSharedCrClick() {
        SharedCRActivity.show(mContext);
    }

    @ViewById(R.id.user_cen_live_notice)
    private LinearLayout mUserCenLiveNotice;  // 直播提醒
    @ViewById(R.id.user_cen_live_notice_recycler_view)
    private RecyclerView mRecyclerView; //直播提醒


    /**
     * Child clicks reach the listener below only for views registered with addOnClickListener in
     * convert, and that happens only for started courses.
     */
    public void initView() {

        // RECYCLER VIEW
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new ReadyToStartAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.item_ready_to_start_go) {
                    // The position indexes mList directly, which is the list the adapter shows.
                    ReadyToStartModel.DataBean.ListBean listBean = mList.get(position);

                    MainActivity.roomName = listBean.getRoomName();
                    MainActivity.roomTitle = listBean.getTitle();
                    MainActivity.roomId = listBean.getId();
                    MainActivity.roomUuid = listBean.getWhiteRoomUuid();
                    MainActivity.roomToken = listBean.getWhiteRoomToken();
                    MainActivity.teacherId = listBean.getStudentId();
                    // Reset to 0 first so a count from an earlier course does not carry over. It
                    // is set only when the course is marked as the user's own.
                    MainActivity.purchasedNum = 0;
                    if (listBean.isIsOneself()) {
                        MainActivity.purchasedNum = listBean.getPurchasedNum();
                    }

                    // When the current user is the teacher, the course's own joined flag is passed
                    // on. For any other user, isJoin is always true.
                    if (listBean.getStudentId() == App.userId) {
                        MainActivity.isJoin = listBean.isIsJoin();
                    } else {
                        MainActivity.isJoin = true;
                    }

                    // The permission result is delivered under
                    // MainActivity.ONLINE_PERMISSION_CODE. This handler only sets the static
                    // fields and asks for the permissions.
                    PermissionHelper.with(mActivity)
                            .requestCode(MainActivity.ONLINE_PERMISSION_CODE)
                            .permissions(Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                            .request();

                    // After the teacher's first tap, the row is marked as joined in memory.
                    // Example: the first tap passes isJoin false to MainActivity; the second tap
                    // on the same row passes true. A refresh replaces this flag with the server
                    // value.
                    if (! listBean.isIsJoin()) {
                        if (listBean.getStudentId() == App.userId) {
                            listBean.setIsJoin(true);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }


            }
        });


    }


    /**
     * Binds each upcoming course row: title, teacher name, and a go button that appears only for
     * courses that have started.
     */
    private class ReadyToStartAdapter extends BaseQuickAdapter<ReadyToStartModel.DataBean.ListBean, BaseViewHolder> {

        public ReadyToStartAdapter() {
            // Hands mList to the base adapter as its data, so the fragment and the adapter share
            // one list.
            super(R.layout.item_ready_to_start, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, ReadyToStartModel.DataBean.ListBean item) {
            helper.setText(R.id.item_ready_to_start_title, item.getTitle());
            helper.setText(R.id.item_ready_to_start_name, "讲师：" + item.getStudentName());

            // Both views are hidden on every bind because row holders are reused; without this, a
            // go button from a started course could show on a course that has not started.
            helper.setGone(R.id.item_ready_to_start_tv, false);
            helper.setGone(R.id.item_ready_to_start_go, false);

            if (item.isIsStart()) {
                helper.setGone(R.id.item_ready_to_start_go, true);
                // Registers the go button for child clicks only on started rows, so the fragment's
                // listener never fires for courses that have not started.
                helper.addOnClickListener(R.id.item_ready_to_start_go);
            }

        }


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        }


    }
}
