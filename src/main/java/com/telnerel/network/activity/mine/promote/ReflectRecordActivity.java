/*
 * Shows a paged list of the user's withdrawal records in a single-column RecyclerView, with
 * pull-to-refresh and load-more. Refresh resets mPage to 1 and load-more advances it. Both then
 * fetch through initData, which asks for 10 rows per page and either replaces the list (first
 * page) or appends to it. The adapter is built on mList itself, so clearing or filling mList
 * changes the rows shown.
 */
package com.telnerel.network.activity.mine.promote;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBarActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.app.Constant;
import com.telnerel.network.model.ReflectRecordModel;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ReflectRecordActivity extends BaseBarActivity {

    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, ReflectRecordActivity.class);
    }

    private Activity mActivity;
    @ViewById(R.id.reflect_recycler_view)
    private RecyclerView mRecyclerView;
    private ReflectRecordAdapter mAdapter;
    /**
     * Backing list shared with the adapter; it must be non-null by the time the adapter is
     * constructed, since the constructor passes it in.
     */
    private List<ReflectRecordModel.DataBean.ListBean> mList;
    /**
     * 1-based number of the last requested page; load-more raises it before requesting and a
     * failed load-more lowers it back.
     */
    private int mPage = 1;

    @Override
    public void createView() {
        setContentView(R.layout.activity_reflect_record);
        // The inherited refresh-layout field is set here so the setRefresh calls below drive this
        // screen's layout.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.reflect_swipe_refresh_layout);
        mActivity = this;
        mList = new ArrayList<>();
    }

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("提现记录");
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        setRefresh(true);
        mPage = 1;
        initData();
    }

    @Override
    public void initView() {
        // A staggered grid with one span lays rows out as a plain vertical list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ReflectRecordAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        // The page is advanced before initData runs, so the request is for the next page; onError
        // undoes the step if that request fails.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPage += 1;
                initData();
            }
        }, mRecyclerView);
    }

    @Override
    public void initData() {
        // Page size is fixed at 10: after page 3 has loaded, a load-more requests page 4, that is
        // rows 31 to 40.
        UserV2Service.me.getUserReflectRecord(mActivity, App.userId, mPage, 10).execute(new HttpCallBack<ReflectRecordModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                setRefresh(false);
                // Only a failed load-more rolls the page back, so the next load-more retries the
                // same page; a failed first page leaves mPage at 1.
                if (mPage > 1) {
                    mPage -= 1;
                    mAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(ReflectRecordModel bean) {
                if (bean.getCode() == 200) {
                    // A first page replaces the rows instead of appending, so a refresh does not
                    // duplicate rows already shown.
                    if (bean.getData().isFirstPage()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        setRefresh(false);
                        if (bean.getData().getTotalRow() == 0) {
                            mAdapter.setEmptyView(R.layout.view_no_more);
                        }
                    }
                    mAdapter.addData(bean.getData().getList());
                    mAdapter.loadMoreComplete();
                    // loadMoreComplete re-arms load-more for the next scroll, and loadMoreEnd then
                    // turns it off once the server marks the last page.
                    if (bean.getData().isLastPage()) {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    // A non-200 reply only shows the server message; mPage and the list are left
                    // as they were.
                    ToastUtil.longToast(mContext, bean.getMsg());
                }
            }
        });
    }

    private class ReflectRecordAdapter extends BaseQuickAdapter<ReflectRecordModel.DataBean.ListBean, BaseViewHolder> {

        public ReflectRecordAdapter() {
            super(R.layout.item_use_record, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, ReflectRecordModel.DataBean.ListBean item) {
            String str;
            int status = item.getStatus();
            // Ways 1 to 3 map to fixed channel labels and any other value gives an empty label;
            // status 0, 1 and 2 read as success, failure and in progress, and every other status
            // reads as refused.
            String msg = item.getWay() == 1 ? "银行卡" : item.getWay() == 2 ? "微信" : item.getWay() == 3 ? "支付宝" : "";
            str = "提现至" + msg + (status == 0 ? "，提现成功" : status == 1 ? "，提现失败" : status == 2 ? "，提现中" : "，提现拒绝");
            helper.setText(R.id.record_type, str);
            helper.setText(R.id.record_money, "￥" + Constant.TwoDecimal.format(item.getRmbMoney()));
            // Keeps the first 16 characters of the timestamp, so a yyyy-MM-dd HH:mm:ss value loses
            // its seconds; a value shorter than 16 characters throws.
            helper.setText(R.id.record_time, item.getCreateTime().substring(0, 16));
        }
    }
}
