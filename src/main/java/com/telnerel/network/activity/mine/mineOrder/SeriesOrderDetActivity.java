/*
 * Shows one series-course order: a header with picture, title, teacher, subject/grade, lesson
 * count and amount paid, plus the course's lesson list. initData loads the order by the id passed
 * to show() and fills both the header and mCLList, the adapter's data list. Pull-to-refresh calls
 * initData again. Tapping a lesson's play button fetches a playable URL and opens the video
 * player. The header buttons open the evaluation screen or the course page.
 */
package com.telnerel.network.activity.mine.mineOrder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.activity.series.SeriesDetActivity;
import com.telnerel.network.activity.series.VideoPlayerActivity;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.SeriesOrderDetModel;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.service.VodService;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SeriesOrderDetActivity extends BaseBarActivity {
    /**
     * Order id from the "id" intent extra, 0 when absent.
     */
    private int id;
    /**
     * Stays null until the first successful load, which is why the see-course click checks it.
     */
    private SeriesOrderDetModel.DataBean order;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.series_order_currency)
    private TextView mSeriesOrderCurrency;
    @ViewById(R.id.series_order_grade)
    private TextView mSeriesOrderGrade;
    @ViewById(R.id.series_order_hours)
    private TextView mSeriesOrderHours;
    @ViewById(R.id.series_order_recycler_view)
    private RecyclerView mCLRecyclerView;
    @ViewById(R.id.series_order_evaluate)
    private TextView mSeriesOrderEvaluate;
    @ViewById(R.id.series_order_img)
    private ImageView mSeriesOrderImg;
    @ViewById(R.id.series_order_teacher)
    private TextView mSeriesOrderTeacher;
    @ViewById(R.id.series_order_title)
    private TextView mSeriesOrderTitle;

    private mBaseCLQuickAdapter mCLAdapter;
    private List<SeriesOrderDetModel.DataBean.ListBean> mCLList;
    private Activity mActivity;
    private GlideHelper mGlideHelper;

    public static void show(Context from, int id) {
        String[] keys = {"id"};
        Object[] values = {id};
        ToActivityUtil.toNextActivity(from, SeriesOrderDetActivity.class, keys, values);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("订单详情");
    }

    @Override
    public void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mCLRecyclerView.setLayoutManager(linearLayoutManager);
        mCLAdapter = new mBaseCLQuickAdapter();
        mCLRecyclerView.setAdapter(mCLAdapter);
        // With nested scrolling off, the lesson list scrolls along with its parent layout instead
        // of on its own.
        mCLRecyclerView.setNestedScrollingEnabled(false);
        mCLAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.item_series_course_play:
                        // A waiting indicator is shown for the lookup, and both callbacks cancel
                        // it so it never stays up.
                        WaitingUtils.init(mActivity);
                        // The lesson's video id is exchanged for a play URL, which comes back in
                        // the result's data field and is passed to the player.
                        VodService.me.getPlayUrl(mActivity, mCLList.get(position).getVideoUrl()).execute(new HttpCallBack<CommonRet>() {
                            @Override
                            public void onSuccess(CommonRet result) {
                                WaitingUtils.cancel();
                                if (result.getCode() == 200) {
                                    VideoPlayerActivity.show(mContext, result.getData());
                                } else {
                                    ToastUtil.longToast(mContext, result.getMsg());
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                WaitingUtils.cancel();
                                ToastUtil.shortToast(mContext, R.string.net_error);
                            }
                        });
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        // Each call replaces the header fields and the whole lesson list with the server's copy of
        // the order.
        UserV2Service.me.mineSeriesCourseOrderDet(mActivity, id).execute(new HttpCallBack<SeriesOrderDetModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                setRefresh(false);
            }

            @Override
            public void onSuccess(SeriesOrderDetModel result) {
                if (result.getCode() == 200) {
                    order = result.getData();
                    mGlideHelper.init(mContext, order.getPicture(), mSeriesOrderImg);
                    mSeriesOrderTitle.setText(order.getTitle());
                    mSeriesOrderTeacher.setText(order.getWeixin_name());
                    mSeriesOrderGrade.setText(order.getSubject_name() + "/" + order.getGrade_name());
                    mSeriesOrderHours.setText("共" + order.getClass_num() + "课时");
                    mSeriesOrderCurrency.setText(order.getActual_pay() + "学币");
                    // Only status 3 changes the evaluate button, graying and disabling it. Any
                    // other status leaves the layout's default state.
                    if (order.getStatus() == 3) {
                        mSeriesOrderEvaluate.setText("已评价");
                        mSeriesOrderEvaluate.setTextColor(getResources().getColor(R.color.gray));
                        mSeriesOrderEvaluate.setEnabled(false);
                    }
                    // Clearing before adding makes a refresh replace the lessons instead of
                    // repeating them.
                    mCLList.clear();
                    mCLAdapter.notifyDataSetChanged();
                    mCLAdapter.addData(result.getData().getList());
                } else {
                    ToastUtil.longToast(mContext, result.getMsg());
                }
                // Runs for both the 200 branch and the error branch, so the refresh spinner always
                // stops after a response.
                setRefresh(false);
            }
        });
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_series_order_det);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.order_swipe_refresh_layout);
        mActivity = this;
        mGlideHelper = new GlideHelper();
        mCLList = new ArrayList<>();
        // mCLList must exist before initView builds the adapter over it.
        id = getIntent().getIntExtra("id", 0);
    }


    @OnClick(R.id.series_order_evaluate)
    private void seriesOrderEvaluateClick(){
        // The evaluation screen posts ReloadOrderEvent, which this activity does not subscribe to.
        // The evaluated state shows here only after a refresh.
        SeriesEvaluateActivity.show(mContext,id);
    }
    @OnClick(R.id.series_order_see_course)
    private void seriesOrderSeeCourseClick(){
        // the order details may not have been loaded yet
        if (order == null) {
            return;
        }
        SeriesDetActivity.show(mContext,order.getSeries_course_id(),1);
    }

    @Override
    public void requestDataRefresh() {
        // Only the order detail request is repeated. Nothing is paged here.
        super.requestDataRefresh();
        setRefresh(true);
        initData();
    }


    private class mBaseCLQuickAdapter extends BaseQuickAdapter<SeriesOrderDetModel.DataBean.ListBean, BaseViewHolder> {

        public mBaseCLQuickAdapter() {
            super(R.layout.item_series_course_list, mCLList);
        }

        @Override
        protected void convert(BaseViewHolder helper, SeriesOrderDetModel.DataBean.ListBean item) {
            // Lesson numbers are 1-based and padded to two digits: position 0 shows "01", and
            // position 11 shows "12".
            int pos = helper.getAdapterPosition() + 1;
            helper.setText(R.id.item_series_course_no, (pos < 10 ? "0" : "") + pos);
            helper.setText(R.id.item_series_course_title, item.getName());
            // In this library setGone's flag means "visible", so the play button is always shown
            // and the live badge is hidden by default.
            helper.setGone(R.id.item_series_course_play, true);
            helper.addOnClickListener(R.id.item_series_course_play);
            helper.setGone(R.id.item_series_course_live, false);
            if (item.getType() == 1) {
                // Type 1 shows a duration: 45 shows "45秒", and 150 shows "2分钟" because of integer
                // division.
                if (item.getDuration() < 60) {
                    helper.setText(R.id.item_series_course_time, item.getDuration() + "秒");
                } else {
                    helper.setText(R.id.item_series_course_time, item.getDuration() / 60 + "分钟");
                }
            } else {
                helper.setGone(R.id.item_series_course_live, true);
                helper.setTextColor(R.id.item_series_course_time, getResources().getColor(R.color.colorAccentOrange));
                // Other types show the live badge and the time span: the first 16 characters of
                // the start time, a dash, then characters 11 to 15 of the end time. Either string
                // being too short throws.
                helper.setText(R.id.item_series_course_time, item.getStartTime().substring(0, 16) + "-" + item.getEndTime().substring(11, 16));
            }
        }
    }
}
