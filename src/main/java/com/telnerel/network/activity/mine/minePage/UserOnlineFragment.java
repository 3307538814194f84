/*
 * Shows a paged list of online courses for the teacher in UserPageActivity.teacherId, as one page
 * of a CustomViewpager. Its data flow matches the evaluation page: activityCreated registers for
 * RefreshUserPageEvent, builds the adapter over mList and loads page 1. The end of the list
 * triggers the next page, and a refresh resets to page 1. initData's callback replaces the list on
 * a first page, appends later pages, and steps mPage back when a later page fails. Tapping a row
 * opens the course detail screen with that row's id.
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
import com.telnerel.network.R;
import com.telnerel.network.activity.online.OnlineCourseDetActivity;
import com.telnerel.network.event.RefreshUserPageEvent;
import com.telnerel.network.model.UserOnlineModel;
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
public class UserOnlineFragment extends BaseFragment{
    private int position = 0;
    @ViewById(R.id.recycler_view) private RecyclerView mRecyclerView;
    public CustomViewpager vp;
    private GlideHelper mGlideHelper;
    private List<UserOnlineModel.DataBean.ListBean> mList;
    private mBaseQuickAdapter mAdapter;
    private Activity mActivity;
    /**
     * 1-based number of the page to request next; load-more, refresh and failure rollback all
     * change it.
     */
    private int mPage=1;

    public UserOnlineFragment(CustomViewpager vp){this.vp=vp;}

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
        // Hands the inflated root to the pager with index 1; the evaluation fragment passes index
        // 2.
        vp.setObjectForPosition(view,1);
        return view;
    }

    @Override
    public void activityCreated() {
        // The guard prevents a second registration, which EventBus rejects with an exception, if
        // activityCreated runs again.
        if (!EventBus.getDefault().isRegistered(this))EventBus.getDefault().register(this);
        mActivity=getActivity();
        mGlideHelper=new GlideHelper();
        mList=new ArrayList<>();
        initView();
        initData();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(RefreshUserPageEvent event){
        // Going back to page 1 makes onSuccess clear the list instead of appending to it.
        mPage=1;
        initData();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so that refresh events no longer reach this fragment after it is destroyed.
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
        // Bound to mRecyclerView, the adapter calls this when the last row appears. It raises
        // mPage first, so initData fetches the following page.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPage++;
                initData();
            }
        },mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes mList because mList was handed to the adapter as its data.
                OnlineCourseDetActivity.show(mContext,mList.get(position).getId());
            }
        });
    }
    public void initData(){
        // Requests 10 courses for page mPage.
        UserV2Service.me.userOnlineCourse(mActivity,UserPageActivity.teacherId,mPage,10).execute(new HttpCallBack<UserOnlineModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext,com.telnerel.network.R.string.net_error);
                // Undoes the page bump of a failed load-more. If page 4 fails, mPage returns to 3,
                // so the next scroll retries page 4. Page 1 needs no rollback.
                if (mPage>1){mPage--;mAdapter.loadMoreFail();}
                Log.e("initData", String.valueOf(e.getLocalizedMessage()));
            }

            @Override
            public void onSuccess(UserOnlineModel model) {
                if (model.getCode()==200){
                    // On a first page, clears the shared list and refreshes the view so a refresh
                    // replaces the old rows rather than stacking on them.
                    if (model.getData().isFirstPage()){mList.clear();mAdapter.notifyDataSetChanged();}
                    mAdapter.addData(model.getData().getList());
                    mAdapter.loadMoreComplete();
                    // After the last page, loadMoreEnd stops the adapter from asking for more.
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
    private class mBaseQuickAdapter extends BaseQuickAdapter<UserOnlineModel.DataBean.ListBean,BaseViewHolder>{

        public mBaseQuickAdapter() {
            // Passes mList as the adapter's data; the clear in onSuccess and the click lookup
            // depend on this.
            super(R.layout.item_online_course_home,mList);
        }

        @Override
        protected void convert(BaseViewHolder holder, UserOnlineModel.DataBean.ListBean item) {
            mGlideHelper.init(mContext,item.getPicture(),(ImageView) holder.getView(R.id.item_online_home_img));
            holder.setText(R.id.item_online_home_title,item.getTitle());
            holder.setText(R.id.item_online_home_user_name,item.getStudentName());
            // Keeps the first 16 characters, date and hours:minutes of a timestamp like yyyy-MM-dd
            // HH:mm:ss; the string must have at least 16 characters.
            holder.setText(R.id.item_online_home_time,item.getStartTime().substring(0,16));
            holder.setText(R.id.item_online_home_num,String.valueOf(item.getPurchasedNum()));
            // Free courses show the free label. Others show the price followed by the coin unit,
            // so a price of 30 shows as 30学币.
            holder.setText(R.id.item_online_home_price,(item.isIsFree())?"免费":(item.getPrice()+"学币"));
            // Only the row whose adapter position equals the list's last index gets a white
            // background. With 10 items, that is the row at position 9.
            if (holder.getAdapterPosition()==mList.size()-1){
                holder.setBackgroundColor(R.id.item_online_layout,getResources().getColor(R.color.white));
            }
        }
    }
}
