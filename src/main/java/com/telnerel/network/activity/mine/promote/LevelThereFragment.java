/*
 * Lists the team members returned by UserV2Service.getMineTeam3 page by page, ten rows per
 * request, under a header showing the member count and total bursary. A single page counter,
 * mPage, drives every request. Pull-to-refresh sets it to 1, a load-more request raises it, and a
 * failed later page lowers it again. initData's callback rebuilds the list when the reply is a
 * first page and appends otherwise. mList must exist before initView runs, since the adapter is
 * constructed on that list.
 */
package com.telnerel.network.activity.mine.promote;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.refresh.RefreshBaseFragment;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.app.Constant;
import com.telnerel.network.model.MineTeamModel;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 等级3下属
 */
public class LevelThereFragment extends RefreshBaseFragment {
    @ViewById(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    /**
     * These header views are written only when a first page arrives and are null until initView
     * inflates the header.
     */
    private TextView mBursary, mMembers;
    private Activity mActivity;
    private GlideHelper mGlideHelper;

    /**
     * The adapter shares this list object, so clearing it also clears what the adapter shows.
     */
    private List<MineTeamModel.DataBean.PagesBean.ListBean> mList;
    private mBaseQuickAdapter mAdapter;
    /**
     * The 1-based page asked for by the most recent request.
     */
    private int mPage = 1;


    public static LevelThereFragment newInstance(int i) {
        LevelThereFragment fragment = new LevelThereFragment();
        Bundle args = new Bundle();
        args.putInt("position", i);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_refresh_recycler_view, viewGroup, false);
        // Assigned here so the base class has a layout for the setRefresh calls made below.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        return view;
    }

    @Override
    public void activityCreated() {
        mList = new ArrayList<>();
        mActivity = getActivity();
        mGlideHelper = new GlideHelper();
        initView();
        initData();
    }

    @Override
    public void initHeader() {

    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        setRefresh(true);
        // Restarting at page 1 makes the reply a first page, so its rows replace the old ones
        // rather than being appended.
        mPage = 1;
        initData();
    }

    public void initView() {
        // With one span, the staggered grid behaves as a vertical list.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new mBaseQuickAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);

        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.mine_team_header, mRecyclerView, false);
        mAdapter.addHeaderView(headerView);
        mBursary = (TextView) headerView.findViewById(R.id.mine_team_bursary);
        mMembers = (TextView) headerView.findViewById(R.id.mine_team_members);

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Raised before the request is sent; onRequestFailed lowers it again when that
                // page fails.
                mPage++;
                initData();
            }
        }, mRecyclerView);
    }

    /**
     * 加载数据
     */
    private void initData() {
        UserV2Service.me.getMineTeam3(mActivity, App.userId, mPage, 10).execute(new HttpCallBack<MineTeamModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                onRequestFailed();
            }

            @Override
            public void onSuccess(MineTeamModel model) {
                if (model.getCode() == 200) {
                    // On a first page the old rows are cleared and the spinner stops. The empty
                    // view is set when totalRow is 0, and the header takes totalRow as the member
                    // count and totalBursary as the sum.
                    if (model.getData().getPages().isFirstPage()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        setRefresh(false);
                        if (model.getData().getPages().getTotalRow() == 0) {
                            mAdapter.setEmptyView(R.layout.view_no_more);
                        }
                        mMembers.setText(String.valueOf(model.getData().getPages().getTotalRow()));
                        mBursary.setText("￥" + Constant.TwoDecimal.format(model.getData().getTotalBursary()));
                    }
                    // Every successful page is appended after the header, including the first.
                    mAdapter.addData(model.getData().getPages().getList());
                    mAdapter.loadMoreComplete();
                    // Once the reply says it is the last page, load-more ends. For example, 15
                    // rows at 10 per page finish on the second reply.
                    if (model.getData().getPages().isLastPage()) {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    // A non-200 code takes the same failure path as a network error.
                    ToastUtil.shortToast(mContext, R.string.net_error);
                    onRequestFailed();
                }
            }
        });
    }

    private void onRequestFailed() {
        setRefresh(false);
        // A failed page 1 keeps mPage at 1 and only stops the spinner. A failed page 2 returns
        // mPage to 1 and marks load-more failed so it can be retried.
        if (mPage > 1) {
            mPage--;
            mAdapter.loadMoreFail();
        }
    }

    /**
     * 列表加载
     */
    private class mBaseQuickAdapter extends BaseQuickAdapter<MineTeamModel.DataBean.PagesBean.ListBean, BaseViewHolder> {
        public mBaseQuickAdapter() {
            super(R.layout.item_mine_team, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, MineTeamModel.DataBean.PagesBean.ListBean item) {
            // Loads the avatar with GlideHelper and sets the member's name and bursary text.
            mGlideHelper.init(mContext, item.getAvatar(), (ImageView) helper.getView(R.id.item_mine_team_avatar));
            helper.setText(R.id.item_mine_team_name, item.getWeixinName());
            helper.setText(R.id.item_mine_team_bursary, "￥" + Constant.TwoDecimal.format(item.getTotalBursary()));
        }
    }
}
