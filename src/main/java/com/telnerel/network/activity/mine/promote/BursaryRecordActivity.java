/*
 * Lists the signed-in user's scholarship earnings for one chosen year and month, ten records per
 * page from UserV2Service, with the period's total shown above the list. The period starts at the
 * current month. Picking a date in DateTimeDialogOnlyYMD replaces year and month and calls
 * requestDataRefresh, which resets mPage to 1 and reloads. Load-more raises mPage, and onError
 * lowers it again. A first-page reply clears the list, stops the refresh indicator and shows an
 * empty view when the period has no rows.
 */
package com.telnerel.network.activity.mine.promote;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBarActivity;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.app.Constant;
import com.telnerel.network.model.BursaryRecordModel;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;
import com.telnerel.network.widget.DateTimeDialogOnlyYMD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 奖学金明细页
 */
public class BursaryRecordActivity extends BaseBarActivity implements DateTimeDialogOnlyYMD.MyOnDateSetListener {

    @ViewById(R.id.bursary_record_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewById(R.id.bursary_record_year_month)
    private TextView mBursaryRecordYearMonth;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.bursary_record_total)
    private TextView mBursaryRecordTotal;

    private mBaseQuickAdapter mAdapter;
    private Activity mActivity;
    /**
     * The adapter is constructed on this list, so it must exist before initView builds the
     * adapter, and addData appends to it.
     */
    private List<BursaryRecordModel.DataBean.PagesBean.ListBean> mList;
    private GlideHelper mGlideHelper;
    /**
     * year and month select the period sent with every request. month runs from 1 to 12.
     */
    private int mPage = 1, year = 0, month = 0;
    private DateTimeDialogOnlyYMD dateTimeDialogOnlyYM;
    /**
     * The yyyy-MM-dd pattern lets onDateSet split the result on '-'.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");


    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, BursaryRecordActivity.class);
    }


    @Override
    public void createView() {
        setContentView(R.layout.activity_bursary_record);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.bursary_record_swipe_refresh_layout);

        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so a January reading of 0 becomes 1, the form the label
        // and the request use.
        month = c.get(Calendar.MONTH) + 1;
        mActivity = this;
        mList = new ArrayList<>();
        mGlideHelper = new GlideHelper();
        dateTimeDialogOnlyYM = new DateTimeDialogOnlyYMD(this, this, false, true, true);

    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("奖学金明细");
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        // Turns the indicator on, restarts at page 1 and reloads. The indicator goes off in
        // onError or when a first page arrives.
        setRefresh(true);
        mPage = 1;
        initData();
    }

    @Override
    public void initView() {
        mBursaryRecordYearMonth.setText(year + "年" + month + "月");

        // One span in vertical orientation gives a single column.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRecyclerView.setAdapter(mAdapter = new mBaseQuickAdapter());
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
        UserV2Service.me.getUserBursaryRecord(mActivity, App.userId, mPage, 10, year, month)
                .execute(new HttpCallBack<BursaryRecordModel>() {
                    @Override
                    public void onError(Exception e) {
                        ToastUtil.shortToast(mContext, R.string.net_error);
                        setRefresh(false);
                        if (mPage > 1) {
                            // Only a load-more is undone, so a retry asks for the same page again.
                            // A failed first page stays at 1.
                            mPage--;
                            mAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onSuccess(BursaryRecordModel result) {
                        if (result.getCode() == 200) {
                            // The total is rewritten on every successful page, not only the first.
                            mBursaryRecordTotal.setText("收益：￥" + Constant.TwoDecimal.format(result.getData().getTotalBursary()));
                            if (result.getData().getPages().isFirstPage()) {
                                mList.clear();
                                mAdapter.notifyDataSetChanged();
                                setRefresh(false);
                                //设置空布局
                                if (result.getData().getPages().getTotalRow() == 0) {
                                    // Set only when the server reports zero rows for the chosen
                                    // period.
                                    mAdapter.setEmptyView(R.layout.view_no_more);
                                }
                            }

                            mAdapter.addData(result.getData().getPages().getList());
                            mAdapter.loadMoreComplete();

                            //当前页是最后一页
                            if (result.getData().getPages().isLastPage()) {
                                mAdapter.loadMoreEnd();
                            }
                        } else {
                            ToastUtil.longToast(mContext, result.getMsg());
                        }
                    }
                });
    }


    @OnClick(R.id.bursary_record_choose_bt)
    private void bursaryRecordChooseClick() {
        dateTimeDialogOnlyYM.hideOrShow();
    }

    @Override
    public void onDateSet(Date date, int tag) {
        // Formatting and splitting yields year, month and day strings. parseInt drops a leading
        // zero, so "03" becomes 3.
        String[] DVal = mFormatter.format(date).split("-");
        // Only tag 2 applies the choice. Any other tag leaves the period and the list unchanged.
        if (tag == 2) {
            mBursaryRecordYearMonth.setText(DVal[0] + "年" + DVal[1] + "月");
            year = Integer.parseInt(DVal[0]);
            month = Integer.parseInt(DVal[1]);
            this.requestDataRefresh();
        }
    }

    private class mBaseQuickAdapter extends BaseQuickAdapter<BursaryRecordModel.DataBean.PagesBean.ListBean, BaseViewHolder> {

        public mBaseQuickAdapter() {
            super(R.layout.item_bursary_record, mList);
        }

        @Override
        protected void convert(BaseViewHolder holder, BursaryRecordModel.DataBean.PagesBean.ListBean item) {
            holder.setText(R.id.record_title, item.getWeixinName() + "购买了《" + item.getTitle() + "》课程");
            // Type 1 takes the first label, and every other value takes the second.
            holder.setText(R.id.record_type, item.getType() == 1 ? "固定分佣奖学金" : "课程推广分佣奖学金");
            // Keeps the first 16 characters of the creation time, so createTime must be at least
            // that long or substring throws.
            holder.setText(R.id.record_time, item.getCreateTime().substring(0, 16));
            mGlideHelper.init(mContext, item.getAvatar(), (ImageView) holder.getView(R.id.record_img));

            holder.setTextColor(R.id.record_money, getResources().getColor(R.color.text_color_orange));
            // The amount is prefixed with "+￥" and formatted with Constant.TwoDecimal, the same
            // formatter used for the total.
            holder.setText(R.id.record_money, "+￥" + Constant.TwoDecimal.format(item.getBursary()));
        }
    }
}
