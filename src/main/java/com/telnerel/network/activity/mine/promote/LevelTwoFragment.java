/*
 * Shows a paged list of team members in a one-column RecyclerView, under a header that holds the
 * member count and a total bursary amount. activityCreated builds the views and loads page 1.
 * Pull-to-refresh resets mPage to 1 and reloads, and scrolling to the end raises mPage and asks
 * for the next page of 10 rows. In initData's callback, a first page clears mList and fills the
 * header, every page is appended through the adapter, and a last page ends load-more. After a
 * failed request, onRequestFailed steps mPage back so the same page is asked for again.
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

public class LevelTwoFragment extends RefreshBaseFragment {


    /**
     * Built over mList, which its constructor passes to the library as the data list, so rows
     * added through the adapter and the clear in initData act on the same list.
     */
    private mBaseQuickAdapter mAdapter;
    private Activity mActivity;

    private GlideHelper mGlideHelper;
    private List<MineTeamModel.DataBean.PagesBean.ListBean> mList;

    @ViewById(R.id.recycler_view)
    private RecyclerView mRecyclerView;

    //    头部
    private TextView mBursary;
    private TextView mMembers;

    /**
     * 1-based page number sent with each request: refresh sets it to 1, load-more raises it before
     * requesting, and a failed load-more lowers it again.
     */
    private int mPage = 1;

    public static LevelTwoFragment newInstance(int position) {

        Bundle args = new Bundle();
        args.putInt("position", position);
        LevelTwoFragment fragment = new LevelTwoFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_refresh_recycler_view, container, false);
        // Hands the inflated layout to the inherited mSwipeRefreshLayout field that setRefresh
        // works through.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        return root;
    }

    @Override
    public void activityCreated() {
        // This order matters: mList must exist before initView builds the adapter over it, and
        // initView must run before initData because the response writes into the adapter and the
        // header views.
        mList = new ArrayList<>();
        mActivity = getActivity();
        mGlideHelper = new GlideHelper();
        initView();
        initData();
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        // Shows the spinner and resets to page 1, so the response counts as a first page and
        // replaces the old rows instead of adding to them.
        setRefresh(true);
        mPage = 1;
        initData();
    }

    public void initView() {
        // A staggered grid with one span lays rows out as a plain vertical list.
        StaggeredGridLayoutManager grid = new StaggeredGridLayoutManager(1, RecyclerView.VERTICAL);

        mRecyclerView.setLayoutManager(grid);
        mAdapter = new mBaseQuickAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Binds the adapter to this RecyclerView so later calls, such as setEmptyView with a
        // layout id, have a parent to inflate into.
        mAdapter.bindToRecyclerView(mRecyclerView);

        // Inflated against the list without attaching it, then added as an adapter header so it
        // scrolls above the rows; the two TextViews are looked up here because every first-page
        // response writes into them.
        View headView = LayoutInflater.from(mActivity).inflate(R.layout.mine_team_header, mRecyclerView, false);
        mAdapter.addHeaderView(headView);

        mBursary = (TextView) headView.findViewById(R.id.mine_team_bursary);
        mMembers = (TextView) headView.findViewById(R.id.mine_team_members);


        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Raised before the request; onRequestFailed lowers it again if this page fails.
                mPage++;
                initData();
            }
        }, mRecyclerView);

    }

    @Override
    public void initHeader() {

    }

    private void initData() {

        UserV2Service.me.getMineTeam2(mActivity, App.userId, mPage, 10).execute(new HttpCallBack<MineTeamModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                onRequestFailed();
            }

            @Override
            public void onSuccess(MineTeamModel data) {
                // Only code 200 counts as success; any other code gets the same toast and rollback
                // as a network error.
                if (data.getCode() == 200) {
                    // setRefresh(false) is only reached here, because only page 1 requests come
                    // from a refresh that turned the spinner on.
                    if (data.getData().getPages().isFirstPage()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        setRefresh(false);
                        // A total of 0 rows swaps in the view_no_more layout as the empty view.
                        if (data.getData().getPages().getTotalRow() == 0) {
                            mAdapter.setEmptyView(R.layout.view_no_more);
                        }
                        // Uses the total over all pages, not this page's rows: with 23 members and
                        // pages of 10, the header reads 23 while page 1 adds only 10 rows.
                        mMembers.setText(String.valueOf(data.getData().getPages().getTotalRow()));
                        mBursary.setText("\uffe5" + Constant.TwoDecimal.format(data.getData().getTotalBursary()));
                    }
                    // Appends the page and re-arms load-more so that the next scroll to the end
                    // can ask for the following page.
                    mAdapter.addData(data.getData().getPages().getList());
                    mAdapter.loadMoreComplete();

                    // With 23 rows at 10 per page, page 3 reports last page, and loadMoreEnd stops
                    // any further load-more requests.
                    if (data.getData().getPages().isLastPage()) {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    ToastUtil.shortToast(mContext, R.string.net_error);
                    onRequestFailed();
                }
            }
        });

    }

    /**
     * Stops the spinner. If a load-more page failed, it steps mPage back and marks the load as
     * failed: when page 3 fails, mPage returns to 2, and the next load-more asks for 3 again. A
     * failed page 1 has nothing to roll back.
     */
    private void onRequestFailed() {
        setRefresh(false);
        if (mPage > 1) {
            mPage--;
            mAdapter.loadMoreFail();
        }
    }


    private class mBaseQuickAdapter extends BaseQuickAdapter<MineTeamModel.DataBean.PagesBean.ListBean, BaseViewHolder> {


        public mBaseQuickAdapter() {
            super(R.layout.item_mine_team, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, MineTeamModel.DataBean.PagesBean.ListBean item) {

            mGlideHelper.init(mContext, item.getAvatar(), (ImageView) helper.getView(R.id.item_mine_team_avatar));

            helper.setText(R.id.item_mine_team_name, item.getWeixinName());
            helper.setText(R.id.item_mine_team_bursary, "\uffe5" + Constant.TwoDecimal.format(item.getTotalBursary()));
        }
    }


}
