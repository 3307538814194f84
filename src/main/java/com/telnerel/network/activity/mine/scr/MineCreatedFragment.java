/*
 * Lists the classrooms the current user created, 10 per page, with pull-to-refresh and load-more.
 * A tap on a row opens that room, and a button dissolves it after the user confirms.
 * activityCreated creates mList, builds the adapter around it and loads page 1. A refresh, a
 * successful dissolve and a ReloadMineCreateSCREvent all restart from page 1 through
 * requestDataRefresh, while load-more advances mPage. Because the adapter shares mList, clearing
 * or appending to it changes the rows shown; the fragment listens on the default EventBus from
 * view creation until onDestroy.
 */
package com.telnerel.network.activity.mine.scr;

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
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.dialog.TalkDialog;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.refresh.RefreshBaseFragment;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadMineCreateSCREvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.MineCreateSCRModel;
import com.telnerel.network.service.SharedCRService;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineCreatedFragment extends RefreshBaseFragment {

    @ViewById(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    private Activity mActivity;

    private GlideHelper mGlideHelper;
    private MineCreatedAdapter mAdapter;
    /**
     * Backing list shared with the adapter and read by position in the click handlers, so list
     * indices match row positions.
     */
    private List<MineCreateSCRModel.DataBean.ListBean> mList;
    /**
     * 1-based number of the last requested page; load-more raises it before requesting and a
     * failed load-more lowers it back.
     */
    private int mPage = 1;

    /**
     * Stores the given position in the arguments under the key "position".
     */
    public static MineCreatedFragment newInstance(int position) {
        MineCreatedFragment myFragment = new MineCreatedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createView can run again when the view is rebuilt while the fragment lives on, and
        // EventBus throws if the same subscriber registers twice, hence the check.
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
        // Unregistering in onDestroy keeps events arriving until the fragment itself is destroyed;
        // the check avoids an error if registration never took place.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Runs on the main thread because it touches the adapter; the rows are cleared at once so
     * stale rooms vanish before the page-1 reload returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadMineCreateSCREvent event) {
        mList.clear();
        mAdapter.notifyDataSetChanged();
        requestDataRefresh();
    }

    @Override
    public void activityCreated() {
        // mList must exist before initView, because the adapter constructor takes it.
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
        mPage = 1;
        initData();
    }

    @Override
    public void initHeader() {

    }

    public void initView() {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new MineCreatedAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.gray_light_f7f7f7));
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPage += 1;
                initData();
            }
        }, mRecyclerView);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.item_mine_scr_del: {
                        // Dissolving needs the user's confirmation; the request starts only from
                        // the dialog callback.
                        final TalkDialog mDialog = new TalkDialog(mActivity, "确认解散教室吗？");
                        mDialog.show(new TalkDialog.Callback() {
                            @Override
                            public void onCallback() {
                                // The room id is read from the list when the user confirms, not
                                // when the row was tapped.
                                SharedCRService.me.delMineCreated(mActivity, mList.get(position).getRoom_id()).execute(new HttpCallBack<CommonRet>() {
                                    @Override
                                    public void onError(Exception e) {
                                        ToastUtil.shortToast(mContext, R.string.net_error);
                                        // The dialog is closed on both outcomes, so it never stays
                                        // open after the request ends.
                                        mDialog.cancel();
                                    }

                                    @Override
                                    public void onSuccess(CommonRet bean) {
                                        mDialog.cancel();
                                        if (bean.getCode().longValue() == 200L) {
                                            // On success the whole list is reloaded from page 1
                                            // instead of removing one row, which keeps positions
                                            // and paging in step with the server.
                                            requestDataRefresh();
                                        } else {
                                            ToastUtil.shortToast(mContext, bean.getMsg());
                                        }
                                    }
                                });
                            }
                        });
                        break;
                    }
                    case R.id.item_mine_scr_layout: {
                        SharedCRDetActivity.show(mContext, mList.get(position).getRoom_id());
                        break;
                    }
                }
            }
        });
    }

    private void initData() {
        SharedCRService.me.mineCreated(mActivity, App.userId, mPage, 10).execute(new HttpCallBack<MineCreateSCRModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                setRefresh(false);
                // Only a failed load-more steps the page back, so a later load-more retries it; a
                // failed first page keeps mPage at 1.
                if (mPage > 1) {
                    mPage -= 1;
                    mAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(MineCreateSCRModel bean) {
                if (bean.getCode() == 200) {
                    // The first page replaces the existing rows and later pages append; a total of
                    // zero rows shows the empty view.
                    if (bean.getData().isFirstPage()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        setRefresh(false);
                        if (bean.getData().getTotalRow() == 0) {
                            mAdapter.setEmptyView(R.layout.view_no_more);
                        }
                    }
                    mAdapter.addData(bean.getData().getList());
                    // loadMoreComplete re-enables load-more, and loadMoreEnd stops it once the
                    // server marks the last page; for example, 23 rooms end on page 3 with 3 rows.
                    mAdapter.loadMoreComplete();
                    if (bean.getData().isLastPage()) {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    // A non-200 code is reported with the generic network-error text rather than
                    // the server message, and mPage is not rolled back.
                    ToastUtil.shortToast(mContext, R.string.net_error);
                }

            }
        });
    }

    private class MineCreatedAdapter extends BaseQuickAdapter<MineCreateSCRModel.DataBean.ListBean, BaseViewHolder> {

        public MineCreatedAdapter() {
            super(R.layout.item_mine_scr, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, MineCreateSCRModel.DataBean.ListBean item) {
            helper.setText(R.id.item_mine_scr_title, item.getTitle());
            helper.setText(R.id.item_mine_scr_user_num, "教室人数：" + item.getUser_num());
            // Keeps the first 16 characters of the creation time; a shorter string throws.
            helper.setText(R.id.item_mine_scr_time, "创建时间：" + item.getCreate_time().substring(0, 16));
            // Status 1 and 2 each get their own label and colour; any other status sets neither,
            // so the status view keeps whatever it last showed.
            if (item.getStatus() == 1) {
                helper.setText(R.id.item_mine_scr_status, "未开课");
                helper.setTextColor(R.id.item_mine_scr_status,getResources().getColor(R.color.text_color_999999));
            } else if (item.getStatus() == 2) {
                helper.setText(R.id.item_mine_scr_status, "开课中");
                helper.setTextColor(R.id.item_mine_scr_status,getResources().getColor(R.color.colorAccentOrange));
            }

            helper.setText(R.id.item_mine_scr_del, "解散");
            // Registering both views as child clicks routes taps on them to the
            // OnItemChildClickListener set in initView, which switches on these ids.
            helper.addOnClickListener(R.id.item_mine_scr_del);
            helper.addOnClickListener(R.id.item_mine_scr_layout);
        }
    }
}
