/*
 * Shows the signed-in user's live courses as a paged list, from which the user can open a course's
 * detail page, cancel a course that has not started, or join a running one once camera, audio and
 * storage permissions are granted. Every page load goes through initData. The refresh path, the
 * load-more listener and the ReloadSecretCourseEvent subscriber all call it, and they share mPage
 * as the page cursor. A join tap copies the row's room fields into activity fields before it
 * requests permissions, and permissionSuccess reads them later to build the live-room intent.
 */
package com.telnerel.network.activity.online;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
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
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadSecretCourseEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.MineOnlineCourseModel;
import com.telnerel.network.service.OnlineCoursesService;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineOnlineCourseActivity extends BaseBarActivity {
    @ViewById(R.id.moc_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.textRight)
    private TextView mTextRight;
    /**
     * Set in createView and passed to the permission helper and the service calls as their
     * Activity.
     */
    private Activity mActivity;
    /**
     * Ties the permission request made on a join tap to the methods annotated with this code,
     * permissionSuccess and permissionFail.
     */
    private static final int PERMISSION_CODE = 0x203;

    private MineCourseAdapter mAdapter;
    /**
     * This same list instance is the adapter's data. Click handlers therefore index it by
     * position, and it is cleared whenever a first-page response arrives.
     */
    private List<MineOnlineCourseModel.DataBean.ListBean> mList;
    private GlideHelper mGlideHelper;
    /**
     * A 1-based page cursor. It is raised before a load-more and lowered again when that load
     * fails, so the next attempt asks for the same page.
     */
    private int mPage = 1;

    /**
     * These room fields hold the values from the last join tap until the permission result arrives
     * and permissionSuccess puts them into the intent.
     */
    private String roomName = "";
    private String roomTitle = "";
    private int roomId = 0;
    private String roomUuid = "";
    private String roomToken = "";
    private int teacherId = 0;
    /**
     * Updated only for rows the user owns. For any other row it keeps its previous value, which
     * starts at 0.
     */
    private int purchasedNum = 0;

    /**
     * Opens this screen only when App.USER_INFO is set. Otherwise it sends the user to phone login
     * instead.
     */
    public static void show(Context context) {
        if (App.USER_INFO != null) {
            ToActivityUtil.toNextActivity(context, MineOnlineCourseActivity.class);
        } else {
            PhoneLoginActivity.show(context);
        }
    }

    @Override
    public void createView() {
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_mine_online_course);
        // mSwipeRefreshLayout is a base-class field. It is looked up after setContentView so that
        // the view exists.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.moc_swipe_refresh_layout);
        mActivity = this;
        mGlideHelper = new GlideHelper();
        // The adapter built in initView wraps this exact list, so the list is never reassigned
        // afterwards.
        mList = new ArrayList<>();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("我的直播课");
        mTextRight.setText("加入房间");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread, so the refresh it starts touches views from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadSecretCourseEvent event) {
        requestDataRefresh();
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        // setRefresh(false) runs as soon as initData returns, and onSuccess also turns the
        // indicator off when a first-page response arrives.
        setRefresh(true);
        // Going back to page 1 makes the response report itself as the first page, which clears
        // mList before the new rows are added.
        mPage = 1;
        initData();
        setRefresh(false);
    }

    @Override
    public void initView() {
        // A span count of 1 with vertical orientation gives a single-column list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new MineCourseAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Binding gives the adapter its RecyclerView, which setEmptyView with a layout id in
        // initData relies on.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request. The error paths in initData step it
                // back on failure.
                mPage++;
                initData();
            }
        }, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the detail screen for the id of the tapped row.
                OnlineCourseDetActivity.show(mContext, mList.get(position).getId());
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_online_join:
                        // The row's values are stored in fields because the permission result
                        // arrives later, in a separate callback.
                        MineOnlineCourseModel.DataBean.ListBean modelData = mList.get(position);
                        roomName = modelData.getRoom_name();
                        roomTitle = modelData.getTitle();
                        roomId = modelData.getId();
                        roomUuid = modelData.getWhite_room_uuid();
                        roomToken = modelData.getWhite_room_token();
                        teacherId = modelData.getStudent_id();
                        if (modelData.isIs_oneself()) {
                            purchasedNum = modelData.getPurchased_num();
                        }
                        // The grant result comes back through onRequestPermissionsResult. Success
                        // opens the live room and failure shows a toast.
                        PermissionHelper.with(mActivity)
                                .requestCode(PERMISSION_CODE)
                                .permissions(Manifest.permission.CAMERA,
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                .request();
                        break;
                    case R.id.item_online_cancel:
                        // Cancels the row's course for App.userId. On code 200 it shows the server
                        // message and reloads from page 1. On any other code it only shows the
                        // message.
                        OnlineCoursesService.me.cancelOnlineCourse(mActivity, App.userId, mList.get(position).getId())
                                .execute(new HttpCallBack<CommonRet>() {
                                    @Override
                                    public void onError(Exception e) {
                                        ToastUtil.shortToast(mContext, R.string.net_error);
                                    }

                                    @Override
                                    public void onSuccess(CommonRet modelData) {
                                        if (modelData.getCode() == 200) {
                                            ToastUtil.longToast(mContext, modelData.getMsg());
                                            requestDataRefresh();
                                        } else {
                                            ToastUtil.longToast(mContext, modelData.getMsg());
                                        }
                                    }
                                });
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        // Asks for 10 rows per page.
        OnlineCoursesService.me.mineOnlineCourse(mActivity, App.userId, mPage, 10)
                .execute(new HttpCallBack<MineOnlineCourseModel>() {
                    @Override
                    public void onError(Exception e) {
                        ToastUtil.shortToast(mContext, R.string.net_error);
                        // Only a failed load-more is rolled back. For example, if page 3 fails,
                        // mPage returns to 2 and the next load-more asks for 3 again. A failed
                        // page 1 leaves mPage at 1.
                        if (mPage > 1) {
                            mPage--;
                            mAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onSuccess(MineOnlineCourseModel modelData) {
                        if (modelData.getCode() == 200) {
                            // A first page replaces the list and stops the refresh indicator. The
                            // empty view is shown only when the server reports zero rows in total.
                            if (modelData.getData().isFirstPage()) {
                                mList.clear();
                                setRefresh(false);
                                if (modelData.getData().getTotalRow() == 0) {
                                    mAdapter.setEmptyView(R.layout.view_no_course_more);
                                }
                            }
                            // Each page is appended. For example, page 1 gives rows 1–10 and page
                            // 2 adds rows 11–20 below them.
                            mAdapter.addData(modelData.getData().getList());
                            mAdapter.loadMoreComplete();
                            // loadMoreComplete resets the loading state first. loadMoreEnd then
                            // stops further load-more calls once the last page has arrived.
                            if (modelData.getData().isLastPage()) {
                                mAdapter.loadMoreEnd();
                            }
                        } else {
                            // A non-200 code is handled like a network error, including the page
                            // rollback.
                            ToastUtil.shortToast(mContext, R.string.net_error);
                            if (mPage > 1) {
                                mPage--;
                                mAdapter.loadMoreFail();
                            }
                        }
                    }
                });
    }

    /**
     * Opens JoinSecretCourseActivity from the title bar's right text.
     */
    @OnClick(R.id.textRight)
    private void rightClickLayoutClick() {
        JoinSecretCourseActivity.show(mContext);
    }

    private class MineCourseAdapter extends BaseQuickAdapter<MineOnlineCourseModel.DataBean.ListBean, BaseViewHolder> {
        public MineCourseAdapter() {
            super(R.layout.item_online_course, mList);
        }

        /**
         * Fills one row: avatar, cover image, title, name, sign-up count, and a price that shows
         * as free or in 学币. The free price uses the accent orange colour.
         */
        @Override
        protected void convert(BaseViewHolder helper, MineOnlineCourseModel.DataBean.ListBean item) {
            mGlideHelper.initCircleAvatarImage(mContext, item.getStudent_avatar(), (ImageView) helper.getView(R.id.item_online_user_avatar));
            mGlideHelper.init(mContext, item.getPicture(), (ImageView) helper.getView(R.id.item_online_img));
            helper.setText(R.id.item_online_title, item.getTitle());
            helper.setText(R.id.item_online_user_name, item.getStudent_name());
            helper.setText(R.id.item_online_num, item.getPurchased_num() + "人报名");
            helper.setText(R.id.item_online_price, item.isIs_free() ? "免费" : (item.getPrice() + "学币"));
            Resources resources = getResources();
            helper.setTextColor(R.id.item_online_price, item.isIs_free() ? resources.getColor(R.color.colorAccentOrange) : resources.getColor(R.color.white));
            // Both buttons are hidden first because rows are recycled. Without this, a row reused
            // from another item could keep a join or cancel button that does not apply to it.
            helper.setGone(R.id.item_online_join, false);
            helper.setGone(R.id.item_online_cancel, false);
            // Status 2 shows as cancelled. Statuses 1 and 3 use the start and end flags. Other
            // values set no label here.
            if (item.getStatus() == 2) {
                helper.setText(R.id.item_online_status, "已取消");
                helper.setBackgroundRes(R.id.item_online_status, R.drawable.gray_left_round_bg);
            } else if (item.getStatus() == 1 || item.getStatus() == 3) {
                if (item.isIs_start()) {
                    if (item.isIs_end()) {
                        helper.setText(R.id.item_online_status, "已结束");
                        helper.setBackgroundRes(R.id.item_online_status, R.drawable.gray_left_round_bg);
                    } else {
                        helper.setText(R.id.item_online_status, "开课中");
                        helper.setBackgroundRes(R.id.item_online_status, R.drawable.orange_left_round_bg);
                    }
                } else {
                    helper.setText(R.id.item_online_status, "未开始");
                    helper.setBackgroundRes(R.id.item_online_status, R.drawable.gray_left_round_bg);
                }
                // Join appears only for a course the user has joined that has started and not
                // ended.
                if (item.isIs_joined() && item.isIs_start() && !item.isIs_end()) {
                    helper.setGone(R.id.item_online_join, true);
                }

                // Cancel appears only before the course starts.
                if (!item.isIs_start() && !item.isIs_end()) {
                    helper.setGone(R.id.item_online_cancel, true);
                }
            }
            // Registering the two child views sends their taps to onItemChildClick in initView.
            helper.addOnClickListener(R.id.item_online_join);
            helper.addOnClickListener(R.id.item_online_cancel);
        }
    }

    @PermissionSuccess(requestCode = PERMISSION_CODE)
    public void permissionSuccess() {
        SharedPreferences.Editor pref = PreferenceManager
                .getDefaultSharedPreferences(mContext).edit();
        // Writes pref_profile_index into the default preferences before the live room opens.
        pref.putInt("pref_profile_index", 5);
        pref.apply();
        Intent intent = new Intent(mContext, SecretLiveRoomActivity.class);
        // Besides the row fields captured at the join tap, the intent carries a fixed role of 2
        // and a room type of 1.
        intent.putExtra("C_Role", 2);
        intent.putExtra("ecHANEL", roomName);
        intent.putExtra("ecHANEL_TITLE", roomTitle);
        intent.putExtra("ecHANEL_ID", roomId);
        intent.putExtra("ecTEACHER_ID", teacherId);
        intent.putExtra("ecUUID", roomUuid);
        intent.putExtra("ecROOM_TOKEN", roomToken);
        intent.putExtra("ecROOM_TYPE", 1);
        intent.putExtra("ecROOM_PUR_NUM", purchasedNum); // 购买人数
        startActivity(intent);
    }

    @PermissionFail(requestCode = PERMISSION_CODE)
    public void permissionFail() {
        Toast.makeText(mContext, "需要您允许一些权限才能开启课堂，请前往设置权限管理打开权限", Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to PermissionHelper, which calls the annotated success or fail method
        // matching PERMISSION_CODE.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions);
    }
}
