/*
 * Shows the current user's learning-currency records as a list that loads ten records a page.
 * mPage is shared state: load-more raises it before each request, pull-to-refresh resets it to 1
 * and a failed later page moves it back. A reply marked as the first page replaces the list, and
 * the last page ends load-more. The inner adapter shows each record's type, time and signed
 * amount.
 */
package com.telnerel.network.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBarActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.model.UseRecordModel;
import com.telnerel.network.service.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用明细
 */
public class UseRecordActivity extends BaseBarActivity {
    @ViewById(R.id.use_record_recycler_view)
    private RecyclerView mRecyclerView;
    private mBaseQuickAdapter mAdapter;
    /**
     * Passed to the adapter as its data list, so clearing it here empties what the adapter shows.
     */
    private List<UseRecordModel.DataBean.ListBean> mList;
    private Activity mActivity;
    /**
     * 1-based number of the last page requested.
     */
    private int mPage = 1;
    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, UseRecordActivity.class);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_use_record);
        // Gives the base class this screen's refresh layout, which setRefresh then drives.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.use_record_swipe_refresh_layout);
        mList = new ArrayList<>();
        mActivity = this;
    }

    @Override
    public void initView() {
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new mBaseQuickAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Binding lets the adapter inflate the empty view from a layout id in initData.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request; handleLoadFailure lowers it again if the
                // request fails.
                mPage++;
                initData();
            }
        }, mRecyclerView);
    }

    @Override
    public void initData() {
        UserService.me.learnCurrencyRecord(mActivity,App.userId,mPage,10).execute(new HttpCallBack<UseRecordModel>() {
            @Override
            public void onError(Exception ex) {
                handleLoadFailure();
            }

            @Override
            public void onSuccess(UseRecordModel model) {
                if (model.getCode() == 200){
                    // A first-page reply, as after a refresh, clears old rows before the new ones
                    // are added below, so rows are never duplicated.
                    if (model.getData().isFirstPage()){
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        setRefresh(false);
                        if (model.getData().getTotalRow() == 0){
                            mAdapter.setEmptyView(R.layout.view_no_more);
                        }
                    }
                    mAdapter.addData(model.getData().getList());
                    mAdapter.loadMoreComplete();
                    // On the last page load-more is turned off, so scrolling to the end asks for
                    // nothing more.
                    if (model.getData().isLastPage()){
                        mAdapter.loadMoreEnd();
                    }
                }else {
                    handleLoadFailure();
                }
            }
        });
    }

    /**
     * Example: if page 3 fails, mPage drops back to 2 and loadMoreFail lets the user retry, which
     * raises it to 3 again; a failed first page only stops the refresh spinner.
     */
    private void handleLoadFailure() {
        Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
        setRefresh(false);
        if (mPage > 1) {
            mPage--;
            mAdapter.loadMoreFail();
        }
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("我的学币-明细");
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        setRefresh(true);
        // Going back to page 1 and building a fresh adapter through initView makes the next reply
        // count as the first page.
        mPage = 1;
        initView();
        initData();
    }

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    private class mBaseQuickAdapter extends BaseQuickAdapter<UseRecordModel.DataBean.ListBean, BaseViewHolder> {

        public mBaseQuickAdapter() {
            super(R.layout.item_use_record, mList);
        }

        @Override
        protected void convert(final BaseViewHolder baseViewHolder, final UseRecordModel.DataBean.ListBean item) {
            baseViewHolder.setText(R.id.record_type, item.getType_text());
            baseViewHolder.setText(R.id.record_time, item.getAdd_time());
            // Types 4, 7, 8, 9, 10 and 14 are shown as credits in orange with "+", type 5 in black
            // with no sign, and every other type in black with "-"; type 8 with amount 20 shows
            // "+20学币".
            if (item.getType() == 4 || item.getType() == 7 || item.getType() == 8 || item.getType() == 9 || item.getType() == 10 || item.getType() == 14){
                baseViewHolder.setTextColor(R.id.record_money,getResources().getColor(R.color.text_color_orange));
                baseViewHolder.setText(R.id.record_money,"+"+item.getLearn_currency()+"学币");
            }else{
                baseViewHolder.setTextColor(R.id.record_money,getResources().getColor(R.color.black));
                if (item.getType() == 5){
                    baseViewHolder.setText(R.id.record_money,item.getLearn_currency()+"学币");
                }else{
                    baseViewHolder.setText(R.id.record_money,"-"+item.getLearn_currency()+"学币");
                }
            }
        }
    }
}
