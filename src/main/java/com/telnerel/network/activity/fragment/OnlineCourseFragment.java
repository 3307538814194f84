/*
 * Shows a paged list of online courses, with a side drawer that filters by subject, grade, price
 * range and free-only, and three tabs that set the sort order. Filter and sort choices live in
 * fields and are sent with the next request. The tabs, the drawer buttons and the reload event go
 * through requestDataRefresh, which resets to page 1 and calls initData; its callback replaces the
 * rows on the first page and appends them on later ones. initCategoryData fills the subject and
 * grade chips, whose selections are kept as comma-wrapped id strings that both the chip adapters
 * and the course request read. activityCreated builds the lists and adapters before the first
 * requests, since the adapters wrap those lists and the callbacks use mAdapter.
 */
package com.telnerel.network.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.baselibrary.permission.PermissionHelper;
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.recyclerview.FlowLayoutManager;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.refresh.RefreshBaseFragment;
import com.telnerel.network.R;
import com.telnerel.network.activity.MainActivity;
import com.telnerel.network.activity.online.OnlineCourseDetActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadSecretCourseEvent;
import com.telnerel.network.model.CategoryModel;
import com.telnerel.network.model.OnlineCourseModel;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.service.OnlineCoursesService;
import com.telnerel.network.utils.ToastUtil;
import com.telnerel.network.widget.CallCoursePopupWindow;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 在线课程，主页面
 * 有侧滑筛选栏、过滤器、素养课列表
 */

public class OnlineCourseFragment extends RefreshBaseFragment {
    /**
     * Created in activityCreated and used by mBaseQuickAdapter to load avatars and course
     * pictures.
     */
    private GlideHelper mGlideHelper;

    //素养课列表
    private mBaseQuickAdapter mAdapter;
    /**
     * The same list object is handed to mBaseQuickAdapter's constructor, so clearing it or adding
     * through the adapter changes the same rows, and the click handlers can index it with adapter
     * positions.
     */
    private List<OnlineCourseModel.DataBean.ListBean> mList;
    /**
     * Page number counted from 1; the load-more listener raises it before requesting, and failure
     * paths lower it again so the next load-more asks for the same page.
     */
    private int mPage = 1;
    /**
     * Selected grade ids, each followed by a comma after a leading comma, e.g. ",3,7,"; a lone ","
     * means none selected, and the request sends the string without its first character.
     */
    private String gradeIds = ",";
    /**
     * Selected subject ids in the same comma-wrapped form as gradeIds.
     */
    private String subjectIds = ",";
    /**
     * Price bounds are re-read from the two input boxes at the start of each initData; unparsable
     * input becomes 0.
     */
    private int lowerLimit = 0;
    private int upperLimit = 0;
    /**
     * Mirrors the free-only switch; toggling it does not reload by itself, it takes effect on the
     * next request.
     */
    boolean seeFree = false;

    //参数
    private String keyword = "";
    /**
     * Sort field and direction sent with the course request, set by the three tabs; empty strings
     * are the default order chosen by option 1 of the first tab.
     */
    private String key = "";
    private String sort = "";

    /**
     * Captured in activityCreated; used as the context for requests, toasts and the permission
     * request.
     */
    private Activity mActivity;
    //科目
    private List<CategoryModel.DataBean.SubjectsBean> mSubjectList;
    /**
     * Adapter for the subject chips; its rows are mSubjectList.
     */
    private mSubjectBaseQuickAdapter mSubjectAdapter;
    //年级
    private List<CategoryModel.DataBean.GradesBean> mGradeList;
    /**
     * Adapter for the grade chips; its rows are mGradeList.
     */
    private mGradeBaseQuickAdapter mGradeAdapter;

    //布局中的控件
    @ViewById(R.id.grade_recycler_view)
    private RecyclerView mGradeRecyclerView;

    @ViewById(R.id.online_course_third)
    private TextView mOnlineCourseThird;
    @ViewById(R.id.online_course_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewById(R.id.subject_recycler_view)
    private RecyclerView mSubjectRecyclerView;
    @ViewById(R.id.price_lower_limit)
    private EditText mPriceLowerLimit;
    @ViewById(R.id.price_upper_limit)
    private EditText mPriceUpperLimit;
    @ViewById(R.id.online_course_first)
    private TextView mOnlineCourseFirst;
    @ViewById(R.id.online_course_second)
    private TextView mOnlineCourseSecond;
    @ViewById(R.id.see_free)
    private Switch mSeeFree;
    @ViewById(R.id.online_course_drawer_layout)
    private DrawerLayout mOnlineDrawerLayout;
    @ViewById(R.id.online_course_navigation_view)
    private NavigationView mOnlineNavigationView;

    /**
     * Checks isRegistered first because EventBus throws when the same subscriber registers twice,
     * which a recreated view would otherwise do.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = inflater.inflate(R.layout.fragment_online_course, container, false);

        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.online_courses_swipe_refresh_layout);
        // Sets the AutoSize density against a 360 by 640 design size; onHiddenChanged repeats this
        // when the fragment is shown again.
        AutoSize.autoConvertDensityBaseOnHeight(getActivity(), 640);
        AutoSize.autoConvertDensityBaseOnWidth(getActivity(), 360);

        return view;
    }

    /**
     * Stores position in the arguments bundle under the key "position".
     */
    public static OnlineCourseFragment newInstance(int position) {
        OnlineCourseFragment onlineCourseFragment = new OnlineCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        onlineCourseFragment.setArguments(bundle);
        return onlineCourseFragment;
    }

    @Override
    public void initHeader() {

    }

    /**
     * On hide, the subject and grade selections are cleared and page 1 is reloaded, while price
     * boxes, free switch and sort stay as they were; on show, only the density is reapplied. The
     * hide branch uses the chip adapters, so it needs initView to have run.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            gradeIds = ",";
            subjectIds = ",";
            mSubjectAdapter.notifyDataSetChanged();
            mGradeAdapter.notifyDataSetChanged();
            mPage = 1;
            initData();
        } else {
            AutoSize.autoConvertDensityBaseOnHeight(getActivity(), 640);
            AutoSize.autoConvertDensityBaseOnWidth(getActivity(), 360);
        }
    }

    @Override
    public void activityCreated() {
        // The three lists must exist before initView, because each adapter constructor captures
        // its list; initView in turn must run before initData, whose callbacks call mAdapter.
        mActivity = getActivity();
        mGlideHelper = new GlideHelper();
        mList = new ArrayList<>();
        mSubjectList = new ArrayList<>();
        mGradeList = new ArrayList<>();
        setRefresh(true);
        initView();
        mPage = 1;
        initData();
        initCategoryData();
    }


    /**
     * Shows the refresh spinner and restarts from page 1; the sort tabs, the drawer's confirm and
     * clear buttons and the reload event all come through here.
     */
    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        setRefresh(true);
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

    /**
     * Delivered on the main thread, so it can reload the list and touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(ReloadSecretCourseEvent event) {

        requestDataRefresh();
    }

    /**
     * 网络请求，在线课程
     */
    public void initData() {
        // Integer.valueOf throws NumberFormatException for a blank box or input like "12.5", and
        // the catch turns that into 0.
        try {
            lowerLimit = Integer.valueOf(mPriceLowerLimit.getText().toString());
        } catch (Exception e) {
            lowerLimit = 0;
        }
        try {
            upperLimit = Integer.valueOf(mPriceUpperLimit.getText().toString());
        } catch (Exception e) {
            upperLimit = 0;
        }
        // Asks for page mPage with 10 rows; substring(1) drops the leading comma, so gradeIds
        // ",3,7," is sent as "3,7,".
        OnlineCoursesService.me.onlineCourseV2(mActivity, App.userId, mPage, 10, keyword, gradeIds.substring(1), subjectIds.substring(1), key, sort, lowerLimit, upperLimit, seeFree).execute(new HttpCallBack<OnlineCourseModel>() {
            @Override
            public void onError(Exception e) {
                // For a failed load-more the page is stepped back, e.g. page 3 fails, mPage
                // returns to 2, and the next scroll asks for 3 again; a page-1 failure only stops
                // the spinner.
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                setRefresh(false);
                if (mPage > 1) {
                    mPage--;
                    mAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(OnlineCourseModel model) {
                // Only a code of 200 counts as success; any other code is treated like a failure
                // but shows the server's message.
                if (model.getCode() == 200) {
                    // A first page replaces the rows: the shared list is cleared before addData
                    // appends, and the empty view is set only when that first page has no rows.
                    if (model.getData().isFirstPage()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        setRefresh(false);
                        if (model.getData().getList().size() == 0) {
                            mAdapter.setEmptyView(R.layout.view_no_course_more);
                        }
                    }
                    // loadMoreComplete lets the adapter fire the load-more listener again, and
                    // loadMoreEnd on the last page stops further requests.
                    mAdapter.addData(model.getData().getList());
                    mAdapter.loadMoreComplete();
                    if (model.getData().isLastPage()) {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    ToastUtil.longToast(mContext, model.getMsg());
                    setRefresh(false);
                    // Same page rollback as in onError, so a rejected load-more can be retried for
                    // the same page.
                    if (mPage > 1) {
                        mPage--;
                        mAdapter.loadMoreFail();
                    }
                }
            }
        });
    }

    /**
     * 分类接口
     */
    public void initCategoryData() {
        // Clears each shared list and appends through its adapter, so the chips show only the
        // latest response; existing selections in subjectIds and gradeIds are kept and still
        // highlight any id that comes back.
        CommonService.me.getOnlineCategory(mActivity).execute(new HttpCallBack<CategoryModel>() {
            @Override
            public void onError(Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(CategoryModel model) {
                if (model.getCode() == 200) {
                    mSubjectList.clear();
                    mSubjectAdapter.addData(model.getData().getSubjects());
                    mGradeList.clear();
                    mGradeAdapter.addData(model.getData().getGrades());
                } else {
                    ToastUtil.longToast(mContext, model.getMsg());
                }
            }
        });
    }

    public void initView() {
        // One span in vertical orientation gives a single-column list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRecyclerView.setAdapter(mAdapter = new mBaseQuickAdapter());
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setHeaderAndEmpty(true);
        // Raises the page before initData; the failure branches in initData undo the increment.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPage++;
                initData();
            }
        }, mRecyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Indexes mList directly with the adapter position, which matches because no
                // header is added to this adapter.
                OnlineCourseDetActivity.show(mContext, mList.get(position).getId());
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_online_join:
                        // Copies the course's room name, title, id, whiteboard uuid and token and
                        // the teacher id into MainActivity's static fields, then requests camera,
                        // microphone and storage permissions with
                        // MainActivity.ONLINE_PERMISSION_CODE.
                        OnlineCourseModel.DataBean.ListBean mBean = mList.get(position);
                        MainActivity.roomName = mBean.getRoomName();
                        MainActivity.roomTitle = mBean.getTitle();
                        MainActivity.roomId = mBean.getId();
                        MainActivity.roomUuid = mBean.getWhiteRoomUuid();
                        MainActivity.roomToken = mBean.getWhiteRoomToken();
                        MainActivity.teacherId = mBean.getStudentId();
                        // Reset to 0 first so a count from an earlier course does not carry over;
                        // only a course where isIsOneself is true gets its real purchased count.
                        MainActivity.purchasedNum = 0;
                        if (mBean.isIsOneself()) {
                            MainActivity.purchasedNum = mBean.getPurchasedNum();
                        }
                        MainActivity.isJoin = true;
                        //去参课
                        PermissionHelper.with(mActivity)
                                .requestCode(MainActivity.ONLINE_PERMISSION_CODE)
                                .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .request();
                        break;
                }
            }
        });

        //科目
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager(mContext, true);
        mSubjectRecyclerView.setLayoutManager(flowLayoutManager);
        mSubjectRecyclerView.setAdapter(mSubjectAdapter = new mSubjectBaseQuickAdapter());
        mSubjectAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_category_screen_tv:
                        // Toggles the id in subjectIds, e.g. ",2," plus id 5 gives ",2,5,", then
                        // tapping 2 gives ",5,"; wrapping the id in commas keeps id 1 from
                        // matching inside ",12,".
                        int id = mSubjectList.get(position).getId();
                        if (subjectIds.indexOf("," + id + ",") != -1) {
                            subjectIds = subjectIds.replace("," + id + ",", ",");
                        } else {
                            subjectIds = subjectIds + id + ",";
                        }
                        // Redraws the chip colours only; the new selection is sent when the drawer
                        // is confirmed or another reload happens.
                        mSubjectAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        //年级
        FlowLayoutManager flowLayoutManager1 = new FlowLayoutManager(mContext, true);
        mGradeRecyclerView.setLayoutManager(flowLayoutManager1);
        mGradeRecyclerView.setAdapter(mGradeAdapter = new mGradeBaseQuickAdapter());
        mGradeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_category_screen_tv:
                        // Same comma-wrapped toggle as the subject chips, applied to gradeIds.
                        int id = mGradeList.get(position).getId();
                        if (gradeIds.indexOf("," + id + ",") != -1) {
                            gradeIds = gradeIds.replace("," + id + ",", ",");
                        } else {
                            gradeIds = gradeIds + id + ",";
                        }
                        mGradeAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        // Only records the switch state; no reload is triggered here.
        mSeeFree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean free) {
                seeFree = free;
            }
        });
    }

    @OnClick(R.id.online_course_first)
    private void onlineCourseFirstClick() {
        // Opens the sort popup with the last choice; option 1 clears key and sort, 2 sorts by
        // price descending, 3 by price ascending, and any other value leaves them unchanged.
        CallCoursePopupWindow window = new CallCoursePopupWindow(mContext, chooseWhat, new CallCoursePopupWindow.Callback() {
            @Override
            public void onCallbackSub(int what) {
                switch (what) {
                    case 1:
                        key = "";
                        sort = "";
                        mOnlineCourseFirst.setText("综合");
                        break;
                    case 2:
                        key = "price";
                        sort = "desc";
                        mOnlineCourseFirst.setText("价格降序");
                        break;
                    case 3:
                        key = "price";
                        sort = "asc";
                        mOnlineCourseFirst.setText("价格升序");
                        break;
                }
                // Highlights the first tab and resets the other two before reloading from page 1.
                mOnlineCourseFirst.setTextColor(getResources().getColor(R.color.colorAccentOrange));
                mOnlineCourseSecond.setTextColor(getResources().getColor(R.color.text_color_333333));
                mOnlineCourseThird.setTextColor(getResources().getColor(R.color.text_color_333333));
                // Remembered so the next popup is opened with this choice.
                chooseWhat = what;
                requestDataRefresh();
                requestDataRefresh();
            }
        });
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(false);
        // Shows the popup just below the first tab, aligned to its start edge.
        PopupWindowCompat.showAsDropDown(window, mOnlineCourseFirst, 0, 0, Gravity.START);
    }

    /**
     * Last option picked in the sort popup, starting at 1 for the default order.
     */
    private int chooseWhat = 1;


    /**
     * Sorts by purchased_num in descending order; the first tab's label and chooseWhat are left as
     * they were.
     */
    @OnClick(R.id.online_course_second)
    private void onlineCourseSecondClick() {
        mOnlineCourseFirst.setTextColor(getResources().getColor(R.color.black));
        mOnlineCourseSecond.setTextColor(getResources().getColor(R.color.colorAccentOrange));
        mOnlineCourseThird.setTextColor(getResources().getColor(R.color.black));
        key = "purchased_num";
        sort = "desc";
        requestDataRefresh();
    }

    /**
     * Sorts by start_time in descending order and reloads from page 1.
     */
    @OnClick(R.id.online_course_third)
    private void onlineCourseThirdClick() {
        mOnlineCourseFirst.setTextColor(getResources().getColor(R.color.black));
        mOnlineCourseSecond.setTextColor(getResources().getColor(R.color.black));
        mOnlineCourseThird.setTextColor(getResources().getColor(R.color.colorAccentOrange));
        key = "start_time";
        sort = "desc";
        requestDataRefresh();
    }

    /**
     * Toggles the filter drawer open or closed.
     */
    @OnClick(R.id.online_show_screen)
    private void onlineShowScreenClick() {
        if (mOnlineDrawerLayout.isDrawerOpen(mOnlineNavigationView)) {
            mOnlineDrawerLayout.closeDrawer(mOnlineNavigationView);
        } else {
            mOnlineDrawerLayout.openDrawer(mOnlineNavigationView);
        }
    }

    /**
     * Applies the drawer's pending choices: the reload reads the price boxes, the free switch and
     * both id strings at this point.
     */
    @OnClick(R.id.confirm_screen)
    private void confirmScreenClick() {
        mOnlineDrawerLayout.closeDrawer(mOnlineNavigationView);
        requestDataRefresh();
    }

    /**
     * Clears all subject selections and reloads at once, unlike single chip taps.
     */
    @OnClick(R.id.screen_no_subject)
    private void screenNoSubjectClick() {
        subjectIds = ",";
        mSubjectAdapter.notifyDataSetChanged();
        requestDataRefresh();
    }

    /**
     * Clears all grade selections and reloads at once.
     */
    @OnClick(R.id.screen_no_grade)
    private void screenNoGradeClick() {
        gradeIds = ",";
        mGradeAdapter.notifyDataSetChanged();
        requestDataRefresh();
    }

    /**
     * 素养课列表数据显示
     */
    private class mBaseQuickAdapter extends BaseQuickAdapter<OnlineCourseModel.DataBean.ListBean, BaseViewHolder> {

        /**
         * Wraps mList itself, so the fragment and the adapter share one row list.
         */
        public mBaseQuickAdapter() {
            super(R.layout.item_online_course, mList);
        }

        @Override
        protected void convert(BaseViewHolder helper, OnlineCourseModel.DataBean.ListBean item) {
            mGlideHelper.initCircleAvatarImage(mContext, item.getStudentAvatar(), (ImageView) helper.getView(R.id.item_online_user_avatar));
            mGlideHelper.init(mContext, item.getPicture(), (ImageView) helper.getView(R.id.item_online_img));
            helper.setText(R.id.item_online_title, item.getTitle());
            // Shows only the first 16 characters of the start time.
            helper.setText(R.id.item_online_time, item.getStartTime().substring(0, 16));
            helper.setText(R.id.item_online_user_name, item.getStudentName());
            helper.setText(R.id.item_online_num, item.getPurchasedNum() + "人报名");
            helper.setText(R.id.item_online_price, item.isIsFree() ? "免费" : item.getPrice() + "学币");
            // Views are recycled, so the live icon is hidden first and shown again only for a
            // started course.
            helper.setGone(R.id.item_online_live_now, false);
            if (item.isIsStart()) {
                helper.setText(R.id.item_online_status, "开课中");
                helper.setBackgroundRes(R.id.item_online_status, R.drawable.orange_left_round_bg);
                mGlideHelper.init(mContext, R.drawable.wave, (ImageView) helper.getView(R.id.item_online_live_now));
                helper.setGone(R.id.item_online_live_now, true);
            } else {
                helper.setText(R.id.item_online_status, "未开始");
                helper.setBackgroundRes(R.id.item_online_status, R.drawable.gray_left_round_bg);
            }
            // Reset to hidden for the same recycling reason, then shown only for a course the user
            // has joined.
            helper.setGone(R.id.item_online_join, false);
            if (item.isIsJoined()) {
                helper.setGone(R.id.item_online_join, true);
            }
            // The first row gets zero margins; other rows get the layout's original params back.
            LinearLayout linearLayout = helper.getView(R.id.item_online_layout);
            // The tag stores the inflated layout params on the first bind, before row 0 replaces
            // them, so a view recycled from row 0 to another row gets them back.
            if (linearLayout.getTag(R.id.item_online_layout) == null) {
                linearLayout.setTag(R.id.item_online_layout, linearLayout.getLayoutParams());
            }
            if (helper.getAdapterPosition() == 0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 0);
                linearLayout.setLayoutParams(layoutParams);
            } else {
                linearLayout.setLayoutParams((ViewGroup.LayoutParams) linearLayout.getTag(R.id.item_online_layout));
            }
            // Routes taps on the join button to the adapter's onItemChildClick listener set in
            // initView.
            helper.addOnClickListener(R.id.item_online_join);
        }
    }

    /**
     * Subject chip adapter over mSubjectList; a chip is orange when its id appears in subjectIds.
     */
    private class mSubjectBaseQuickAdapter extends BaseQuickAdapter<CategoryModel.DataBean.SubjectsBean, BaseViewHolder> {

        public mSubjectBaseQuickAdapter() {
            super(R.layout.item_category_screen, mSubjectList);
        }

        @Override
        protected void convert(BaseViewHolder helper, CategoryModel.DataBean.SubjectsBean item) {
            helper.setText(R.id.item_category_screen_tv, item.getName());
            helper.addOnClickListener(R.id.item_category_screen_tv);
            // Uses the same ",id," match as the toggle, so id 1 is not shown as selected when only
            // 12 is.
            if (subjectIds.indexOf("," + item.getId() + ",") != -1) {
                helper.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.colorAccentOrange));
            } else {
                helper.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.text_color_666666));
            }
        }
    }

    /**
     * Grade chip adapter over mGradeList; a chip is orange when its id appears in gradeIds.
     */
    private class mGradeBaseQuickAdapter extends BaseQuickAdapter<CategoryModel.DataBean.GradesBean, BaseViewHolder> {

        public mGradeBaseQuickAdapter() {
            super(R.layout.item_category_screen, mGradeList);
        }

        @Override
        protected void convert(BaseViewHolder helper, CategoryModel.DataBean.GradesBean item) {
            helper.setText(R.id.item_category_screen_tv, item.getName());
            helper.addOnClickListener(R.id.item_category_screen_tv);
            // Same comma-wrapped match as the grade toggle in initView.
            if (gradeIds.indexOf("," + item.getId() + ",") != -1) {
                helper.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.colorAccentOrange));
            } else {
                helper.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.text_color_666666));
            }
        }
    }

}
