/*
 * Shows the user's income total and a paged list of income records, and passes the total to
 * ReflectActivity when the button is tapped. Each successful reply from initData updates balance
 * and the header text. A first-page reply also clears mList, and later pages are appended.
 * onResume clears the list and reloads page 1 each time the screen comes back to the front, and
 * requestDataRefresh reloads page 1 as well. Load-more raises mPage, and a failure past page 1
 * steps it back.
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
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBarActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.model.MineIncomeModel;
import com.telnerel.network.service.UserService;
import com.telnerel.network.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MineIncomeActivity extends BaseBarActivity {

    @ViewById(R.id.income_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewById(R.id.mine_income)
    private TextView mMineIncome;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    private Activity mActivity;
    private List<MineIncomeModel.DataBean.DatasBean.ListBean> mList;
    private int mPage = 1;
    private mBaseQuickAdapter mAdapter;
    /**
     * Holds the last income from the server, which the header and the button show.
     */
    private double balance = 0;

    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, MineIncomeActivity.class);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_mine_income);
        mSwipeRefreshLayout = findViewById(R.id.income_swipe_refresh_layout);
        mActivity = this;
        mList = new ArrayList<>();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("我的收益-明细");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stale rows are cleared before the page-1 request. This needs mAdapter to have been
        // created by initView before onResume first runs, since mAdapter is assigned nowhere else.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        mPage = 1;
        initData();
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        setRefresh(true);
        mPage = 1;
        initData();
        // Runs as soon as initData returns; a first-page reply also clears the spinner.
        setRefresh(false);
    }

    @Override
    public void initView() {
        //为RecyclerView添加RecyclerView.Adapter
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = new mBaseQuickAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPage++;
                initData();
            }
        }, mRecyclerView);
    }

    @Override
    public void initData() {
        UserService.me.mineIncome(mActivity, App.userId, mPage, 10).execute(new HttpCallBack<MineIncomeModel>() {
            @Override
            public void onError(Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                if (mPage > 1) {
                    mPage--;
                    mAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(MineIncomeModel mineIncomeModel) {
                if (mineIncomeModel.getCode() == 200) {
                    // balance is overwritten on every successful reply, later pages included. The
                    // "0.00" pattern always shows two decimals, so 12.5 reads "￥12.50".
                    balance = mineIncomeModel.getData().getIncome();
                    DecimalFormat df = new DecimalFormat("0.00");
                    mMineIncome.setText("￥" + df.format(balance));
                    if (mineIncomeModel.getData().getDatas().isFirstPage()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        setRefresh(false);
                        if (mineIncomeModel.getData().getDatas().getTotalRow() == 0) {
                            mAdapter.setEmptyView(R.layout.view_no_more);
                        }
                    }
                    mAdapter.addData(mineIncomeModel.getData().getDatas().getList());
                    mAdapter.loadMoreComplete();
                    if (mineIncomeModel.getData().getDatas().isLastPage()) {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    // The server's msg is shown in a long toast. Past page 1, mPage steps back and
                    // the footer is marked failed, so the same page is fetched on retry.
                    ToastUtil.longToast(mActivity, mineIncomeModel.getMsg());
                    if (mPage > 1) {
                        mPage--;
                        mAdapter.loadMoreFail();
                    }
                }
            }
        });

    }

    @OnClick(R.id.mine_income_btn)
    private void mineIncomeBtnClick() {
        // Passes the last received balance, which is still 0 if no reply has succeeded yet.
        ReflectActivity.show(mContext, balance);
    }

    private class mBaseQuickAdapter extends BaseQuickAdapter<MineIncomeModel.DataBean.DatasBean.ListBean, BaseViewHolder> {

        public mBaseQuickAdapter() {
            super(R.layout.item_use_record, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, MineIncomeModel.DataBean.DatasBean.ListBean item) {
            helper.setText(R.id.record_type, item.getType_text());
            helper.setText(R.id.record_time, item.getAdd_time());
            DecimalFormat df = new DecimalFormat("0.00");
            // Types 1, 3 and 4 count as money in and are shown orange with "+". Any other type is
            // shown black with "-", so type 2 with income 8 reads "-8.00". The sign comes only
            // from the type, because the amount is formatted as received.
            if (item.getType() == 1 || item.getType() == 3 || item.getType() == 4) {
                helper.setTextColor(R.id.record_money, getResources().getColor(R.color.text_color_orange));
                helper.setText(R.id.record_money, "+" + df.format(item.getIncome()));
            } else {
                helper.setTextColor(R.id.record_money, getResources().getColor(R.color.black));
                helper.setText(R.id.record_money, "-" + df.format(item.getIncome()));
            }
        }
    }
}
