/*
 * Lists the user's favourited series courses 10 per page and opens a course's detail screen when a
 * row is tapped. initView sets up the adapter over mList with item-click and load-more listeners.
 * Both refresh and load-more go through initData, which fetches page mPage for App.userId. mPage
 * is raised before a load-more request and lowered again on any failure past page 1, and a
 * first-page reply clears mList before rows are appended. Each row's background depends on whether
 * it is the last item, so appending a page also redraws the row that was last before.
 */
package com.telnerel.network.activity.mine;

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
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.activity.series.SeriesDetActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.model.FavSeriesModel;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MineFavSeriesActivity extends BaseBarActivity {

    @ViewById(R.id.mine_fav_series_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    private Activity mActivity;
    private GlideHelper mGlideHelper;
    /**
     * The adapter is built on this same list object, so mList.get(position) in the click handler
     * returns the tapped row's item.
     */
    private List<FavSeriesModel.DataBean.ListBean> mList;
    private mBaseQuickAdapter mAdapter;
    private int mPage = 1;

    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, MineFavSeriesActivity.class);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_mine_fav_series);
        mSwipeRefreshLayout = findViewById(R.id.mine_fav_series_swipe_refresh_layout);
        mActivity = this;
        mGlideHelper = new GlideHelper();
        mList = new ArrayList<>();
    }

    @Override
    public void requestDataRefresh() {
        // Resets to page 1 without rebuilding the adapter. The spinner is cleared when the first
        // page or a failure comes back.
        super.requestDataRefresh();
        setRefresh(true);
        mPage = 1;
        initData();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("我的收藏");
    }

    @Override
    public void initView() {
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = new mBaseQuickAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Passes the course id and the constant 1 to the detail screen.
                SeriesDetActivity.show(mContext, mList.get(position).getId(), 1);
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request is made; initData lowers it again if the
                // request fails.
                mPage++;
                initData();
            }
        }, mRecyclerView);
    }

    @Override
    public void initData() {
        UserV2Service.me.mineSeriesCourseFav(mActivity, App.userId, mPage, 10).execute(new HttpCallBack<FavSeriesModel>() {
            @Override
            public void onError(Exception e) {
                // The spinner stops on both first-page and later-page failures. Past page 1 the
                // page steps back, so a failed page 4 returns mPage to 3, and the footer is marked
                // failed. String.valueOf turns a null message into the text "null" before it is
                // logged.
                setRefresh(false);
                if (mPage > 1) {
                    mPage--;
                    mAdapter.loadMoreFail();
                }
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                Log.e("initData", String.valueOf(e.getLocalizedMessage()));
            }

            @Override
            public void onSuccess(FavSeriesModel favSeriesModel) {
                if (favSeriesModel.getCode() == 200) {
                    if (favSeriesModel.getData().isFirstPage()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        setRefresh(false);
                        if (favSeriesModel.getData().getTotalRow() == 0) {
                            mAdapter.setEmptyView(R.layout.view_no_course_more);
                        }
                    }
                    // oldSize is read before addData. With no header and 10 rows shown, row 9 was
                    // bound white as the last item, so notifyItemChanged(0 + 10 - 1) rebinds it
                    // gray once page 2 arrives. The call is skipped when the list was empty, which
                    // avoids position -1 on the first page.
                    int oldSize = mList.size();
                    mAdapter.addData(favSeriesModel.getData().getList());
                    if (oldSize > 0) {
                        mAdapter.notifyItemChanged(mAdapter.getHeaderLayoutCount() + oldSize - 1);
                    }
                    mAdapter.loadMoreComplete();
                    if (favSeriesModel.getData().isLastPage()) {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    // A non-200 reply rolls back the same way as onError, but shows the server's
                    // msg in a long toast instead of the network-error text.
                    setRefresh(false);
                    if (mPage > 1) {
                        mPage--;
                        mAdapter.loadMoreFail();
                    }
                    ToastUtil.longToast(MineFavSeriesActivity.this.mContext, favSeriesModel.getMsg());
                }
            }
        });
    }

    private class mBaseQuickAdapter extends BaseQuickAdapter<FavSeriesModel.DataBean.ListBean, BaseViewHolder> {

        public mBaseQuickAdapter() {
            super(R.layout.item_series_course_home, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, FavSeriesModel.DataBean.ListBean item) {
            mGlideHelper.init(mContext, item.getPicture(), ((ImageView) helper.getView(R.id.item_series_home_img)));
            helper.setText(R.id.item_series_home_title, item.getTitle());
            helper.setText(R.id.item_series_home_user_name, item.getWeixin_name());
            // Keeps the first 16 characters of create_time; substring throws if the string is
            // shorter.
            helper.setText(R.id.item_series_home_time, item.getCreate_time().substring(0, 16));
            helper.setText(R.id.item_series_home_num, String.valueOf(item.getSales()));
            helper.setText(R.id.item_series_home_browse_num, String.valueOf(item.getBrowse_num()));
            //价格
            helper.setText(R.id.item_series_home_price, (item.isIs_share_deduct() ? (item.getPrice() - item.getDeduct_price()) : item.getPrice()) + "学币");
            // Compares the holder's adapter position with the last list index, so only the final
            // row is white and the rest are light gray. This is why onSuccess rebinds the row that
            // was previously last.
            if (helper.getAdapterPosition() == mList.size() - 1) {
                helper.setBackgroundColor(R.id.item_series_layout, getResources().getColor(R.color.white));
            } else {
                helper.setBackgroundColor(R.id.item_series_layout, getResources().getColor(R.color.gray_light_f7f7f7));
            }
            // Hidden first because holders are reused. The old price is shown only when
            // original_price is above price, struck through, and reads "免费" when it is 0.
            helper.setGone(R.id.item_series_home_old_price, false);
            if (item.getOriginal_price() > item.getPrice()) {
                helper.setText(R.id.item_series_home_old_price, item.getOriginal_price() == 0 ? "免费" : item.getOriginal_price() + "学币");
                ((TextView) helper.getView(R.id.item_series_home_old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                helper.setGone(R.id.item_series_home_old_price, true);
            }
        }
    }
}
