/*
 * Shows the user's purchased live courses, loaded from OnlineCoursesService in pages of 10, with
 * pull-to-refresh and load-more. mList is the same list object the adapter shows, so clearing or
 * adding on either side changes what is displayed. mPage holds the page being requested.
 * requestDataRefresh resets it to 1, load-more raises it, and a failed load-more steps it back.
 * Row buttons open a course's details, join its room through MineOrderActivity's permission flow,
 * cancel the course, or delete the order. The last two reload the list afterwards. A
 * ReloadOrderEvent posted on EventBus also clears the list and reloads it.
 */
package com.telnerel.network.activity.mine.mineOrder;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.baselibrary.permission.PermissionHelper;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.refresh.RefreshBaseFragment;
import com.telnerel.network.R;
import com.telnerel.network.activity.online.OnlineCourseDetActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadOrderEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.MineOnlineCourseModel;
import com.telnerel.network.service.OnlineCoursesService;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OnlineCourseFragment extends RefreshBaseFragment {
    @ViewById(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    private mBaseQuickAdapter mAdapter;
    private GlideHelper mGlideHelper;
    private List<MineOnlineCourseModel.DataBean.ListBean> mList;
    private int mPage = 1;
    private Activity mActivity;

    public static OnlineCourseFragment newInstance(int position) {
        OnlineCourseFragment fragment = new OnlineCourseFragment();
        Bundle bundle = new Bundle();
        // The position is stored in the fragment's arguments, which the framework keeps across
        // recreation.
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The guard prevents a second registration when the view is recreated, because EventBus
        // throws if a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View rootView = inflater.inflate(R.layout.fragment_refresh_recycler_view, container, false);
        // This assigns the base class's refresh layout so setRefresh and pull-to-refresh act on
        // this view.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in createView, so no events reach a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The handler runs on the main thread because it changes the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadOrderEvent event) {
        // Clearing and notifying first removes the old rows at once, before the page-1 reload
        // arrives.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        requestDataRefresh();
    }

    @Override
    public void activityCreated() {
        // mList must exist before initView, because the adapter's constructor takes this list.
        mList = new ArrayList<>();
        mActivity = getActivity();
        mGlideHelper = new GlideHelper();
        initView();
        initData();
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        setRefresh(true);
        // Resetting to page 1 makes the response take the first-page branch in initData, which
        // replaces the list instead of appending to it.
        mPage = 1;
        initData();
    }

    @Override
    public void initHeader() {

    }

    public void initView() {
        // A staggered grid with a single column lays the rows out as a plain vertical list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter = new mBaseQuickAdapter());
        // Binding the adapter to the RecyclerView lets it attach the load-more footer and the
        // empty view.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.gray_light_f7f7f7));
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Each load-more asks for the next page of 10. A failed request steps the page
                // back in initData so the same page is fetched again.
                mPage++;
                initData();
            }
        }, mRecyclerView);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, final View view, final int position) {
                switch (view.getId()) {
                    case R.id.item_online_layout:
                        // position indexes mList directly, since no header rows are added here.
                        OnlineCourseDetActivity.show(mContext, mList.get(position).getId());
                        break;
                    case R.id.item_online_join://加入课堂
                        // Room data goes into MineOrderActivity's static fields, because the
                        // permission result and the room launch happen there. The request code
                        // below is its PERMISSION_CODE.
                        MineOnlineCourseModel.DataBean.ListBean bean = mList.get(position);
                        // For example, if the cached purchasedNum is 5 and the clicked bean is not
                        // the user's own, 5 is left in place for the next room launch.
                        MineOrderActivity.roomName = bean.getRoom_name();
                        MineOrderActivity.roomTitle = bean.getTitle();
                        MineOrderActivity.roomId = bean.getId();
                        MineOrderActivity.roomUuid = bean.getWhite_room_uuid();
                        MineOrderActivity.roomToken = bean.getWhite_room_token();
                        MineOrderActivity.teacherId = bean.getStudent_id();
                        // purchasedNum changes only for the user's own course. Otherwise it keeps
                        // the value from an earlier join click.
                        if (bean.isIs_oneself()) {
                            MineOrderActivity.purchasedNum = bean.getPurchased_num();
                        }
                        MineOrderActivity.isJoin = bean.isIs_join();
                        // The request is tied to the host activity, so the result arrives in
                        // MineOrderActivity.onRequestPermissionsResult. Its success handler then
                        // starts the room using the statics set above.
                        PermissionHelper.with(mActivity).requestCode(MineOrderActivity.PERMISSION_CODE).permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).request();
                        break;
                    case R.id.item_online_cancel:
                        // Cancelling sends the user id and the course id. Only code 200 reloads
                        // from page 1, and any other code just shows the server's message.
                        OnlineCoursesService.me.cancelOnlineCourse(mActivity, App.userId, mList.get(position).getId()).execute(new HttpCallBack<CommonRet>() {
                            @Override
                            public void onError(Exception e) {
                                ToastUtil.shortToast(mContext, R.string.net_error);
                            }

                            @Override
                            public void onSuccess(CommonRet bean) {
                                if (bean.getCode() == 200) {
                                    ToastUtil.longToast(mContext, bean.getMsg());
                                    requestDataRefresh();
                                } else {
                                    ToastUtil.longToast(mContext, bean.getMsg());
                                }
                            }
                        });
                        break;
                    case R.id.item_online_order_del:
                        // Deleting uses the row's order id, not the course id. Every response that
                        // arrives reloads the list, whatever its code.
                        OnlineCoursesService.me.delOnlineCourseOrder(mActivity, mList.get(position).getOrder_id()).execute(new HttpCallBack<CommonRet>() {
                            @Override
                            public void onError(Exception e) {
                                ToastUtil.shortToast(mContext, R.string.net_error);
                            }

                            @Override
                            public void onSuccess(CommonRet bean) {
                                requestDataRefresh();
                            }
                        });
                        break;
                }
            }
        });
    }

    private void initData() {
        // The request asks for mPage with a page size of 10.
        OnlineCoursesService.me.mineOnlineCourse(mActivity, App.userId, mPage, 10).execute(new HttpCallBack<MineOnlineCourseModel>() {
            @Override
            public void onError(Exception e) {
                setRefresh(false);
                // Only a failed load-more steps the page back and marks the footer as failed. A
                // failed first page leaves mPage at 1.
                if (mPage > 1) {
                    mPage--;
                    mAdapter.loadMoreFail();
                }
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(MineOnlineCourseModel bean) {
                if (bean.getCode() == 200) {
                    // A first page replaces the list. If the total row count is 0, the
                    // empty-course layout is shown instead.
                    if (bean.getData().isFirstPage()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        setRefresh(false);
                        if (bean.getData().getTotalRow() == 0) {
                            mAdapter.setEmptyView(R.layout.view_no_course_more);
                        }
                    }
                    // Rows are appended, and the footer is reset. On the last page, loadMoreEnd
                    // stops any further load-more requests.
                    mAdapter.addData(bean.getData().getList());
                    mAdapter.loadMoreComplete();
                    if (bean.getData().isLastPage()) {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    // Any code other than 200 is handled like a network error.
                    setRefresh(false);
                    if (mPage > 1) {
                        mPage--;
                        mAdapter.loadMoreFail();
                    }
                    ToastUtil.shortToast(mContext, R.string.net_error);
                }
            }
        });
    }

    private class mBaseQuickAdapter extends BaseQuickAdapter<MineOnlineCourseModel.DataBean.ListBean, BaseViewHolder> {
        public mBaseQuickAdapter() {
            // Passing mList makes the adapter hold the fragment's list, so addData and mList.clear
            // act on the same data.
            super(R.layout.item_online_course_order, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, MineOnlineCourseModel.DataBean.ListBean bean) {
            // Rows are reused, so every binding sets each view again from the bean.
            mGlideHelper.initCircleAvatarImage(mContext, bean.getStudent_avatar(), (ImageView) helper.getView(R.id.item_online_user_avatar));
            mGlideHelper.init(mContext, bean.getPicture(), (ImageView) helper.getView(R.id.item_online_img));
            helper.setText(R.id.item_online_title, bean.getTitle());
            helper.setText(R.id.item_online_user_name, bean.getStudent_name());
            helper.setText(R.id.item_online_num, bean.getPurchased_num() + "人报名");
            helper.setText(R.id.item_online_price, bean.isIs_free() ? "免费" : bean.getPrice() + "学币");
            helper.setTextColor(R.id.item_online_price, bean.isIs_free() ? getResources().getColor(R.color.colorAccentOrange) : getResources().getColor(R.color.white));
            // Only the first 16 characters of the start time are shown.
            helper.setText(R.id.item_online_time, bean.getStart_time().substring(0, 16));
            // Both buttons are hidden first, so a reused row cannot keep buttons left over from
            // its previous course.
            helper.setGone(R.id.item_online_join, false);
            helper.setGone(R.id.item_online_cancel, false);
            // Status 2 shows the cancelled label and no buttons. Statuses 1 and 3 choose the label
            // from the started and ended flags.
            if (bean.getStatus() == 2) {//已取消
                helper.setText(R.id.item_online_status, "已取消");
                helper.setBackgroundRes(R.id.item_online_status, R.drawable.gray_left_round_bg);
            } else if (bean.getStatus() == 1 || bean.getStatus() == 3) {
                if (bean.isIs_start()) {
                    if (bean.isIs_end()) {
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
                // The join button appears only for a joined course that has started and not ended.
                if (bean.isIs_joined()) {//是否加入了
                    if (bean.isIs_start() && !bean.isIs_end()) {
                        helper.setGone(R.id.item_online_join, true);
                    }
                }
                // The cancel button appears only before the course starts.
                if (!bean.isIs_start() && !bean.isIs_end()) {
                    helper.setGone(R.id.item_online_cancel, true);
                }
            }
            // These registrations route clicks on the four child views to onItemChildClick. The
            // delete button and the row itself are always clickable.
            helper.addOnClickListener(R.id.item_online_join);
            helper.addOnClickListener(R.id.item_online_cancel);
            helper.addOnClickListener(R.id.item_online_order_del);
            helper.addOnClickListener(R.id.item_online_layout);
        }
    }
}
