/*
 * Shows a paged list of offline course contacts, each with a copy button for its contact, plus a
 * side drawer of subject and grade chips that filter the list. The filter is kept as two
 * comma-wrapped id strings, first taken from the launching intent and then changed by chip taps.
 * Both list requests and chip highlighting read these strings. Tapping confirm closes the drawer
 * and reloads from page 1. Later pages are appended through the adapter's load-more callback,
 * which advances mPage; a failed request steps it back so the same page is asked for again.
 */
package com.telnerel.network.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.telnerel.framelibrary.recyclerview.FlowLayoutManager;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.model.CategoryModel;
import com.telnerel.network.model.OfflineCourseModel;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.service.OfflineCoursesService;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each adapter is built over one of the list fields, so the lists must already exist when initView
 * creates the adapters; createView sets them up for that reason.
 */
public class OfflineCourseActivity extends BaseBarActivity {

    private Activity mActivity;

    /**
     * 1-based page number sent with every request; load-more raises it before asking, a refresh
     * sets it back to 1, and a failed later page lowers it again.
     */
    private int mPage = 1;

    private GlideHelper mGlideHelper;
    private mBaseQuickAdapter mAdapter;
    /**
     * Same list the course adapter was constructed with, so clearing it here empties the adapter's
     * data and positions from the adapter index into it directly.
     */
    private List<OfflineCourseModel.DataBean.ListBean> mList;
    private mSubjectBaseQuickAdapter mSubjectAdapter;
    private List<CategoryModel.DataBean.SubjectsBean> mSubjectList;
    private mGradeBaseQuickAdapter mGradeAdapter;
    private List<CategoryModel.DataBean.GradesBean> mGradeList;

    @ViewById(R.id.offline_course_recycler_view)
    private RecyclerView mRecyclerView;

    @ViewById(R.id.offline_course_drawer_layout)
    private DrawerLayout mDrawerLayout;
    @ViewById(R.id.offline_course_navigation_view)
    private NavigationView mNavigationView;
    @ViewById(R.id.imageRight)
    private ImageView mImageRight;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    //科目
    @ViewById(R.id.subject_recycler_view)
    private RecyclerView mSubjectRecyclerView;
    //学段
    @ViewById(R.id.grade_recycler_view)
    private RecyclerView mGradeRecyclerView;
    //筛选ID，以,分开
    private String gradeIds = ",";
    /**
     * Kept wrapped in commas on both ends so a whole id can be found with indexOf: for ",3,12,"
     * the search ",1," does not match inside 12, while ",12," does.
     */
    private String subjectIds = ",";

    /**
     * Only a logged-in user reaches the list; otherwise the phone login screen opens instead, and
     * the given filter strings are passed as intent extras under the keys read back in createView.
     */
    public static void show(Context mContext, String subjectIds,String gradeIds) {
        if (App.USER_INFO != null) {
            String[] keys = {"subjectIds","gradeIds"};
            ToActivityUtil.toNextActivity(mContext, OfflineCourseActivity.class, keys, new String[]{subjectIds,gradeIds});
        } else {
            PhoneLoginActivity.show(mContext);
        }
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_offline_course);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.offline_course_swipe_refresh_layout);
        mActivity = this;
        mGlideHelper = new GlideHelper();
        mList = new ArrayList<>();
        mSubjectList = new ArrayList<>();
        mGradeList = new ArrayList<>();
        // Whatever the caller passed replaces the "," defaults, so the first request already
        // applies the caller's filter.
        subjectIds = getIntent().getStringExtra("subjectIds");
        gradeIds = getIntent().getStringExtra("gradeIds");
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("线下课");
        mGlideHelper.initFitCenter(mContext, R.mipmap.screen, mImageRight);
    }

    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        // Starting again at page 1 makes the response report a first page, which is what clears
        // the old rows in initData.
        setRefresh(true);
        mPage = 1;
        initData();
    }

    @Override
    public void initView() {
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter = new mBaseQuickAdapter());
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setHeaderAndEmpty(true);
        // Each load-more advances the page and requests it; success or failure is reported back
        // through loadMoreComplete, loadMoreEnd or loadMoreFail in initData.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                //上拉加载下一页

                mPage++;
                initData();

            }
        }, mRecyclerView);
        //复制联系方式
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.item_offline_course_copy) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // The position indexes mList because the adapter shows that same list, so the
                    // copied text is the contact of the tapped row.
                    ClipData clip = ClipData.newPlainText("Label", mList.get(position).getContact());
                    cmb.setPrimaryClip(clip);
                    ToastUtil.shortToast(mContext, "复制成功！");
                }
            }
        });

        //科目筛选
        FlowLayoutManager mSubjectManager = new FlowLayoutManager(mContext, true);
        mSubjectRecyclerView.setLayoutManager(mSubjectManager);
        mSubjectRecyclerView.setAdapter(mSubjectAdapter = new mSubjectBaseQuickAdapter());
        mSubjectAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.item_category_screen_tv) {
                    int id = mSubjectList.get(position).getId();
                    // Tapping a chip flips its membership: with ",3,12," tapping 3 replaces ",3,"
                    // by "," giving ",12,", and tapping 5 appends "5," giving ",3,12,5,"; both
                    // keep the comma wrapping. Only highlighting refreshes here, and the list
                    // reloads on confirm.
                    if (subjectIds.indexOf("," + id + ",") != -1) {
                        subjectIds = subjectIds.replace("," + id + ",", ",");
                    } else {
                        subjectIds = subjectIds + id + ",";
                    }
                    mSubjectAdapter.notifyDataSetChanged();
                }
            }
        });

        //学段筛选
        FlowLayoutManager mGradeManager = new FlowLayoutManager(mContext, true);
        mGradeRecyclerView.setLayoutManager(mGradeManager);
        mGradeRecyclerView.setAdapter(mGradeAdapter = new mGradeBaseQuickAdapter());
        mGradeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.item_category_screen_tv) {
                    int id = mGradeList.get(position).getId();
                    // Same toggle as for subjects, applied to gradeIds.
                    if (gradeIds.indexOf("," + id + ",") != -1) {
                        gradeIds = gradeIds.replace("," + id + ",", ",");
                    } else {
                        gradeIds = gradeIds + id + ",";
                    }
                    mGradeAdapter.notifyDataSetChanged();
                }
            }
        });

        initCategoryData();
    }

    @Override
    public void initData() {
        // Requests page mPage with 10 rows per page, filtered by the current comma-wrapped subject
        // and grade id strings.
        OfflineCoursesService.me
                .match(mActivity, App.userId, mPage, 10, subjectIds, gradeIds)
                .execute(new HttpCallBack<OfflineCourseModel>() {
                    @Override
                    public void onSuccess(OfflineCourseModel data) {
                        if (data.getCode() == 200) {
                            // The first page is detected from the response rather than from mPage,
                            // and only then are old rows dropped and the refresh spinner stopped;
                            // an empty total also installs the no-course view.
                            if (data.getData().isFirstPage()) {
                                //由于第一页需要刷新数据，所以要清空集合
                                mList.clear();
                                mAdapter.notifyDataSetChanged();
                                setRefresh(false);
                                if (data.getData().getTotalRow() == 0) {
                                    //添加空界面
                                    mAdapter.setEmptyView(R.layout.view_no_course_more);
                                }
                            }
                            mAdapter.addData(data.getData().getList());
                            // Each successful page ends the pending load-more, and the last page
                            // additionally switches the footer to its no-more state so no further
                            // pages are requested.
                            mAdapter.loadMoreComplete();
                            if (data.getData().isLastPage()) {
                                /**
                                 * 显示 没有更多数据
                                 */
                                mAdapter.loadMoreEnd();
                            }
                        } else {
                            ToastUtil.longToast(mContext, data.getMsg());
                            setRefresh(false);
                            // Only pages after the first are rolled back, so the next load-more
                            // retries the page that failed; a failed page 1 leaves mPage at 1.
                            if (mPage > 1) {
                                mPage--;
                                mAdapter.loadMoreFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        ToastUtil.shortToast(mContext, R.string.net_error);
                        setRefresh(false);
                        // Network failure is handled like a non-200 reply: stop refreshing and
                        // undo a load-more's page step.
                        if (mPage > 1) {
                            mPage--;
                            mAdapter.loadMoreFail();
                        }
                    }
                });
    }

    public void initCategoryData() {
        CommonService.me
                .getOnlineCategory(mActivity)
                .execute(new HttpCallBack<CategoryModel>() {
                    @Override
                    public void onSuccess(CategoryModel data) {
                        if (data.getCode() == 200) {
                            // Each list is cleared before its adapter adds the new categories, so
                            // calling this again replaces the chips rather than duplicating them.
                            mSubjectList.clear();
                            mSubjectAdapter.addData(data.getData().getSubjects());
                            mGradeList.clear();
                            mGradeAdapter.addData(data.getData().getGrades());
                        } else {
                            ToastUtil.longToast(mContext, data.getMsg());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        ToastUtil.shortToast(mContext, R.string.net_error);
                    }
                });
    }

    @OnClick(R.id.rightClickLayout)
    private void rightClickLayoutClick() {
        // The header's right button opens the filter drawer or closes it if already open.
        if (mDrawerLayout.isDrawerOpen(mNavigationView)) {
            mDrawerLayout.closeDrawer(mNavigationView);
        } else {
            mDrawerLayout.openDrawer(mNavigationView);
        }
    }

    @OnClick(R.id.screen_no_subject)
    private void screenNoSubjectClick() {
        // Resetting to a lone comma clears every subject selection while keeping the wrapping that
        // indexOf lookups rely on; the course list is not reloaded until confirm.
        subjectIds = ",";
        mSubjectAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.screen_no_grade)
    private void screenNoGradeClick() {
        // Same reset for grades.
        gradeIds = ",";
        mGradeAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.confirm)
    private void confirmScreenClick() {
        // Applying the filter closes the drawer and reloads from page 1 with the current id
        // strings.
        mDrawerLayout.closeDrawer(mNavigationView);
        requestDataRefresh();
    }

    /**
     * Renders one course contact row and exposes its copy button to the activity's child-click
     * listener.
     */
    private class mBaseQuickAdapter extends BaseQuickAdapter<OfflineCourseModel.DataBean.ListBean, BaseViewHolder> {

        public mBaseQuickAdapter() {
            super(R.layout.item_offline_course, mList);
        }

        @Override
        protected void convert(BaseViewHolder holder, OfflineCourseModel.DataBean.ListBean item) {
            mGlideHelper.init(mContext, item.getAvatar(), (ImageView) holder.getView(R.id.item_offline_course_img));
            holder.setText(R.id.item_offline_course_name, item.getWeixinName());
            holder.setText(R.id.item_offline_course_contact, "微信号：" + item.getContact());
            holder.setText(R.id.item_offline_course_subject, "擅长科目：" + item.getSubjectsName());
            holder.setText(R.id.item_offline_course_grades, "擅长学段：" + item.getGradesName());

            // Without registering the copy view as a child click target, the listener in initView
            // would never see taps on it.
            holder.addOnClickListener(R.id.item_offline_course_copy);
        }
    }

    private class mSubjectBaseQuickAdapter extends BaseQuickAdapter<CategoryModel.DataBean.SubjectsBean, BaseViewHolder> {

        public mSubjectBaseQuickAdapter() {
            super(R.layout.item_category_screen, mSubjectList);
        }

        @Override
        protected void convert(BaseViewHolder holder, CategoryModel.DataBean.SubjectsBean item) {
            holder.setText(R.id.item_category_screen_tv, item.getName());
            holder.addOnClickListener(R.id.item_category_screen_tv);
            // A chip shows orange when its id appears as ",id," in subjectIds and grey otherwise,
            // so notifyDataSetChanged after a toggle redraws the selection.
            if (subjectIds.indexOf("," + item.getId() + ",") != -1) {
                holder.setTextColor(R.id.item_category_screen_tv, mActivity.getResources().getColor(R.color.colorAccentOrange));
            } else {
                holder.setTextColor(R.id.item_category_screen_tv, mActivity.getResources().getColor(R.color.text_color_666666));
            }
        }
    }

    private class mGradeBaseQuickAdapter extends BaseQuickAdapter<CategoryModel.DataBean.GradesBean, BaseViewHolder> {

        public mGradeBaseQuickAdapter() {
            super(R.layout.item_category_screen, mGradeList);
        }

        @Override
        protected void convert(BaseViewHolder holder, CategoryModel.DataBean.GradesBean item) {
            holder.setText(R.id.item_category_screen_tv, item.getName());
            holder.addOnClickListener(R.id.item_category_screen_tv);
            // Same highlighting rule, checked against gradeIds.
            if (gradeIds.indexOf("," + item.getId() + ",") != -1) {
                holder.setTextColor(R.id.item_category_screen_tv, mActivity.getResources().getColor(R.color.colorAccentOrange));
            } else {
                holder.setTextColor(R.id.item_category_screen_tv, mActivity.getResources().getColor(R.color.text_color_666666));
            }
        }
    }
}
