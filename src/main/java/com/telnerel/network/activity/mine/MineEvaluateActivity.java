/*
 * Shows the signed-in user's evaluations as a paged, single-column list and lets each one be
 * deleted. createView sets the layout and creates the backing list. initView builds a fresh
 * adapter over that list and hooks up load-more and delete clicks, and initData fetches one page
 * of 10 rows for App.userId at mPage. All callbacks share mPage and mList: load-more raises mPage,
 * a failure past page 1 lowers it, and a first-page reply clears mList before new rows are
 * appended. A successful delete calls requestDataRefresh, which rebuilds the adapter and reloads
 * from page 1.
 */
package com.telnerel.network.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.telnerel.network.app.App;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.MineEvaluateModel;
import com.telnerel.network.service.UserService;

import java.util.ArrayList;
import java.util.List;

public class MineEvaluateActivity extends BaseBarActivity {

    @ViewById(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    private Activity mActivity;
    private GlideHelper mGlideHelper;
    /**
     * The adapter is constructed over this same list, so clearing or appending here changes what
     * the RecyclerView shows.
     */
    private List<MineEvaluateModel.DataBean.ListBean> mList;
    /**
     * One-based number of the page to request next; it never drops below 1 because failures only
     * step it back when it is above 1.
     */
    private int mPage = 1;
    private mBaseQuickAdapter mAdapter;

    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, MineEvaluateActivity.class);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_mine_evaluate);
        // Must run after setContentView, otherwise the lookup finds no view in the layout.
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mActivity = this;
        mGlideHelper = new GlideHelper();
        mList = new ArrayList<>();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("我的评价");
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        // The adapter is rebuilt through initView before initData runs, so the reload starts on a
        // new adapter bound to the same mList. setRefresh(false) runs as soon as initData returns,
        // and a first-page reply clears the spinner again.
        setRefresh(true);
        mPage=1;
        initView();
        initData();
        setRefresh(false);
    }

    @Override
    public void initView() {
        //为RecyclerView添加RecyclerView.Adapter
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = new mBaseQuickAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request is sent; a failed request steps it
                // back in initData so the same page is fetched again.
                mPage++;
                initData();
            }
        }, mRecyclerView);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_mine_eval_del:
                        // Looks up the evaluation's id by position in mList and asks the server to
                        // delete that record.
                        UserService.me.delEval(mActivity, mList.get(position).getId()).execute(new HttpCallBack<CommonRet>() {
                            @Override
                            public void onError(Exception e) {
                                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(CommonRet commonRet) {
                                // Only code 200 counts as success. Any other code shows the same
                                // network-error toast as a thrown error. On success the whole list
                                // reloads from page 1 instead of removing the single row.
                                if (commonRet.getCode() == 200) {
                                    Toast.makeText(mActivity, "删除成功！", Toast.LENGTH_SHORT).show();
                                    requestDataRefresh();
                                } else {
                                    Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        UserService.me.mineEval(mActivity, App.userId, mPage, 10).execute(new HttpCallBack<MineEvaluateModel>() {
            @Override
            public void onError(Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                // On page 1 the page number stays at 1. Past page 1 it steps back, so a failed
                // page 3 leaves mPage at 2. loadMoreFail switches the footer to its failed state,
                // so the next load-more asks for page 3 again.
                if (mPage > 1) {
                    mPage--;
                    mAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(MineEvaluateModel mineEvaluateModel) {
                if (mineEvaluateModel.getCode() == 200) {
                    // A first-page reply wipes the old rows before adding, so a refresh does not
                    // append duplicates. When totalRow is 0, the empty layout is set as well.
                    if (mineEvaluateModel.getData().isFirstPage()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        setRefresh(false);
                        if (mineEvaluateModel.getData().getTotalRow() == 0) {
                            mAdapter.setEmptyView(R.layout.view_no_more);
                        }
                    }
                    // addData appends this page to mList. loadMoreComplete lets the next scroll to
                    // the end trigger another request, and loadMoreEnd on the last page stops any
                    // further requests.
                    mAdapter.addData(mineEvaluateModel.getData().getList());
                    mAdapter.loadMoreComplete();
                    if (mineEvaluateModel.getData().isLastPage()) {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    if (mPage > 1) {
                        mPage--;
                        mAdapter.loadMoreFail();
                    }
                }
            }
        });
    }

    /**
     * Binds each evaluation row by filling images and texts from the item's fields.
     */
    private class mBaseQuickAdapter extends BaseQuickAdapter<MineEvaluateModel.DataBean.ListBean, BaseViewHolder> {

        public mBaseQuickAdapter() {
            super(R.layout.item_mine_evaluate, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, MineEvaluateModel.DataBean.ListBean item) {
            mGlideHelper.initCircleImage(mContext, item.getStuAvatar(), ((ImageView) helper.getView(R.id.item_mine_eval_img)));
            mGlideHelper.init(mContext, item.getTeaAvatar(), ((ImageView) helper.getView(R.id.item_mine_eval_course_img)));
            helper.setText(R.id.item_mine_eval_user_name, item.getWeixin_name());
            // substring(0, 10) keeps only the first 10 characters of add_time and throws if the
            // string is shorter than that.
            helper.setText(R.id.item_mine_eval_time, item.getAdd_time().substring(0, 10));
            ((RatingBar) helper.getView(R.id.item_mine_eval_rating_bar)).setRating(Float.valueOf(item.getCount()));
            helper.setText(R.id.item_mine_eval_content, item.getEvaluate());
            helper.setText(R.id.item_mine_eval_course_title, item.getSubjects());
            helper.setText(R.id.item_mine_eval_course_teacher, item.getLeader_name());
            // Registering these child views routes their taps to the item-child listener set up in
            // initView, which acts on the delete view.
            helper.addOnClickListener(R.id.item_mine_evaluate_see);
            helper.addOnClickListener(R.id.item_mine_eval_del);
        }
    }
}
