/*
 * Lists the user's series courses in a single-column list, fetched ten per page from UserV2Service
 * and appended page by page. The adapter is built on the fragment's own mList, so rows added
 * through the adapter and lookups in the click handlers use the same list. Pull-to-refresh and a
 * ReloadSeriesEvent reset mPage to 1 and refetch, while the adapter's load-more callback raises
 * mPage before fetching and a failed load-more lowers it again. Whether a response replaces or
 * extends the list is decided by the server's first-page flag. Row taps open the series detail
 * screen, and the row's edit button opens the draft editor.
 */
package com.telnerel.network.activity.mine.mineCourse;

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
import com.telnerel.network.activity.mine.series.SeriesDraftEditActivity;
import com.telnerel.network.activity.series.SeriesDetActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadSeriesEvent;
import com.telnerel.network.model.MineSeriesCourseModel;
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
    private SeriesCourseAdapter mAdapter;
    private GlideHelper mGlideHelper;
    private List<MineSeriesCourseModel.DataBean.ListBean> mList;
    private Activity mActivity;
    private int mPage = 1;

    /**
     * Stores the given position in the arguments under the "position" key.
     */
    public static SeriesCourseFragment newInstance(int position) {
        SeriesCourseFragment fragment = new SeriesCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // EventBus throws if the same subscriber registers twice, so the check matters when
        // createView runs again for a recreated view.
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
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread and clears the shared list before refetching page 1. It relies on
     * activityCreated having already set mList and mAdapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadSeriesEvent event) {
        //重载数据
        mList.clear();
        mAdapter.notifyDataSetChanged();
        //重新刷新数据
        requestDataRefresh();
    }



    @Override
    public void initHeader() {

    }

    /**
     * The order matters here: mList must exist before initView, because the adapter takes it in
     * its constructor. mActivity must be set before initData, because both the request and the
     * toasts use it.
     */
    @Override
    public void activityCreated() {
        mList = new ArrayList<>();
        mActivity = getActivity();
        mGlideHelper = new GlideHelper();
        initView();
        initData();
    }

    /**
     * Going back to page 1 makes the response report a first page, so onSuccess clears the old
     * rows before adding new ones. The setRefresh(false) call here runs as soon as the request has
     * been issued, and onSuccess turns the spinner off again once a first page arrives.
     */
    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        setRefresh(true);
        mPage = 1;
        initData();
        setRefresh(false);
    }

    public void initView() {
        // A staggered layout with a span count of 1 gives one vertical column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter = new SeriesCourseAdapter());
        // Binding gives the adapter the RecyclerView it needs for load-more and for the empty view
        // set in onSuccess.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mRecyclerView.setBackgroundColor(getResources().getColor(R.color.gray_light_f7f7f7));
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the fetch, so after page 1 this asks for page 2. If
                // that request fails, mPage goes back to 1.
                mPage++;
                initData();
            }
        }, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes mList directly, which is the same list the adapter shows.
                SeriesDetActivity.show(mContext, mList.get(position).getId(), 2);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the two child ids registered in convert reach this switch.
                switch (view.getId()) {
                    case R.id.item_series_order_edit:
                        SeriesDraftEditActivity.show(mContext, mList.get(position).getId());
                        break;
                    case R.id.item_series_order_see:
                        SeriesDetActivity.show(mContext, mList.get(position).getId(), 2);
                        break;
                }
            }
        });
    }

    /**
     * 服务器请求数据
     */
    private void initData() {
        // Asks for page mPage with a page size of 10 for App.userId. The callbacks change the list
        // only through mList and the adapter.
        UserV2Service.me.mineSeriesCourse(mActivity, App.userId, mPage, 10).execute(new HttpCallBack<MineSeriesCourseModel>() {
            @Override
            public void onError(Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                // Only load-more requests are rolled back. For example, a failed page 3 puts mPage
                // back to 2, so the next load-more asks for page 3 again. A failed page 1 only
                // shows the toast.
                if (mPage > 1) {
                    mPage--;
                    mAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(MineSeriesCourseModel body) {
                if (body.getCode() == 200) {
                    // The flag comes from the server, not from mPage. Clearing before the append
                    // below lets a refresh replace the rows instead of duplicating them.
                    if (body.getData().isFirstPage()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        setRefresh(false);
                        // A total of zero shows the no-course layout in place of the list.
                        if (body.getData().getTotalRow()==0) {
                            mAdapter.setEmptyView(R.layout.view_no_course_more);
                        }

                    }
                    // addData appends to the shared mList and refreshes the view. loadMoreComplete
                    // ends the loading state, and loadMoreEnd on the last page stops any further
                    // load-more requests.
                    mAdapter.addData(body.getData().getList());
                    mAdapter.loadMoreComplete();
                    if (body.getData().isLastPage()) {
                        mAdapter.loadMoreEnd();
                    }

                } else {
                    // A non-200 code shows the server message and steps a load-more's page back;
                    // the list is left as it was.
                    ToastUtil.longToast(mActivity, body.getMsg());
                    if (mPage > 1) {
                        mPage--;
                        mAdapter.loadMoreFail();
                    }
                }

            }
        });
    }


    private class SeriesCourseAdapter extends BaseQuickAdapter<MineSeriesCourseModel.DataBean.ListBean, BaseViewHolder> {

        public SeriesCourseAdapter() {
            super(R.layout.item_mine_series_order, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, MineSeriesCourseModel.DataBean.ListBean item) {
            mGlideHelper.init(mContext, item.getPicture(), (ImageView) helper.getView(R.id.item_series_order_img));
            helper.setText(R.id.item_series_order_title, item.getTitle());
            helper.setText(R.id.item_series_order_user_name, item.getWeixin_name());
            // Keeps characters 0 to 15 of the creation time, so a 19-character timestamp loses its
            // last three characters. A string shorter than 16 characters makes substring throw.
            helper.setText(R.id.item_series_order_time, item.getCreate_time().substring(0, 16));
            helper.setText(R.id.item_series_order_num, String.valueOf(item.getSales()));
            // With share deduction on, the shown price is the price minus the deduction; for
            // example, a price of 30 with a deduction of 5 shows 25 plus the unit suffix.
            if (item.isIs_share_deduct()) {
                helper.setText(R.id.item_series_order_price, (item.getPrice() - item.getDeduct_price()) + "学币");
            } else {
                helper.setText(R.id.item_series_order_price, item.getPrice() + "学币");
            }

            // Only the row at the last index of mList gets a white background.
            if (helper.getAdapterPosition() == mList.size() - 1) {
                helper.setBackgroundColor(R.id.item_series_order_layout, getResources().getColor(R.color.white));
            }
            // Hides the pj view and shows the edit button, then registers the see and edit buttons
            // so their clicks reach onItemChildClick.
            helper.setGone(R.id.item_series_order_pj, false);
            helper.setGone(R.id.item_series_order_edit, true);
            helper.addOnClickListener(R.id.item_series_order_see);
            helper.addOnClickListener(R.id.item_series_order_edit);
        }
    }


}
