/*
 * Shows the rooms the current user has joined as a paged list, fetched ten rows at a time from
 * SharedCRService, with pull-to-refresh and load-more. mList is shared by the fragment and its
 * adapter. initData appends each page into it through the adapter, while a refresh, a
 * ReloadMineJoinedSCREvent or a successful leave start again from page 1. Tapping a room that is
 * in session asks the server for the class countdown. When time remains, the fragment copies the
 * room's fields into static fields of SharedCRActivity and then requests camera, audio and storage
 * permissions.
 */
package com.telnerel.network.activity.mine.scr;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.baselibrary.permission.PermissionHelper;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.dialog.TalkDialog;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.refresh.RefreshBaseFragment;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadMineJoinedSCREvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.MineJoinedSCRModel;
import com.telnerel.network.model.SCRCountDownModel;
import com.telnerel.network.service.SharedCRService;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineJoinedFragment extends RefreshBaseFragment {
    @ViewById(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    private mBaseQuickAdapter mAdapter;
    /**
     * One-based page index sent to the server; load-more raises it before the request, and a
     * failed request lowers it again.
     */
    private int mPage = 1;
    /**
     * The adapter's data list, handed to the base adapter in mBaseQuickAdapter's constructor, so
     * clearing it and notifying the adapter empties the screen.
     */
    private List<MineJoinedSCRModel.DataBean.ListBean> mList;
    private Activity mActivity;
    private GlideHelper mGlideHelper;
    /**
     * Remaining class time in milliseconds, the server's countdown in seconds times 1000; for
     * example 90 becomes 90000.
     */
    private int diff = 0;
    /**
     * Request code attached to the camera, audio and storage permission request so its result can
     * be matched to this request.
     */
    private final static int PERMISSION_CODE = 0x203;

    public static MineJoinedFragment newInstance(int position) {
        // Stores position in the arguments bundle under the key "position".
        MineJoinedFragment fragment = new MineJoinedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // recreated view from failing here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = inflater.inflate(R.layout.fragment_refresh_recycler_view, container, false);
        // Fills the refresh layout field inherited from the base fragment; the setRefresh calls
        // below act through the base class.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in createView so the bus stops delivering to a destroyed
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread because the handler touches the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadMineJoinedSCREvent event) {
        // Clearing first removes stale rows at once while the first page reloads.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        requestDataRefresh();
    }

    @Override
    public void activityCreated() {
        // The list must exist before initView, since the adapter's constructor passes mList to the
        // base adapter.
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
        // Back to page 1, whose response has isFirstPage set, so onSuccess clears mList before
        // adding the new rows.
        mPage = 1;
        initData();
    }

    @Override
    public void initHeader() {

    }

    public void initView() {
        // One span in a vertical staggered grid lays the rooms out as a single-column list.
        StaggeredGridLayoutManager mStaggeredLayout = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mStaggeredLayout);
        mRecyclerView.setAdapter(mAdapter = new mBaseQuickAdapter());
        // Binding the adapter to the RecyclerView lets it inflate the empty view from a layout id
        // and drive the load-more footer.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.gray_light_f7f7f7));
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request; if it fails, initData's onError lowers it
                // again, so page 2 failing sets mPage back to 1 and the next load-more asks for
                // page 2 again.
                mPage++;
                initData();
            }
        }, mRecyclerView);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                // These two child ids are the ones registered for clicks in convert.
                switch (view.getId()) {
                    case R.id.item_mine_scr_del:
                        // Leaving the room is sent to the server only after the user confirms this
                        // dialog.
                        final TalkDialog mDialog = new TalkDialog(mActivity, "确认退出教室吗？");
                        mDialog.show(new TalkDialog.Callback() {
                            @Override
                            public void onCallback() {
                                // The dialog closes on both outcomes; on code 200 the list reloads
                                // from page 1 so the left room disappears.
                                SharedCRService.me.delMineJoined(mActivity, App.userId, mList.get(position).getRoom_id()).execute(new HttpCallBack<CommonRet>() {
                                    @Override
                                    public void onError(Exception e) {
                                        ToastUtil.shortToast(mContext, R.string.net_error);
                                        mDialog.cancel();
                                    }

                                    @Override
                                    public void onSuccess(CommonRet commonRet) {
                                        mDialog.cancel();
                                        if (commonRet.getCode() == 200) {
                                            requestDataRefresh();
                                        } else {
                                            // Any code other than 200 shows the server's own
                                            // message.
                                            ToastUtil.shortToast(mContext, commonRet.getMsg());
                                        }
                                    }
                                });
                            }
                        });
                        break;
                    case R.id.item_mine_scr_layout:
                        // Held in a final local so the asynchronous callback uses the room that
                        // was tapped.
                        final MineJoinedSCRModel.DataBean.ListBean room = mList.get(position);
                        // Only status 2, which convert labels as in session, queries the
                        // countdown; other rooms only get a toast.
                        if (room.getStatus() == 2) {
                            SharedCRService.me.getUserJoin(mActivity, App.userId, mList.get(position).getRoom_id()).execute(new HttpCallBack<SCRCountDownModel>() {
                                @Override
                                public void onError(Exception e) {
                                    ToastUtil.longToast(mActivity, R.string.net_error);
                                }

                                @Override
                                public void onSuccess(SCRCountDownModel model) {
                                    if (model.getCode() == 200) {
                                        // For example, a countdown of 300 seconds gives 300000;
                                        // zero or less means the class has ended and only a toast
                                        // is shown.
                                        diff = model.getData().getCountDown() * 1000;
                                        if (diff > 0) {
                                            // Room data is passed to SharedCRActivity through its
                                            // static fields, all written before the permission
                                            // request is made.
                                            SharedCRActivity.status = room.getStatus();
                                            SharedCRActivity.type = model.getData().getType();
                                            SharedCRActivity.roomId = room.getRoom_id();
                                            SharedCRActivity.title = room.getTitle();
                                            SharedCRActivity.teacherId = room.getTeacher_id();
                                            SharedCRActivity.roomUUID = room.getWhite_room_uuid();
                                            SharedCRActivity.roomToken = room.getWhite_room_token();
                                            SharedCRActivity.diff = diff;
                                            PermissionHelper.with(mActivity)
                                                    .requestCode(PERMISSION_CODE)
                                                    .permissions(
                                                            Manifest.permission.CAMERA,
                                                            Manifest.permission.RECORD_AUDIO,
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                                    )
                                                    .request();
                                        } else {
                                            ToastUtil.longToast(mContext, "课程已结束！");
                                        }
                                    } else {
                                        ToastUtil.longToast(mActivity, R.string.net_error);
                                    }
                                }
                            });
                        } else {
                            ToastUtil.longToast(mContext, "当前教室没有开设课程！");
                        }
                        break;
                }
            }
        });
    }


    private void initData() {
        // Asks for page mPage with ten rows per page.
        SharedCRService.me.mineJoined(mActivity, App.userId, mPage, 10).execute(new HttpCallBack<MineJoinedSCRModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                setRefresh(false);
                // A failed first page only stops the spinner; a failed later page rolls the page
                // back and marks load-more failed so the footer can retry.
                if (mPage > 1) {
                    mPage--;
                    mAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(MineJoinedSCRModel model) {
                if (model.getCode() == 200) {
                    // The first page replaces the list, stops the refresh spinner, and shows the
                    // no-more layout when the server reports zero rows in total.
                    if (model.getData().isFirstPage()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        setRefresh(false);
                        if (model.getData().getTotalRow() == 0) {
                            mAdapter.setEmptyView(R.layout.view_no_more);
                        }
                    }
                    // addData appends the page to mList and notifies the adapter.
                    mAdapter.addData(model.getData().getList());
                    mAdapter.loadMoreComplete();
                    // On the last page, loadMoreEnd follows loadMoreComplete so no further pages
                    // are requested.
                    if (model.getData().isLastPage()) {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    ToastUtil.shortToast(mContext, R.string.net_error);
                }
            }
        });
    }


    /**
     * Binds each joined room to a row of item_mine_scr, using mList as its data.
     */
    private class mBaseQuickAdapter extends BaseQuickAdapter<MineJoinedSCRModel.DataBean.ListBean, BaseViewHolder> {

        public mBaseQuickAdapter() {
            super(R.layout.item_mine_scr, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, MineJoinedSCRModel.DataBean.ListBean item) {
            helper.setText(R.id.item_mine_scr_title, item.getTitle());
            helper.setText(R.id.item_mine_scr_user_num, "教室人数：" + item.getUser_num());
            // Keeps the first 16 characters, so a "yyyy-MM-dd HH:mm:ss" value shows as "yyyy-MM-dd
            // HH:mm"; the string must be at least 16 characters long.
            helper.setText(R.id.item_mine_scr_time, "加入时间：" + item.getCreate_time().substring(0, 16));
            // Status 1 and status 2 each get their own label and text color.
            if (item.getStatus() == 1) {
                helper.setText(R.id.item_mine_scr_status, "未开课");
                helper.setTextColor(R.id.item_mine_scr_status, getResources().getColor(R.color.text_color_999999));
            } else if (item.getStatus() == 2) {
                helper.setText(R.id.item_mine_scr_status, "开课中");
                helper.setTextColor(R.id.item_mine_scr_status, getResources().getColor(R.color.colorAccentOrange));
            }
            helper.setText(R.id.item_mine_scr_del, "退出");
            // Registering both child ids routes their taps to onItemChildClick with the row
            // position.
            helper.addOnClickListener(R.id.item_mine_scr_del);
            helper.addOnClickListener(R.id.item_mine_scr_layout);
        }
    }
}
