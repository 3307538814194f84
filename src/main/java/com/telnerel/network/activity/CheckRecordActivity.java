/*
 * Shows the signed-in user's homework check records in a two-column grid, loading ten records per
 * page from YouTuService as the user scrolls. initView wires the adapter's load-more callback to
 * advance mPage and call initData, and pull-to-refresh resets mPage to 1 before the same call.
 * initData's callback replaces the data when the response is a first page and appends it
 * otherwise. The adapter is built over mList, so the list the callback fills is the one the grid
 * draws and the image-tap handler indexes.
 */
package com.telnerel.network.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBarActivity;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.recyclerview.LinearLayoutItemDecoration;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.app.App;
import com.telnerel.network.model.CheckRecord;
import com.telnerel.network.service.YouTuService;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckRecordActivity extends BaseBarActivity {

    @ViewById(R.id.check_record_recycler_view)
    private RecyclerView mRecyclerView;
    private CheckRecordAdapter adapter;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    /**
     * 1-based page number read by initData when it builds the request; after a failed load-more it
     * names the last page that loaded.
     */
    private int mPage = 1;
    private static final int PRELOAD_SIZE = 6;
    /**
     * CheckRecordAdapter is constructed over this list, and the positions passed to the click
     * listeners index into it.
     */
    private List<CheckRecord.DataBean.ListBean> mList;
    private Activity mActivity;
    private GlideHelper mGlideHelper;

    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, CheckRecordActivity.class);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_check_record);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.check_record_swipe_refresh_layout);
        mActivity = this;
        mGlideHelper = new GlideHelper();
        mList = new ArrayList<>();
    }

    @Override
    protected void initHeader() {
        mTextTitle.setText("检查记录");
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        setRefresh(true);
        // Restarting at page 1 asks for the first page again; the callback clears old records only
        // when the response flags a first page.
        mPage = 1;
        initData();
        setRefresh(false);
    }

    @Override
    public void initView() {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new LinearLayoutItemDecoration(mActivity, 0, R.drawable.gray_height_divider));
        adapter = new CheckRecordAdapter();
        mRecyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(mRecyclerView);
        //加载更多
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advance before requesting, e.g. from page 2 to 3, because initData reads mPage
                // when it sends the request.
                mPage += 1;
                initData();
            }
        }, mRecyclerView);
        //item 点击事件.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            }
        });
        //item 子View 点击事件.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                final int iid = view.getId();
                if (iid == R.id.item_check_record_img) {
                    // BaseImgUrl is prefixed to the record's result image path, and the gallery
                    // opens this one-item list at index 0.
                    List<String> imageUrls = new ArrayList<>();
                    imageUrls.add(BaseService.BaseImgUrl + mList.get(i).getResultImg());
                    UIHelper.showImageGalleryByString(mActivity, imageUrls, 0);
                }
            }
        });
    }

    @Override
    public void initData() {
        YouTuService.me.checkRecord(mActivity, App.USER_INFO.getData().getId(), mPage, 10).execute(new HttpCallBack<CheckRecord>() {
            @Override
            public void onError(Exception e) {
                Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_LONG).show();
                onPageFailed();
            }

            @Override
            public void onSuccess(CheckRecord checkRecord) {
                if (checkRecord.getCode() == 200) {
                    // A first page replaces everything: clearing mList empties the adapter's data
                    // before the new items are added below, and the refresh indicator is stopped
                    // here.
                    if (checkRecord.getData().isFirstPage()) {
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        setRefresh(false);
                        // When the server reports zero rows in total, the grid shows the no-more
                        // layout instead of staying blank.
                        if (checkRecord.getData().getTotalRow() == 0) {
                            adapter.setEmptyView(R.layout.view_no_more);
                        }
                    }
                    // Appends the page to the adapter; loadMoreComplete lets the next scroll
                    // trigger another load, and on the last page loadMoreEnd stops further page
                    // requests.
                    adapter.addData(checkRecord.getData().getList());
                    adapter.loadMoreComplete();
                    if (checkRecord.getData().isLastPage()) {
                        adapter.loadMoreEnd();
                    }
                } else {
                    // A non-200 code is handled like a network error: the server message is shown
                    // and the page is rolled back.
                    ToastUtil.longToast(mContext, checkRecord.getMsg());
                    onPageFailed();
                }
            }
        });
    }

    /**
     * On page 1 there is nothing to roll back, so a first-page failure leaves mPage at 1 and does
     * not show the load-more failure state.
     */
    private void onPageFailed() {
        // A failed load-more steps the page back so a retry asks for the same page.
        if (mPage > 1) {
            mPage -= 1;
            adapter.loadMoreFail();
        }
    }

    private class CheckRecordAdapter extends BaseQuickAdapter<CheckRecord.DataBean.ListBean, BaseViewHolder> {
        public CheckRecordAdapter() {
            super(R.layout.item_check_record, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, CheckRecord.DataBean.ListBean item) {

            mGlideHelper.init(mContext, item.getResultImg(), (ImageView) helper.getView(R.id.item_check_record_img));
            // Registering the image as a child-click view routes taps on it to the
            // OnItemChildClickListener set in initView.
            helper.addOnClickListener(R.id.item_check_record_img);
            // Zero errors shows the praise message; otherwise the count is inserted, e.g. 3 errors
            // gives the careless message naming 3 questions.
            helper.setText(R.id.item_check_record_tv, item.getErrorCount() == 0 ? "全部正确，太棒了，继续保持哦！" : "太粗心了有" + item.getErrorCount() + "道题目没有做对哦！");
        }
    }
}
