/*
 * Shows a paged list of the people who follow a given user, each row with a follow-state button.
 * createView reads the target user id from the arguments, and activityCreated builds the list,
 * adapter and listeners and then fetches page 1. Pull-to-refresh resets mPage to 1 and load-more
 * increments it; both go through initData, whose callback fills mList, the list the adapter is
 * built on. A button tap calls followUser and stores the returned status on that row. A row tap
 * fetches an evaluation total before opening UserPageActivity.
 */
package com.telnerel.network.activity.mine.faf;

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
import com.telnerel.network.activity.mine.minePage.UserPageActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.FAFModel;
import com.telnerel.network.model.UserEvalModel;
import com.telnerel.network.service.OnlineCoursesService;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are keyed by getFansId, both for the follow call and for opening a user page.
 */
public class FansFragment extends RefreshBaseFragment {

    @ViewById(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    private FafAdapter mAdapter;
    private List<FAFModel.DataBean.ListBean> mList;
    private GlideHelper mGlideHelper;
    private Activity mActivity;
    /**
     * Number of the page most recently requested, starting at 1, with 10 rows per page. It is
     * moved back after a failed load-more so the same page is asked for again.
     */
    private int mPage = 1;
    /**
     * The user whose fans are listed. It is read from the arguments in createView and is 0 when
     * the key is absent.
     */
    private int userId = 0;

    /**
     * Puts position and userId in the arguments bundle; createView reads userId back from it.
     */
    public static FansFragment newInstance(int position,int userId) {
        FansFragment fragment = new FansFragment();
        Bundle bundle= new Bundle();
        bundle.putInt("position",position);
        bundle.putInt("userId",userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refresh_recycler_view, container, false);
        // Assigns the inherited refresh layout from the inflated view, so setRefresh calls made
        // later act on this screen's layout.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        userId = getArguments().getInt("userId",0);
        return view;
    }

    @Override
    public void activityCreated() {
        // mList must exist before initView runs, because the FafAdapter constructor passes mList
        // to the base adapter as its data.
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
        // Asking for page 1 again makes the response report isFirstPage, and that is what clears
        // the old rows in initData.
        mPage = 1;
        initData();
    }

    @Override
    public void initHeader() { }

    public void initView() {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new FafAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request; if the request fails, initData's
                // failure paths decrement it again.
                mPage++;
                initData();
            }
        }, mRecyclerView);

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.faf_btn:
                        // Sends the row's fans id together with the logged-in App.userId; position
                        // is captured now and used again when the response arrives.
                        OnlineCoursesService.me.followUser(mActivity,mList.get(position).getFansId(), App.userId)
                                .execute(new HttpCallBack<CommonRet>() {
                                    @Override
                                    public void onError(Exception e) {
                                        Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(CommonRet ret) {
                                        if (ret.getCode() == 200){
                                            // The server's data string is parsed as the new
                                            // status, so it must be numeric or Integer.valueOf
                                            // throws. Redrawing only this item lets convert pick
                                            // the matching icon.
                                            mList.get(position).setStatus(Integer.valueOf(ret.getData()));
                                            mAdapter.notifyItemChanged(position);
                                        }else {
                                            ToastUtil.longToast(mActivity,ret.getMsg());
                                        }
                                    }
                                });
                        break;
                }
            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the evaluation's total row count is used; it is passed on as isInvited.
                UserV2Service.me.userEvaluate(mActivity, mList.get(position).getFansId(), 1, 1)
                        .execute(new com.telnerel.framelibrary.http.HttpCallBack<UserEvalModel>() {
                            @Override
                            public void onError(Exception e) {
                                ToastUtil.shortToast(mContext, R.string.net_error);
                            }

                            @Override
                            public void onSuccess(UserEvalModel userEvalModel) {
                                int isInvited = userEvalModel.getData().getTotalRow();
                                UserPageActivity.show(mContext, mList.get(position).getFansId(), isInvited);
                            }
                        });
            }
        });
    }

    private void initData(){
        // Requests page mPage, 10 rows per page, of userId's fans as seen by App.userId.
        OnlineCoursesService.me.getMineFans(mActivity, userId, App.userId, mPage, 10)
                .execute(new HttpCallBack<FAFModel>() {
                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        setRefresh(false);
                        // Only a failed load-more is rolled back and flagged to the adapter; a
                        // failed first page just stops the spinner.
                        if (mPage > 1){
                            mPage--;
                            mAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onSuccess(FAFModel fafModel) {
                        if (fafModel.getCode()==200){
                            // On the first page the old rows are dropped before appending, so a
                            // refresh replaces the list instead of extending it.
                            // notifyDataSetChanged keeps the adapter in step with the cleared
                            // list.
                            if (fafModel.getData().isFirstPage()){
                                mList.clear();
                                mAdapter.notifyDataSetChanged();
                                setRefresh(false);
                                // A total of 0 rows installs the no-more layout as the adapter's
                                // empty view.
                                if (fafModel.getData().getTotalRow()==0){
                                    mAdapter.setEmptyView(R.layout.view_no_more);
                                }
                            }
                            // addData appends to mList, the adapter's list. Example: page 1
                            // returns 10 rows; page 2 returns 4 rows with isLastPage true, so
                            // loadMoreEnd stops further load-more calls.
                            mAdapter.addData(fafModel.getData().getList());
                            mAdapter.loadMoreComplete();
                            if (fafModel.getData().isLastPage()){
                                mAdapter.loadMoreEnd();
                            }
                        } else {
                            ToastUtil.longToast(mActivity,fafModel.getMsg());
                            setRefresh(false);
                            // Same rollback as in onError, here for a non-200 reply.
                            if (mPage > 1){
                                mPage--;
                                mAdapter.loadMoreFail();
                            }
                        }
                    }
                });
    }

    /**
     * Binds item_faf_user rows to the entries of mList.
     */
    private class FafAdapter extends BaseQuickAdapter<FAFModel.DataBean.ListBean, BaseViewHolder> {

        FafAdapter() {
            super(R.layout.item_faf_user, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, FAFModel.DataBean.ListBean item) {
            helper.setText(R.id.faf_name,item.getWeixinName());
            mGlideHelper.initCircleAvatarImage(mContext,item.getAvatar(),(ImageView) helper.getView(R.id.faf_avatar));
            // setGone(id, true) shows the button and false hides it, so no follow button appears
            // on the logged-in user's own row.
            if (item.getFansId() != App.userId){
                helper.setGone(R.id.faf_btn,true);
                // Status 1, 2 and 3 each load their own follow icon; any other value loads no
                // image.
                if (item.getStatus() == 1){
                    mGlideHelper.initFitCenter(mContext,R.mipmap.follow1,(ImageView) helper.getView(R.id.faf_btn));
                }else if (item.getStatus() == 2){
                    mGlideHelper.initFitCenter(mContext,R.mipmap.follow2,(ImageView) helper.getView(R.id.faf_btn));
                }else if (item.getStatus() == 3){
                    mGlideHelper.initFitCenter(mContext,R.mipmap.follow3,(ImageView) helper.getView(R.id.faf_btn));
                }
                // Registers the button for child clicks so onItemChildClick receives its taps;
                // this happens only for rows that show the button.
                helper.addOnClickListener(R.id.faf_btn);
            }else{
                helper.setGone(R.id.faf_btn,false);
            }
        }
    }
}
