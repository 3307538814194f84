/*
 * Shows the signed-in user's course drafts in a two-column staggered grid, 10 per page, with entry
 * points to create online, series and offline courses. createView registers with EventBus and
 * creates the draft list. initView builds DraftsAdapter over that same list and wires load-more,
 * edit and delete handlers. initData fetches the draft page for mPage and, separately, refreshes
 * the offline-course prompt text. requestDataRefresh restarts from page 1; it is also triggered by
 * a ReloadSeriesEvent and after a successful delete.
 */
package com.telnerel.network.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBarActivity;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.dialog.TalkDialog;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.RealNameAuthActivity;
import com.telnerel.network.activity.SettingActivity;
import com.telnerel.network.activity.mine.series.CreateSeriesActivity;
import com.telnerel.network.activity.mine.series.SeriesDraftEditActivity;
import com.telnerel.network.activity.online.SubOnlineCourseActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadSeriesEvent;
import com.telnerel.network.model.AuthStatusModel;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.MineOfflineCourse;
import com.telnerel.network.model.UserDraftsModel;
import com.telnerel.network.service.OfflineCoursesService;
import com.telnerel.network.service.StudentsService;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DraftsActivity extends BaseBarActivity {

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.drafts_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewById(R.id.create_offline_tv)
    private TextView mCreateOfflineTv;

    private DraftsAdapter mAdapter;
    /**
     * Passed to DraftsAdapter's constructor, so the positions received by the click handlers index
     * into this list to find the draft id.
     */
    private List<UserDraftsModel.DataBean.ListBean> mList;
    private Activity mActivity;
    private GlideHelper mGlideHelper;
    /**
     * One-based page number sent to userDrafts. Load-more raises it before requesting, and a
     * failed load-more lowers it again so the next attempt asks for the same page.
     */
    private int mPage = 1;
    private final String isOpen = "is_open_online_course";

    /**
     * Opens the drafts screen only when App.USER_INFO is set; otherwise sends the user to phone
     * login instead.
     */
    public static void show(Context context) {
        if (App.USER_INFO != null) {
            ToActivityUtil.toNextActivity(context, DraftsActivity.class);
        } else {
            PhoneLoginActivity.show(context);
        }
    }

    @Override
    public void createView() {
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_drafts);
        // Fills the inherited refresh-layout field from this layout, because requestDataRefresh
        // and the response handlers toggle the indicator through setRefresh.
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.drafts_swipe_refresh_layout);
        mGlideHelper = new GlideHelper();
        mActivity = this;
        mList = new ArrayList<>();
    }

    /**
     * Delivered on the main thread, so it can restart paging and touch the adapter directly
     * whenever another screen posts ReloadSeriesEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadSeriesEvent event) {
        requestDataRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in createView so the bus stops delivering events to a
        // destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        setRefresh(true);
        // Resetting to page 1 makes the server return its first page, and that page's isFirstPage
        // flag is what clears the old rows in initData.
        mPage = 1;
        initData();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("创建课程");
    }

    @Override
    public void initView() {
        // Two columns, scrolling vertically.
        StaggeredGridLayoutManager sGLM = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(sGLM);
        mAdapter = new DraftsAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The listener is bound to the RecyclerView; each request advances mPage and fetches the
        // next page, which initData appends.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPage++;
                initData();
            }
        }, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                SeriesDraftEditActivity.show(mContext, mList.get(position).getId());
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Only the delete icon is registered as a clickable child (see convert), so other
                // child ids are ignored.
                if (view.getId() == R.id.item_series_draft_del) {
                    final TalkDialog mDialog = new TalkDialog(mActivity, "确认删除草稿？");
                    mDialog.show(new TalkDialog.Callback() {
                        @Override
                        public void onCallback() {
                            mDialog.cancel();
                            // The id is read at confirmation time using the position captured at
                            // the click. On success the list is reloaded from page 1 rather than
                            // removing the row locally.
                            UserV2Service.me.delUserDrafts(mActivity, mList.get(position).getId()).execute(new HttpCallBack<CommonRet>() {
                                @Override
                                public void onError(Exception e) {
                                    ToastUtil.shortToast(mContext, R.string.net_error);
                                }

                                @Override
                                public void onSuccess(CommonRet commonRet) {
                                    requestDataRefresh();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initData() {
        // Two independent requests run here: one for the draft page (page size 10) and one for the
        // offline-course label. Neither waits for the other.
        UserV2Service.me.userDrafts(mActivity, App.userId, mPage, 10).execute(new HttpCallBack<UserDraftsModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
                Log.e("onError", String.valueOf(e.getMessage()));
                setRefresh(false);
                // Only load-more pages are rolled back; a failed first page leaves mPage at 1 and
                // only stops the refresh indicator.
                if (mPage > 1) {
                    mPage--;
                    mAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(UserDraftsModel userDraftsModel) {
                if (userDraftsModel.getCode() == 200) {
                    // Example with 25 drafts: a refresh returns 10 rows flagged first page, so the
                    // list is cleared and 10 rows are added. mPage 2 appends 10 more. mPage 3
                    // appends 5 and, being the last page, calls loadMoreEnd so load-more stops
                    // firing.
                    if (userDraftsModel.getData().isFirstPage()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        setRefresh(false);
                        if (userDraftsModel.getData().getTotalRow() == 0) {
                            // The empty view is set only when the server reports zero rows in
                            // total.
                            mAdapter.setEmptyView(R.layout.view_no_course_more_top);
                        }
                    }
                    // Rows are appended for every page, including the first, which has just been
                    // cleared.
                    mAdapter.addData(userDraftsModel.getData().getList());
                    mAdapter.loadMoreComplete();
                    if (userDraftsModel.getData().isLastPage()) {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    // A non-200 code shows the server's message and is handled like a network
                    // failure for paging.
                    ToastUtil.longToast(mContext, userDraftsModel.getMsg());
                    setRefresh(false);
                    if (mPage > 1) {
                        mPage--;
                        mAdapter.loadMoreFail();
                    }
                }
            }
        });

        OfflineCoursesService.me.getMineOfflineCourse(mActivity, App.userId).execute(new HttpCallBack<MineOfflineCourse>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(MineOfflineCourse mineOfflineCourse) {
                // Any non-null offline course in a 200 response selects the published text; any
                // other response selects the invitation text.
                if (mineOfflineCourse.getCode() == 200 && mineOfflineCourse.getData() != null) {
                    mCreateOfflineTv.setText("线下课已发布，点击可查看编辑下架");
                } else {
                    mCreateOfflineTv.setText("发布线下课程，让学生快速匹配到你");
                }
            }
        });
    }

    /**
     * Online-course creation is gated on the real-name auth status returned by stuIsAuth. Null
     * data or status 2 leads to RealNameAuthActivity. Status 1 leads to SubOnlineCourseActivity.
     * Status 0 and any other value only show a toast.
     */
    @OnClick(R.id.create_online_lay)
    private void createOnlineLayClick() {
        StudentsService.me.stuIsAuth(mActivity, App.userId).execute(new HttpCallBack<AuthStatusModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(AuthStatusModel model) {
                AuthStatusModel.DataBean data = model.getData();
                if (model.getCode() == 200) {
                    if (data == null) {
                        ToastUtil.longToast(mContext, "未通过实名认证，请先提交！");
                        RealNameAuthActivity.show(mContext);
                    } else {
                        int status = data.getStatus();
                        switch (status) {
                            case 0:
                                ToastUtil.longToast(mContext, "审核中请耐心等待！");
                                break;
                            case 1:
                                // Opens the course form directly only when the profile has a
                                // non-blank introduction and sex is not 0. Otherwise a dialog
                                // offers settings, and cancelling still opens the course form.
                                if (!StringUtils.isBlank(App.USER_INFO.getData().getIntroduce()) && App.USER_INFO.getData().getSex() != 0) {
                                    SubOnlineCourseActivity.show(mContext, 0);
                                } else {
                                    final TalkDialog mDialog = new TalkDialog(mActivity, "推荐完善简介和性别，课程详情展示更美观哦，是否前往设置！");
                                    mDialog.showWithCancel(new TalkDialog.CallbackWithCancel() {
                                        @Override
                                        public void onCallback() {
                                            mDialog.cancel();
                                            SettingActivity.show(mContext);
                                        }

                                        @Override
                                        public void onCancelCallback() {
                                            mDialog.cancel();
                                            SubOnlineCourseActivity.show(mContext, 0);
                                        }
                                    });
                                }
                                break;
                            case 2:
                                ToastUtil.longToast(mContext, "审核不通过，请重新提交！");
                                RealNameAuthActivity.show(mContext);
                                break;
                            default:
                                ToastUtil.longToast(mContext, "审核中请耐心等待！");
                                break;
                        }
                    }
                } else {
                    // Non-200 responses show the server message and open nothing.
                    ToastUtil.longToast(mActivity, model.getMsg());
                }
            }
        });
    }

    @OnClick(R.id.create_series_lay)
    private void createSeriesLayClick() {
        CreateSeriesActivity.show(mContext);
    }

    @OnClick(R.id.create_offline_lay)
    private void createOfflineLayClick() {
        CreateOffCActivity.show(mContext);
    }

    /**
     * Inner class so convert can reach mGlideHelper, and so the constructor can hand the
     * activity's mList to the base adapter.
     */
    private class DraftsAdapter extends BaseQuickAdapter<UserDraftsModel.DataBean.ListBean, BaseViewHolder> {

        public DraftsAdapter() {
            super(R.layout.item_series_draft, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, UserDraftsModel.DataBean.ListBean item) {
            mGlideHelper.init(mContext, item.getPicture(), (ImageView) helper.getView(R.id.item_series_draft_img));
            helper.setText(R.id.item_series_draft_title, item.getTitle());
            // Keeps the first 16 characters of create_time, so each draft's time string must be at
            // least 16 characters long.
            helper.setText(R.id.item_series_draft_time, item.getCreate_time().substring(0, 16));

            // Routes taps on the delete icon to the OnItemChildClickListener set in initView,
            // while taps elsewhere on the card reach the item click and open the editor.
            helper.addOnClickListener(R.id.item_series_draft_del);
        }
    }
}
