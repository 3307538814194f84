/*
 * Shows a paged, pull-to-refresh list of discounted series courses fetched from SeriesService at
 * ten items per request. createView creates the row list, the adapter is built on that list in
 * initView together with its load-more and item-click listeners, and initData fetches whatever
 * page mPage holds. A refresh resets mPage to 1, load-more increments it, and a failed request for
 * a later page steps it back so the same page is asked for again. The response callback clears the
 * rows on the first page, appends every page, and drives the adapter's load-more state.
 */
package com.telnerel.network.activity.series;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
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
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.model.SpecialSeriesModel;
import com.telnerel.network.service.SeriesService;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SpecialSeriesActivity extends BaseBarActivity {

    @ViewById(R.id.special_series_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;

    private GlideHelper mGlideHelper;
    private mBaseQuickAdapter mAdapter;
    /**
     * 1-based page number sent with each request; the two failure paths in initData decrement it
     * again after a failed load-more.
     */
    private int mPage = 1;
    /**
     * The adapter is constructed on this list, so it must be created before initView runs; the
     * item-click handler and convert also read it directly by index and size.
     */
    private List<SpecialSeriesModel.DataBean.ListBean> mList;
    private Activity mActivity;

    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, SpecialSeriesActivity.class);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_special_series);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.special_series_swipe_refresh_layout);
        mActivity = this;
        mGlideHelper = new GlideHelper();
        mList = new ArrayList<>();
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        setRefresh(true);
        mPage = 1;
        initData();
    }


    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("特惠课程");
    }

    @Override
    public void initView() {
        // A staggered grid with one span behaves as a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRecyclerView.setAdapter(mAdapter = new mBaseQuickAdapter());
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Lets a header and the empty view be shown at the same time.
        mAdapter.setHeaderAndEmpty(true);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before fetching; if the fetch fails, onError or the non-200
                // branch undoes it. For example, a failure on page 3 sets mPage back to 2, so the
                // next load-more asks for page 3 again.
                mPage++;
                initData();
            }
        }, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the detail screen for the clicked row's id, always with the fixed second
                // argument 1.
                SeriesDetActivity.show(mContext, mList.get(position).getId(), 1);
            }
        });
    }

    @Override
    public void initData() {
        SeriesService.me.getSpecialSeries(mActivity, mPage, 10)
                .execute(new HttpCallBack<SpecialSeriesModel>() {
                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        Log.e("initData", String.valueOf(e.getLocalizedMessage()));
                        setRefresh(false);
                        // Only a load-more request rolls back; a failed first page leaves mPage at
                        // 1 and just stops the spinner.
                        if (mPage > 1) {
                            mPage--;
                            mAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onSuccess(SpecialSeriesModel model) {
                        if (model.getCode() == 200) {
                            // On the first page the old rows are dropped, and the empty layout is
                            // set when the server reports zero rows in total.
                            if (model.getData().isFirstPage()) {
                                mList.clear();
                                mAdapter.notifyDataSetChanged();
                                setRefresh(false);
                                if (model.getData().getTotalRow() == 0) {
                                    mAdapter.setEmptyView(R.layout.view_no_course_more);
                                }
                            }
                            // The size is taken before appending so the previous last row can be
                            // found afterwards.
                            int oldSize = mList.size();
                            mAdapter.addData(model.getData().getList());
                            if (oldSize > 0) {
                                // Rebinds the row that used to be last so convert can switch it
                                // from the white last-row background to gray. With no header and
                                // 10 old rows, position 9 is refreshed.
                                mAdapter.notifyItemChanged(mAdapter.getHeaderLayoutCount() + oldSize - 1);
                            }
                            mAdapter.loadMoreComplete();
                            // loadMoreEnd after loadMoreComplete marks the list as finished, so
                            // the load-more listener stops requesting pages.
                            if (model.getData().isLastPage()) {
                                mAdapter.loadMoreEnd();
                            }
                        } else {
                            // A non-200 code shows the server's message and then takes the same
                            // rollback path as a network error.
                            ToastUtil.longToast(mContext, model.getMsg());
                            setRefresh(false);
                            if (mPage > 1) {
                                mPage--;
                                mAdapter.loadMoreFail();
                            }
                        }
                    }
                });
    }

    /**
     * Binds each course entry to the item layout; its data is the activity's mList.
     */
    private class mBaseQuickAdapter extends BaseQuickAdapter<SpecialSeriesModel.DataBean.ListBean, BaseViewHolder> {

        public mBaseQuickAdapter() {
            super(R.layout.item_series_course_home, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, SpecialSeriesModel.DataBean.ListBean item) {
            mGlideHelper.init(mContext, item.getPicture(), (ImageView) helper.getView(R.id.item_series_home_img));
            helper.setText(R.id.item_series_home_title, item.getTitle());
            helper.setText(R.id.item_series_home_user_name, item.getWeixinName());
            // Keeps the first 16 characters of the creation time, so the string must be at least
            // that long or substring throws; "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm".
            helper.setText(R.id.item_series_home_time, item.getCreateTime().substring(0, 16));
            helper.setText(R.id.item_series_home_num, String.valueOf(item.getSales()));
            helper.setText(R.id.item_series_home_browse_num, String.valueOf(item.getBrowseNum()));
            // With share deduction on, the shown price is price minus deductPrice, else price.
            // Price 50 with deduct 10 shows 40 followed by the fixed suffix.
            helper.setText(R.id.item_series_home_price, (item.isIsShareDeduct() ?
                    item.getPrice() - item.getDeductPrice() : item.getPrice()) + "学币");
            // Only the row whose adapter position equals the last index of mList gets a white
            // background; the others are light gray.
            if (helper.getAdapterPosition() == mList.size() - 1) {
                helper.setBackgroundColor(R.id.item_series_layout, getResources().getColor(R.color.white));
            } else {
                helper.setBackgroundColor(R.id.item_series_layout, getResources().getColor(R.color.gray_light_f7f7f7));
            }
            // Hidden first because row views are recycled; the struck-through original price is
            // shown only when it is above the current price.
            helper.setGone(R.id.item_series_home_old_price, false);
            if (item.getOriginalPrice() > item.getPrice()) {
                helper.setText(R.id.item_series_home_old_price,
                        item.getOriginalPrice() == 0 ? "免费" : item.getOriginalPrice() + "学币");
                ((TextView) helper.getView(R.id.item_series_home_old_price)).getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                helper.setGone(R.id.item_series_home_old_price, true);
            }
        }
    }

}
