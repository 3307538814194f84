/*
 * Shows a paged, vertically scrolling list of evaluations for the teacher whose id is in
 * UserPageActivity.teacherId, as one page of a CustomViewpager. activityCreated registers for
 * RefreshUserPageEvent, builds the adapter over mList and loads page 1. Scrolling to the end
 * raises mPage and loads the next page, and a refresh event resets mPage to 1. Every load goes
 * through initData: on a first page its callback empties the list before adding the results, and
 * on a failed later page it steps mPage back so that page is requested again.
 */
package com.telnerel.network.activity.mine.minePage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.base.BaseFragment;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.util.DensityUtils;
import com.telnerel.network.R;
import com.telnerel.network.event.RefreshUserPageEvent;
import com.telnerel.network.model.UserEvalModel;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;
import com.telnerel.network.widget.CustomViewpager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Silences the lint check on fragments that have a constructor with arguments, which this class
 * uses to receive the pager.
 */
@SuppressLint("ValidFragment")
public class UserEvalFragment extends BaseFragment {
    private int position = 0;
    @ViewById(R.id.recycler_view) private RecyclerView mRecyclerView;
    public CustomViewpager vp;
    private GlideHelper mGlideHelper;
    private List<UserEvalModel.DataBean.ListBean> mList;
    private mBaseQuickAdapter mAdapter;
    private Activity mActivity;
    /**
     * 1-based number of the page to request next; load-more, refresh and failure rollback all
     * change it.
     */
    private int mPage=1;

    public UserEvalFragment(CustomViewpager vp){this.vp=vp;}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_recycler_view,container,false);
        // Hands the inflated root to the pager with index 2; the online-course fragment passes
        // index 1.
        vp.setObjectForPosition(view,2);
        return view;
    }

    @Override
    public void activityCreated() {
        // The isRegistered guard keeps a repeated activityCreated from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))EventBus.getDefault().register(this);
        mActivity=getActivity();
        mGlideHelper=new GlideHelper();
        mList=new ArrayList<>();
        initView();
        initData();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(RefreshUserPageEvent event){
        // A refresh starts over from page 1, so the first-page branch in onSuccess replaces the
        // list instead of appending to it.
        mPage=1;
        initData();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))EventBus.getDefault().unregister(this);
    }

    @Override
    public void initHeader() {

    }
    public void initView(){
        LinearLayoutManager manager=new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mAdapter=new mBaseQuickAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Bound to mRecyclerView, the adapter calls this when the last row comes into view. It
        // bumps the page before fetching, so initData always asks for mPage.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPage++;
                initData();
            }
        },mRecyclerView);
        // Converts 15dp to pixels for the left and right padding; top and bottom stay 0.
        int padding = DensityUtils.dp2px(mContext, 15);
        mRecyclerView.setPadding(padding,0,padding,0);
    }
    public void initData(){
        // Requests 10 evaluations for page mPage.
        UserV2Service.me.userEvaluate(mActivity,UserPageActivity.teacherId,mPage,10).execute(new HttpCallBack<UserEvalModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext,R.string.net_error);
                Log.e("initData", String.valueOf(e.getLocalizedMessage()));
                // Rolls back a failed load-more. If page 3 fails, mPage goes back to 2, and the
                // next scroll asks for 3 again. A failed page 1 has nothing to undo.
                if (mPage>1){mPage--;mAdapter.loadMoreFail();}
            }

            @Override
            public void onSuccess(UserEvalModel model) {
                if (model.getCode()==200){
                    // mList is the adapter's data, so clearing it and notifying empties the view
                    // before the fresh page is appended.
                    if (model.getData().isFirstPage()){mList.clear();mAdapter.notifyDataSetChanged();}
                    mAdapter.addData(model.getData().getList());
                    mAdapter.loadMoreComplete();
                    // Once the server marks the last page, loadMoreEnd stops further load-more
                    // requests until the adapter is reset.
                    if (model.getData().isLastPage()){
                        mAdapter.loadMoreEnd();
                    }
                }else {
                    ToastUtil.longToast(mContext,model.getMsg());
                    if (mPage>1){mPage--;mAdapter.loadMoreFail();}
                }
            }
        });
    }
    private class mBaseQuickAdapter extends BaseQuickAdapter<UserEvalModel.DataBean.ListBean,BaseViewHolder>{

        public mBaseQuickAdapter() {
            super(R.layout.item_series_course_eval,mList);
        }

        @Override
        protected void convert(BaseViewHolder holder, UserEvalModel.DataBean.ListBean item) {
            holder.setText(R.id.item_series_eval_name,item.getWeixinName());
            // Keeps only the first 10 characters, the date part of a timestamp such as yyyy-MM-dd
            // HH:mm:ss; the string must have at least 10 characters.
            holder.setText(R.id.item_series_eval_time,item.getEvaluateTime().substring(0,10));
            holder.setText(R.id.item_series_eval_score,String.valueOf(item.getEvaluateScore()));
            mGlideHelper.init(mContext,item.getAvatar(),(ImageView) holder.getView(R.id.item_series_eval_avatar));
            holder.setText(R.id.item_series_eval_content,item.getEvaluate());
            // A true value makes the source row visible, so the course title can show under each
            // evaluation.
            holder.setGone(R.id.item_series_eval_from,true);
            holder.setText(R.id.item_series_eval_from,"来自："+item.getTitle());
        }
    }
}
