/*
 * Shows the series courses of the teacher whose id is in UserPageActivity.teacherId as a vertical
 * list, fetched ten per page through UserV2Service. activityCreated registers for events and
 * creates the shared list and image helper, then builds the list and requests page 1. Later pages
 * load when the adapter asks for more, and a RefreshUserPageEvent restarts from page 1. mPage is
 * the only paging state: it goes up before each load-more and back down on failure, while the
 * server's first-page flag decides when old rows are cleared. Tapping a row opens
 * SeriesDetActivity for that course's id.
 */
package com.telnerel.network.activity.mine.minePage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.base.BaseFragment;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.network.R;
import com.telnerel.network.activity.series.SeriesDetActivity;
import com.telnerel.network.event.RefreshUserPageEvent;
import com.telnerel.network.model.UserSeriesModel;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;
import com.telnerel.network.widget.CustomViewpager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 他人主页：已开课程
 */
@SuppressLint("ValidFragment")
public class UserSeriesFragment extends BaseFragment {

    @ViewById(R.id.recycler_view)
    private RecyclerView mRecyclerView;

    private mBaseQuickAdapter mAdapter;
    /**
     * The adapter is built on this same list, so addData appends here and click positions index
     * straight into it.
     */
    private List<UserSeriesModel.DataBean.ListBean> mList;
    private GlideHelper mGlideHelper;
    private int position = 0;
    private Activity mActivity;
    /**
     * Page to request next, starting at 1. Only load-more raises it, and only a failed load-more
     * lowers it.
     */
    private int mPage = 1;
    public CustomViewpager vp;

    public UserSeriesFragment(CustomViewpager vp) {
        this.vp = vp;
    }

    @Override
    public void initHeader() {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        // Passes the inflated root to the pager with index 0 before returning it.
        vp.setObjectForPosition(view, 0);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
    }

    @Override
    public void activityCreated() {
        // EventBus throws if one subscriber registers twice, so registration is checked first in
        // case this runs again for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mActivity = getActivity();
        mGlideHelper = new GlideHelper();
        // Must be created before initView, because the adapter's constructor takes this list as
        // its data.
        mList = new ArrayList<>();
        initView();
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(RefreshUserPageEvent event) {
        // Restarts at page 1. The reply's first-page flag then clears the old rows before the new
        // ones are added.
        mPage = 1;
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter = new mBaseQuickAdapter());
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request. onError and a non-200 reply step it
                // back, so the next load-more asks for the same page again.
                mPage++;
                initData();
            }
        }, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SeriesDetActivity.show(mContext, mList.get(position).getId(), 1);
            }
        });
    }

    public void initData() {
        UserV2Service.me.userSeriesCourse(mActivity, UserPageActivity.teacherId, mPage, 10).execute(new HttpCallBack<UserSeriesModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                Log.e("initData", String.valueOf(e.getLocalizedMessage()));
                // Only a load-more page is rolled back. A failed first page leaves mPage at 1, and
                // there is no load-more state to reset.
                if (mPage > 1) {
                    mPage--;
                    mAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(UserSeriesModel userSeriesModel) {
                if (userSeriesModel.getCode() == 200) {
                    if (userSeriesModel.getData().isFirstPage()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    int oldSize = mList.size();
                    mAdapter.addData(userSeriesModel.getData().getList());
                    if (oldSize > 0) {
                        // Rebinds the row that used to be last so convert can turn its background
                        // from white to gray. With oldSize 10 and no header, that is position 9.
                        mAdapter.notifyItemChanged(mAdapter.getHeaderLayoutCount() + oldSize - 1);
                    }
                    mAdapter.loadMoreComplete();

                    //当前页是最后一页
                    if (userSeriesModel.getData().isLastPage()) {
                        // loadMoreComplete runs first to end the loading state. On the last page,
                        // loadMoreEnd then stops further load-more requests.
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    ToastUtil.longToast(mContext, userSeriesModel.getMsg());
                    if (mPage > 1) {
                        mPage--;
                        mAdapter.loadMoreFail();
                    }
                }
            }
        });
    }

    private class mBaseQuickAdapter extends BaseQuickAdapter<UserSeriesModel.DataBean.ListBean, BaseViewHolder> {

        public mBaseQuickAdapter() {
            super(R.layout.item_series_course_home, mList);
        }

        @Override
        protected void convert(BaseViewHolder holder, UserSeriesModel.DataBean.ListBean item) {
            mGlideHelper.init(mContext, item.getPicture(), (ImageView) holder.getView(R.id.item_series_home_img));
            holder.setText(R.id.item_series_home_title, item.getTitle());
            holder.setText(R.id.item_series_home_user_name, item.getWeixinName());
            // Shows only the first 16 characters of the creation time, so createTime must be at
            // least that long or substring throws.
            holder.setText(R.id.item_series_home_time, item.getCreateTime().substring(0, 16));
            holder.setText(R.id.item_series_home_num, String.valueOf(item.getSales()));
            holder.setText(R.id.item_series_home_browse_num, String.valueOf(item.getBrowseNum()));

            StringBuilder price =  new StringBuilder();
            // When isShareDeduct is set, the deduction is subtracted: a price of 100 with a
            // deductPrice of 20 shows 80 before 学币.
            price.append(item.isIsShareDeduct() ? item.getPrice() - item.getDeductPrice() : item.getPrice());
            price.append("学币");

            holder.setText(R.id.item_series_home_price, price.toString());

            // The row at the last list position is white and every other row is light gray. The
            // notifyItemChanged in onSuccess keeps this correct after a page is appended.
            if (holder.getAdapterPosition() == mList.size() - 1) {
                holder.setBackgroundColor(R.id.item_series_layout, getResources().getColor(R.color.white));
            } else {
                holder.setBackgroundColor(R.id.item_series_layout, getResources().getColor(R.color.gray_light_f7f7f7));
            }

            // Rows are recycled, so the old price is hidden first and shown again only when
            // originalPrice exceeds price.
            holder.setGone(R.id.item_series_home_old_price, false);

            if (item.getOriginalPrice() > item.getPrice()) {
                holder.setText(R.id.item_series_home_old_price, item.getOriginalPrice()==0 ? "免费" : item.getOriginalPrice() + "学币");
                ((TextView) holder.getView(R.id.item_series_home_old_price)).getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.setGone(R.id.item_series_home_old_price, true);
            }
        }
    }
}
