/*
 * Shows the current user's series-course orders as a paged list with pull-to-refresh and
 * load-more. initData requests page mPage, 10 rows at a time, and appends the rows to mList, which
 * is also the adapter's data list. requestDataRefresh resets to page 1, and load-more moves to the
 * next page. Row buttons open the order detail, open the course, start or view an evaluation, or
 * delete the order and reload. The fragment registers with EventBus in createView and unregisters
 * in onDestroy, and it reloads from page 1 whenever a ReloadOrderEvent arrives, such as the one
 * SeriesEvaluateActivity posts.
 */
package com.telnerel.network.activity.mine.mineOrder;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.refresh.RefreshBaseFragment;
import com.telnerel.network.R;
import com.telnerel.network.activity.mine.MineEvaluateActivity;
import com.telnerel.network.activity.series.SeriesDetActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadOrderEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.MineSeriesOrderModel;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SeriesCourseFragment extends RefreshBaseFragment {
    @ViewById(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    /**
     * The adapter is constructed over mList, so mList.get(position) in the click handler refers to
     * the same row the adapter shows.
     */
    private mBaseQuickAdapter mAdapter;
    private List<MineSeriesOrderModel.DataBean.ListBean> mList;
    /**
     * The 1-based page the next initData call requests. Load-more increments it before the
     * request, and a failed request for a page above 1 decrements it again.
     */
    private int mPage = 1;
    private GlideHelper mGlideHelper;
    private Activity mActivity;

    public SeriesCourseFragment() {
    }

    public static SeriesCourseFragment newInstance(int pos) {
        Bundle args = new Bundle();
        args.putInt("position", pos);
        SeriesCourseFragment fragment = new SeriesCourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createView can run again for the same fragment instance, and EventBus throws if a
        // subscriber registers twice, hence the check.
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
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // EventBus会报错：添加@Subscribe，并确定订阅方法，否则将此类注册到 EventBus 会导致抛出异常。
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadOrderEvent event) {
        // Clearing and notifying first removes the old rows at once, before the reload reaches the
        // server. The handler runs on the main thread because it touches the adapter.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        requestDataRefresh();
    }

    @Override
    public void activityCreated() {
        // mList must exist before initView builds the adapter over it, so this line has to stay
        // ahead of initView.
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
        // Resetting to 1 makes the response a first page, which clears mList before the new rows
        // are added.
        mPage = 1;
        initData();
    }

    @Override
    public void initHeader() {

    }

    public void initView() {
        // A span count of 1 gives a single-column vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new mBaseQuickAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Binding lets the adapter's load-more detection and setEmptyView(layoutId) work against
        // this RecyclerView.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.gray_light_f7f7f7));
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // After a failure on page 3, onError sets mPage back to 2, so the next scroll to
                // the end requests page 3 again.
                mPage++;
                initData();
            }
        }, mRecyclerView);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.item_series_layout:
                        SeriesOrderDetActivity.show(mContext, mList.get(position).getId());
                        break;
                    case R.id.item_series_order_see:
                        SeriesDetActivity.show(mContext, mList.get(position).getSeries_course_id(),2);
                        break;
                    case R.id.item_series_order_pj:
                        // Status 1 opens the evaluation screen; the evaluated status 3 opens my evaluations.
                        if (mList.get(position).getStatus() == 1) {
                            SeriesEvaluateActivity.show(mContext, mList.get(position).getId());
                        } else if (mList.get(position).getStatus() == 3) {
                            MineEvaluateActivity.show(mContext);
                        }
                        break;
                    case R.id.tem_series_order_del:
                        // After a successful delete the whole list is reloaded from page 1, rather
                        // than the row being removed locally.
                        UserV2Service.me.delSeriesCourseOrder(mActivity, mList.get(position).getId()).execute(new HttpCallBack<CommonRet>() {
                            @Override
                            public void onSuccess(CommonRet result) {
                                // A server error code in CommonRet is not checked here, so the
                                // list reloads even when the delete was refused.
                                requestDataRefresh();
                            }

                            @Override
                            public void onError(Exception e) {
                                ToastUtil.shortToast(mContext, R.string.net_error);
                            }
                        });
                        break;
                }
            }
        });
    }

    private void initData() {
        // Requests page mPage with 10 rows for App.userId. The response decides whether mList is
        // replaced (first page) or extended, and whether load-more stays enabled.
        UserV2Service.me.mineSeriesCourseOrder(mActivity, App.userId, mPage, 10).execute(new HttpCallBack<MineSeriesOrderModel>() {
            @Override
            public void onSuccess(MineSeriesOrderModel result) {
                if (result.getCode() == 200) {
                    // Only the first page clears old rows and stops the refresh spinner. If the
                    // server reports 0 rows in total, the empty-state layout is shown instead.
                    if (result.getData().isFirstPage()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        setRefresh(false);
                        if (result.getData().getTotalRow() == 0) {
                            mAdapter.setEmptyView(R.layout.view_no_course_more);
                        }
                    }
                    mAdapter.addData(result.getData().getList());
                    // loadMoreComplete re-arms load-more for the next scroll. loadMoreEnd then
                    // turns it off when the server marks this page as the last.
                    mAdapter.loadMoreComplete();
                    if (result.getData().isLastPage()) {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    setRefresh(false);
                    ToastUtil.longToast(mActivity, result.getMsg());
                }
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                setRefresh(false);
                // Page 1 has no load-more footer to fail, so only later pages roll back and show
                // the retry state.
                if (mPage > 1) {
                    mPage--;
                    mAdapter.loadMoreFail();
                }
            }
        });
    }

    private class mBaseQuickAdapter extends BaseQuickAdapter<MineSeriesOrderModel.DataBean.ListBean, BaseViewHolder> {


        public mBaseQuickAdapter() {
            super(R.layout.item_mine_series_order, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, MineSeriesOrderModel.DataBean.ListBean item) {
            mGlideHelper.init(mContext, item.getPicture(), (ImageView) helper.getView(R.id.item_series_order_img));
            helper.setText(R.id.item_series_order_title, item.getTitle());
            helper.setText(R.id.item_series_order_user_name, item.getWeixin_name());
            // Keeps only the first 16 characters of the creation time. A shorter string would
            // throw StringIndexOutOfBoundsException.
            helper.setText(R.id.item_series_order_time, item.getCreate_time().substring(0, 16));
            helper.setText(R.id.item_series_order_num, String.valueOf(item.getSales()));
            // With a share deduction the shown price is the net amount: a price of 100 with a
            // deduction of 20 shows "80学币".
            helper.setText(R.id.item_series_order_price, (item.isIs_share_deduct() ? item.getPrice() - item.getDeduct_price() : item.getPrice()) + "学币");
            // Only the row at the last position gets a white background. Other rows keep whatever
            // the item layout sets.
            if (helper.getAdapterPosition() == mList.size()-1){
                helper.setBackgroundColor(R.id.item_series_order_layout, getResources().getColor(R.color.white));
            }
            // Status 3 shows the gray "evaluated" label. Every other status shows the orange
            // "evaluate now" label, though the click handler acts only on statuses 1 and 3.
            if (item.getStatus() == 3) {
                helper.setTextColor(R.id.item_series_order_pj, getResources().getColor(R.color.gray));
                helper.setText(R.id.item_series_order_pj, "已评价");
            } else {
                helper.setTextColor(R.id.item_series_order_pj, getResources().getColor(R.color.text_color_orange));
                helper.setText(R.id.item_series_order_pj, "立即评价");
            }
            // 注意设置点击事件！
            helper.addOnClickListener(R.id.item_series_order_pj);
            // These ids must match the cases in the fragment's onItemChildClick switch, or the
            // taps are never delivered.
            helper.addOnClickListener(R.id.item_series_order_see);
            helper.addOnClickListener(R.id.tem_series_order_del);
            helper.addOnClickListener(R.id.item_series_layout);
        }
    }
}
