/*
 * Shows all evaluations of one series course in a paged list with pull-to-refresh and load-more.
 * show() passes the course id as an intent extra, createView reads it, and initData fetches page
 * mPage with ten rows per page. Refresh resets mPage to 1 and load-more increments it; both then
 * call initData, whose callback appends rows to the adapter, which shares mList as its data.
 * Failed replies and replies with a code other than 200 stop the refresh spinner, and past the
 * first page they undo the page increment.
 */
package com.telnerel.network.activity.series;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.telnerel.network.model.SeriesAllEvalModel;
import com.telnerel.network.service.SeriesService;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SeriesAllEvalActivity extends BaseBarActivity {

    public static void show(Context context, int seriesCourseId) {
        final String[] strings = new String[]{"seriesCourseId"};
        final Object[] objects = new Object[]{seriesCourseId};
        ToActivityUtil.toNextActivity(context, SeriesAllEvalActivity.class, strings, objects);
    }


    @ViewById(R.id.all_series_eval_recycler_view)
    private RecyclerView mRecyclerView;

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;

    private GlideHelper mGlideHelper;
    private List<SeriesAllEvalModel.DataBean.ListBean> mList;
    private mBaseQuickAdapter mAdapter;
    private Activity mActivity;
    private int seriesCourseId;

    /**
     * The page number sent to allSeriesEval starts at 1.
     */
    private int mPage = 1;

    @Override
    public void createView() {
        setContentView(R.layout.activity_series_all_eval);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.all_series_eval_swipe_refresh_layout);

        seriesCourseId = getIntent().getIntExtra("seriesCourseId", 0);
        mActivity = this;
        mGlideHelper = new GlideHelper();
        // mList must exist before initView builds the adapter, because the adapter's constructor
        // passes mList as its backing list.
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
        mTextTitle.setText("全部评价");
    }

    @Override
    public void initView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter = new mBaseQuickAdapter());

        // Binding lets setEmptyView(layoutId) inflate the empty layout against this RecyclerView
        // when the first page has no rows.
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
        SeriesService.me.allSeriesEval(mActivity, seriesCourseId, mPage, 10)
                .execute(new HttpCallBack<SeriesAllEvalModel>() {
                    @Override
                    public void onSuccess(SeriesAllEvalModel model) {

                        if (model.getCode() == 200) {

                            // Only a first page clears the old rows, so a refresh replaces the
                            // list while later pages append. The refresh spinner is also stopped
                            // here.
                            if (model.getData().isFirstPage()) {
                                mList.clear();
                                mAdapter.notifyDataSetChanged();
                                setRefresh(false);
                                // A totalRow of 0 means the course has no evaluations, so the
                                // empty-state layout is shown.
                                if (model.getData().getTotalRow() == 0) {
                                    mAdapter.setEmptyView(R.layout.view_no_course_more);
                                }
                            }
                            mAdapter.addData(model.getData().getList());
                            // loadMoreComplete re-arms load-more, and on the last page loadMoreEnd
                            // then stops further requests.
                            mAdapter.loadMoreComplete();
                            if (model.getData().isLastPage()) {
                                mAdapter.loadMoreEnd();
                            }

                        } else {
                            ToastUtil.longToast(mContext,model.getMsg());
                            setRefresh(false);
                            // Example: if loading page 3 fails, mPage drops back to 2, so the next
                            // load-more asks for page 3 again. A failed first page only stops the
                            // spinner.
                            if (mPage > 1) {
                                mPage--;
                                mAdapter.loadMoreFail();
                            }
                        }

                    }

                    @Override
                    public void onError(Exception e) {

                        Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        Log.e("initData", String.valueOf(e.getLocalizedMessage()));
                        setRefresh(false);
                        // This is the same rollback as for a non-200 reply.
                        if (mPage > 1) {
                            mPage--;
                            mAdapter.loadMoreFail();
                        }

                    }
                });
    }


    /**
     * The adapter runs over mList, and each row shows the name, date, score, avatar and text of
     * one evaluation.
     */
    private class mBaseQuickAdapter extends BaseQuickAdapter<SeriesAllEvalModel.DataBean.ListBean, BaseViewHolder> {

        public mBaseQuickAdapter() {
            super(R.layout.item_series_course_eval, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, SeriesAllEvalModel.DataBean.ListBean item) {


            helper.setText(R.id.item_series_eval_name, item.getWeixinName());
            // Keeps the first ten characters of evaluateTime; the string must have at least ten
            // characters, or substring throws.
            helper.setText(R.id.item_series_eval_time, item.getEvaluateTime().substring(0, 10));
            helper.setText(R.id.item_series_eval_score, String.valueOf(item.getEvaluateScore()));
            // The avatar is loaded into the row's ImageView through the activity's single
            // GlideHelper.
            mGlideHelper.init(mContext, item.getAvatar(), (ImageView) helper.getView(R.id.item_series_eval_avatar));
            helper.setText(R.id.item_series_eval_content, item.getEvaluate());
        }
    }


}
