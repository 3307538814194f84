/*
 * Shows the online courses for App.userId as a paged, pull-to-refresh list, and turns row taps
 * into joining a live room, editing or deleting a course, opening a whiteboard for slides, or
 * viewing the cover image. Pages of ten are fetched through CoursesService into mList, and the
 * inner adapter is built over that same list, so the click handlers index by position into exactly
 * what is shown. mPage holds the page being loaded: refresh and the reload event reset it to 1,
 * load-more increments it, and a failed later page steps it back. Joining copies the row's room
 * fields into MineCourseActivity's static fields and then asks for camera, audio and storage
 * permissions.
 */
package com.telnerel.network.activity.mine.mineCourse;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.baselibrary.permission.PermissionHelper;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.dialog.SelectDialog;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.refresh.RefreshBaseFragment;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.activity.online.SubOnlineCourseActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadSecretCourseEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.SecretCourseModel;
import com.telnerel.network.service.CoursesService;
import com.telnerel.network.service.OnlineCoursesService;
import com.telnerel.network.utils.Des;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 在线课程
 */

public class OnlineCourseFragment extends RefreshBaseFragment {

    @ViewById(R.id.recycler_view)
    private RecyclerView mRecyclerView;

    /**
     * Created in activityCreated before initView, because the adapter constructor is handed this
     * list and any addData call appends to it.
     */
    private List<SecretCourseModel.DataBean.ListBean> mList;

    /**
     * One-based page number sent with each request; it stays at 1 or above because it is only
     * decremented when it is greater than 1.
     */
    private int mPage = 1;
    private Activity mActivity;
    private mBaseQuickAdapter mAdapter;
    private SelectDialog mSelectDialog;
    private GlideHelper mGlideHelper;

    /**
     * Stores the position argument in the fragment's arguments under the key "position".
     */
    public static OnlineCourseFragment newInstance(int position) {
        OnlineCourseFragment onlineCourseFragment = new OnlineCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        onlineCourseFragment.setArguments(bundle);
        return onlineCourseFragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The isRegistered check stops a second registration if the view is created again while
        // the fragment is still alive.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        View view = inflater.inflate(R.layout.fragment_refresh_recycler_view, container, false);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in createView, so no events reach the fragment after it is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread because it changes the adapter. It empties the list and redraws
     * first, so stale rows vanish before the page 1 reload arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadSecretCourseEvent ret) {
        mList.clear();
        mAdapter.notifyDataSetChanged();
        requestDataRefresh();
    }

    @Override
    public void activityCreated() {
        // The list must exist before initView builds the adapter over it, and initView must run
        // before initData, because initData's callbacks use mAdapter.
        mList = new ArrayList<>();
        mActivity = getActivity();
        mGlideHelper = new GlideHelper();

        initView();
        initData();
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();

        // initData only starts an asynchronous request, so the indicator is cleared right after it
        // is shown. A successful first page also calls setRefresh(false).
        setRefresh(true);
        mPage = 1;
        initData();
        setRefresh(false);
    }

    public void initView() {
        // The first argument is the span count, and VERTICAL equals 1, so this gives a single
        // vertical column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(StaggeredGridLayoutManager.VERTICAL, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new mBaseQuickAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.gray_light_f7f7f7));

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advances to the next page before loading it. initData rolls the counter back on
                // failure, so a retry asks for the same page again.
                mPage++;
                initData();
            }
        }, mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps on courses that have not started or have already ended stop here with a
                // toast, so only a running course goes on to join.
                if (!mList.get(position).isIsStart()) {
                    ToastUtil.longToast(mContext, "课程未开始！");
                    return;
                }

                if (mList.get(position).isIsEnd()) {
                    ToastUtil.longToast(mContext, "课程已结束！");
                    return;
                }

                SecretCourseModel.DataBean.ListBean bean = mList.get(position);
                MineCourseActivity.roomName = bean.getRoomName();
                MineCourseActivity.roomTitle = bean.getTitle();
                MineCourseActivity.roomId = bean.getId();
                MineCourseActivity.roomUuid = bean.getWhiteRoomUuid();
                MineCourseActivity.roomToken = bean.getWhiteRoomToken();
                MineCourseActivity.teacherId = bean.getStudentId();
                // purchasedNum is written only when the user data's isIsOneself flag is set.
                // Otherwise it keeps whatever value it held before.
                if (App.USER_INFO.getData().isIsOneself())
                    MineCourseActivity.purchasedNum = bean.getPurchasedNum();
                MineCourseActivity.isJoin = bean.isIsJoin();
                // The room details above are stored before this request is sent with
                // MineCourseActivity.PERMISSION_CODE, so they are already in place whenever that
                // code is handled.
                PermissionHelper.with(mActivity)
                        .requestCode(MineCourseActivity.PERMISSION_CODE)
                        .permissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .request();

                // Marks the row as joined locally and redraws it, without asking the server again.
                if (!bean.isIsJoin()) {
                    bean.setIsJoin(true);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.item_course_editer:
                        // Edit and delete are offered only while nobody has bought the course
                        // (purchasedNum is 0). Otherwise a toast refuses the change.
                        if (mList.get(position).getPurchasedNum() == 0) {
                            ArrayList<String> list = new ArrayList<>();
                            list.add("编辑");
                            list.add("删除");

                            mSelectDialog = new SelectDialog.Builder(mActivity).setOnItemListener(new SelectDialog.DialogOnItemClickListener() {
                                @Override
                                public void onItemClick(Button button, int textPosition) {
                                    // Choices follow the order of the list built above: index 0
                                    // opens the editor for this course id, and index 1 deletes it.
                                    // The dialog is dismissed after either choice.
                                    if (textPosition == 0) {
                                        SubOnlineCourseActivity.show(mContext, mList.get(position).getId());
                                    } else if (textPosition == 1) {
                                        delCourse(mList.get(position).getId());
                                    }

                                    mSelectDialog.cancel();
                                }
                            }).build();
                            mSelectDialog.setDataList(list);
                            mSelectDialog.show();
                        } else {
                            ToastUtil.longToast(mContext, "已有人报名课程了，无法编辑哦！");
                        }
                        break;

                    case R.id.item_course_go_start:
                        SecretCourseModel.DataBean.ListBean bean = mList.get(position);

                        // Repeats the join path from the row click, but only for a course that has
                        // started and not ended. Every other combination either shows a toast or
                        // does nothing.
                        if (bean.isIsStart() && !bean.isIsEnd()) {
                            MineCourseActivity.roomName = bean.getRoomName();
                            MineCourseActivity.roomTitle = bean.getTitle();
                            MineCourseActivity.roomId = bean.getId();
                            MineCourseActivity.roomUuid = bean.getWhiteRoomUuid();
                            MineCourseActivity.roomToken = bean.getWhiteRoomToken();
                            MineCourseActivity.teacherId = bean.getStudentId();
                            if (App.USER_INFO.getData().isIsOneself())
                                MineCourseActivity.purchasedNum = bean.getPurchasedNum();
                            MineCourseActivity.isJoin = bean.isIsJoin();
                            PermissionHelper.with(mActivity)
                                    .requestCode(MineCourseActivity.PERMISSION_CODE)
                                    .permissions(
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .request();

                            if (!bean.isIsJoin()) {
                                bean.setIsJoin(true);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else if (!bean.isIsStart() && !bean.isIsEnd()) {
                            ToastUtil.longToast(mContext, "课程未开始！");
                        } else if (bean.isIsStart() && bean.isIsEnd()) {
                            ToastUtil.longToast(mContext, "课程已结束！");
                        }
                        break;

                    case R.id.item_course_upload_ppt:
                        SecretCourseModel.DataBean.ListBean bean2 = mList.get(position);
                        // Opens the whiteboard room using this row's room UUID and token.
                        WhiteRoomActivity.show(mActivity, bean2.getWhiteRoomUuid(), bean2.getWhiteRoomToken());
                        break;

                    case R.id.item_course_img:
                        List<String> list = new ArrayList<>();
                        SecretCourseModel.DataBean.ListBean bean1 = mList.get(position);
                        // A blank picture URL opens nothing. Otherwise the gallery opens on a
                        // single image at index 0.
                        if (!StringUtils.isBlank(bean1.getPicture())) {
                            list.add(bean1.getPicture());
                            UIHelper.showImageGalleryByString(mActivity, list, 0);
                        }
                        break;
                }

            }
        });
    }

    /**
     * Deletes the course by id. A 200 code reloads from page 1 so the list matches the server, and
     * any other code shows the server's message.
     */
    public void delCourse(int id) {
        OnlineCoursesService.me.delSecretCourse(mActivity, id).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(CommonRet ret) {
                if (ret.getCode() == 200) {
                    ToastUtil.longToast(mContext, "删除成功！");
                    requestDataRefresh();
                } else {
                    ToastUtil.longToast(mActivity, ret.getMsg());
                }
            }
        });
    }

    private void initData() {
        // Requests page mPage with a page size of 10. Each page is appended to the adapter, except
        // that the first page clears the old rows first.
        CoursesService.me.secretCourse(mActivity, App.userId, mPage, 10).execute(new HttpCallBack<SecretCourseModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                // Only a load-more failure (page above 1) steps the page back and marks the footer
                // as failed. A failed first page leaves mPage at 1.
                if (mPage > 1) {
                    mPage--;
                    mAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(SecretCourseModel ret) {
                if (ret.getCode() == 200) {
                    // The first page replaces the list, and a total of zero rows installs the "no
                    // course" empty view.
                    if (ret.getData().isFirstPage()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        setRefresh(false);

                        if (ret.getData().getTotalRow() == 0) {
                            mAdapter.setEmptyView(R.layout.view_no_course_more);
                        }
                    }

                    mAdapter.addData(ret.getData().getList());
                    // Completes the current load-more, then switches the footer to its end state
                    // when the server reports the last page, so no further pages are requested.
                    mAdapter.loadMoreComplete();

                    if (ret.getData().isLastPage())
                        mAdapter.loadMoreEnd();
                } else {
                    ToastUtil.longToast(mActivity, ret.getMsg());
                    // A non-200 code is handled like a network error for paging: the page counter
                    // and footer are rolled back only for pages after the first.
                    if (mPage > 1) {
                        mPage--;
                        mAdapter.loadMoreFail();
                    }
                }
            }
        });
    }

    /**
     * Binds each course row and registers which child views report clicks to the fragment's
     * child-click handler.
     */
    private class mBaseQuickAdapter extends BaseQuickAdapter<SecretCourseModel.DataBean.ListBean, BaseViewHolder> {

        public mBaseQuickAdapter() {
            super(R.layout.item_secret_course, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, SecretCourseModel.DataBean.ListBean item) {
            mGlideHelper.init(mContext, item.getPicture(), (ImageView) helper.getView(R.id.item_course_img));
            helper.addOnClickListener(R.id.item_course_img);
            helper.setText(R.id.item_course_title, item.getTitle());
            helper.setText(R.id.item_course_room_name, "房间号：" + item.getRoomName());

            if (!StringUtils.isBlank(item.getPassword())) {
                // The stored password is passed through Des.pwdDecrypt, and a fixed marker string
                // is removed from the result before it is shown.
                helper.setText(R.id.item_course_password, "房间密码：" + Des.pwdDecrypt(item.getPassword()).replace("@$%^1ACE", ""));
            } else {
                helper.setText(R.id.item_course_password, "房间密码：无");
            }

            // Shows the first 16 characters of each time string. Both start and end times must be
            // at least 16 characters long, or substring throws StringIndexOutOfBoundsException.
            helper.setText(R.id.item_course_time, "开课时间：" + item.getStartTime().substring(0, 16));
            helper.setText(R.id.item_course_end_time, "结束时间：" + item.getEndTime().substring(0, 16));
            helper.setText(R.id.item_course_is_public, "是否公开：" + (item.isIsPublic() ? "是" : "否"));
            helper.setText(R.id.item_course_price, item.isIsFree() ? "免费" : item.getPrice() + "学币");

            // setGone with false hides the view. Both buttons are hidden first because rows are
            // recycled, and each state below shows again only the buttons it allows.
            helper.setGone(R.id.item_course_editer, false);
            helper.setGone(R.id.item_course_upload_ppt, false);

            // A not-started course shows both the edit and upload buttons, a running course shows
            // only upload, and an ended course shows neither, with a grey "ended" button.
            if (!item.isIsStart()) {
                helper.setText(R.id.item_course_status, "未开始");
                helper.setBackgroundRes(R.id.item_course_status, R.drawable.gray_left_round_bg);
                helper.setBackgroundRes(R.id.item_course_go_start, R.drawable.orange_btn_radio_bg2);
                helper.setText(R.id.item_course_go_start, "去上课");
                helper.setGone(R.id.item_course_editer, true);
                helper.addOnClickListener(R.id.item_course_editer);
                helper.setGone(R.id.item_course_upload_ppt, true);
                helper.addOnClickListener(R.id.item_course_upload_ppt);
            }
            if (item.isIsStart() && !item.isIsEnd()) {
                helper.setText(R.id.item_course_status, "开课中");
                helper.setBackgroundRes(R.id.item_course_status, R.drawable.orange_left_round_bg);
                helper.setBackgroundRes(R.id.item_course_go_start, R.drawable.orange_btn_radio_bg2);
                helper.setText(R.id.item_course_go_start, "去上课");
                helper.setGone(R.id.item_course_upload_ppt, true);
                helper.addOnClickListener(R.id.item_course_upload_ppt);
            }
            if (item.isIsStart() && item.isIsEnd()) {
                helper.setText(R.id.item_course_status, "已结束");
                helper.setBackgroundRes(R.id.item_course_status, R.drawable.gray_left_round_bg);
                helper.setBackgroundRes(R.id.item_course_go_start, R.drawable.gray_btn_radio_bg);
                helper.setText(R.id.item_course_go_start, "已结束");
            }

            // The go-to-class button reports clicks in every state. The click handler decides
            // whether to join or show a toast.
            helper.addOnClickListener(R.id.item_course_go_start);
        }
    }

    /**
     * Left empty, so no header is added above the list.
     */
    @Override
    public void initHeader() {
    }

}
