/*
 * Shows the signed-in user's messages as a paged list, fetched ten at a time, with pull-to-refresh
 * and load-more. Refresh resets mPage to 1, and load-more increments it; both then call initData.
 * On success, the first page clears the shared list, and each page's items are then appended to
 * it. Tapping a row opens a screen chosen by the message's type code.
 */
package com.telnerel.network.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBarActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.SettingActivity;
import com.telnerel.network.activity.mine.mineCourse.MineCourseActivity;
import com.telnerel.network.activity.mine.mineOrder.SeriesOrderDetActivity;
import com.telnerel.network.activity.mine.promote.MinePromoteActivity;
import com.telnerel.network.activity.mine.scr.SharedCRDetActivity;
import com.telnerel.network.activity.online.MineOnlineCourseActivity;
import com.telnerel.network.activity.online.OnlineCourseActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.MsgReadEvent;
import com.telnerel.network.model.MineMsgModel;
import com.telnerel.network.service.UserService;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;

/**
 * describe string 我的消息
 */

public class MineMsgActivity extends BaseBarActivity implements CancelAdapt {
    @ViewById(R.id.mine_msg_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;

    private Activity mActivity;
    /**
     * One-based page number for the next request. initData undoes a failed load-more increment so
     * that the same page is requested again.
     */
    private int mPage = 1;
    private MineMsgAdapter mAdapter;
    /**
     * The adapter is given this same list, so items added through addData are read here by the
     * item click handler. It must be created before MineMsgAdapter is constructed in initView.
     */
    private List<MineMsgModel.DataBean.ListBean> mList;

    public static void show(Context context) {
        // Users without USER_INFO are sent to PhoneLoginActivity instead of this screen.
        if (App.USER_INFO != null) ToActivityUtil.toNextActivity(context, MineMsgActivity.class);
        else ToActivityUtil.toNextActivity(context, PhoneLoginActivity.class);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_mine_msg);
        // Assigns the refresh layout field that setRefresh and requestDataRefresh rely on.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.mine_msg_swipe_refresh_layout);
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        setRefresh(true);
        // A refresh always restarts from page 1, which makes the response a first page and clears
        // the old items in onSuccess.
        mPage = 1;
        initData();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("我的消息");
        mList = new ArrayList<>();
        mActivity = this;
    }

    @Override
    public void initView() {
        // Posts a MsgReadEvent each time the view is initialised.
        EventBus.getDefault().post(new MsgReadEvent());
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter = new MineMsgAdapter());
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is incremented before the request. If it fails, onError decrements it
                // back.
                mPage++;
                initData();
            }
        }, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                // open the page that belongs to the message type
                switch (mList.get(i).getType()){
                    case 1:
                        MineCourseActivity.show(mContext);
                        break;
                    case 2:
                        MineCourseActivity.show(mContext);
                        break;
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                        MinePromoteActivity.show(mContext);
                        break;
                    case 10:
                    case 18:
                        MineIncomeActivity.show(mContext);
                        break;
                    case 12:
                    case 19:
                    case 15:
                    case 8:
                    case 16:
                        WalletActivity.show(mContext);
                        break;
                    case 17:
                        SettingActivity.show(mContext);
                        break;
                    case 9:
                        OnlineCourseActivity.show(mContext);
                        break;
                    case 20:
                        SeriesOrderDetActivity.show(mContext, mList.get(i).getType_id());
                        break;
                    case 11:
                        MineOnlineCourseActivity.show(mContext);
                        break;
                    case 25:
                        SharedCRDetActivity.show(mContext, mList.get(i).getType_id());
                        break;
                    case 14:
                    case 13:
                        MineCourseActivity.show(mContext);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        // Requests page mPage with a page size of 10 for App.userId.
        UserService.me.mineMsg(mActivity, App.userId, mPage, 10)
                .execute(new HttpCallBack<MineMsgModel>(){
                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        setRefresh(false);
                        // Only a failed load-more rolls back the page. For example, if page 3
                        // fails, mPage returns to 2, so the next load-more asks for 3 again. A
                        // failed page 1 only stops the refresh spinner.
                        if (mPage > 1) {
                            mPage--;
                            mAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onSuccess(MineMsgModel model) {
                        // Any code other than 200 leaves the list and the page number untouched
                        // and shows the server's message.
                        if (model.getCode() == 200){
                            if (model.getData().isFirstPage()){
                                // Clearing on the first page stops a refresh from stacking new
                                // items on top of old ones.
                                mList.clear();
                                mAdapter.notifyDataSetChanged();
                                setRefresh(false);
                                // A total of zero rows shows the view_no_more layout as the empty
                                // view.
                                if (model.getData().getTotalRow() == 0){
                                    mAdapter.setEmptyView(R.layout.view_no_more);
                                }
                            }
                            mAdapter.addData(model.getData().getList());
                            // The load-more state is reset after every page. loadMoreEnd then
                            // stops further requests once the server marks the last page.
                            mAdapter.loadMoreComplete();
                            if (model.getData().isLastPage()) mAdapter.loadMoreEnd();
                        } else {
                            ToastUtil.longToast(mActivity, model.getMsg());
                        }
                    }
                });
    }

    private class MineMsgAdapter extends BaseQuickAdapter<MineMsgModel.DataBean.ListBean, BaseViewHolder> {

        public MineMsgAdapter() {
            // Passes mList as the adapter's data, so the adapter and the activity share one list.
            super(R.layout.item_mine_msg, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, MineMsgModel.DataBean.ListBean item) {
            helper.setText(R.id.mine_msg_title, item.getType_text());
            helper.setText(R.id.mine_msg_content, item.getMsg());
            // Keeps the first 16 characters of create_time, so that field must be at least 16
            // characters long.
            helper.setText(R.id.mine_msg_time, item.getCreate_time().substring(0, 16));
        }
    }
}
