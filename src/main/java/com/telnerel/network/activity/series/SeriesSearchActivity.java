/*
 * Shows a paged, filterable list of recorded courses and lets the user narrow it by subject,
 * grade, price range, a free-only switch and a sort order. createView reads the starting filters
 * from the launching intent and requests the category lists. initView wires three adapters: the
 * course list, plus the subject and grade chips in the side drawer. Every filter change ends in
 * requestDataRefresh, which resets to page 1 and calls initData. initData sends the current field
 * values to SeriesService and merges each returned page into mList, which backs the course
 * adapter.
 */
package com.telnerel.network.activity.series;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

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
import com.telnerel.network.model.SeriesListModel;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.service.SeriesService;
import com.telnerel.network.utils.ToastUtil;
import com.telnerel.network.widget.CallCoursePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class SeriesSearchActivity extends BaseBarActivity {

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;

    @ViewById(R.id.see_free)
    private Switch mSeeFree;

    @ViewById(R.id.series_drawer_layout)
    private DrawerLayout mSeriesDrawerLayout;

    @ViewById(R.id.series_navigation_view)
    private NavigationView mSeriesNavigationView;

    @ViewById(R.id.series_course_recycler_view)
    private RecyclerView mRecyclerView;

    @ViewById(R.id.series_course_first)
    private TextView mSeriesCourseFirst;

    @ViewById(R.id.series_course_second)
    private TextView mSeriesCourseSecond;

    @ViewById(R.id.series_course_third)
    private TextView mSeriesCourseThird;

    @ViewById(R.id.price_lower_limit)
    private EditText mPriceLowerLimit;

    @ViewById(R.id.price_upper_limit)
    private EditText mPriceUpperLimit;

    @ViewById(R.id.subject_recycler_view)
    private RecyclerView mSubjectRecyclerView;

    @ViewById(R.id.grade_recycler_view)
    private RecyclerView mGradeRecyclerView;

    /**
     * The chip adapters color each chip from subjectIds or gradeIds, so they must be redrawn after
     * those strings change.
     */
    private mBaseQuickAdapter mAdapter;
    private mSubjectBaseQuickAdapter mSubjectAdapter;
    private mGradeBaseQuickAdapter mGradeAdapter;

    private GlideHelper mGlideHelper;

    /**
     * mList is passed to mBaseQuickAdapter's constructor, and the click handler and convert read
     * it by position, so all three assume it is the adapter's own data list.
     */
    private List<SeriesListModel.DataBean.ListBean> mList;
    private List<CategoryModel.DataBean.SubjectsBean> mSubjectList;
    private List<CategoryModel.DataBean.GradesBean> mGradeList;

    /**
     * Page numbers are 1-based; load-more increments this value before requesting, and a failed
     * request on a later page decrements it again.
     */
    private int mPage = 1;

    /**
     * Selected IDs are kept as a comma-wrapped list such as ",3,7,", and "," alone means none are
     * selected. Wrapping each ID in commas lets the ",id," search match whole IDs only, so 3 is
     * not found inside ",13,".
     */
    private String gradeIds = ",";
    private String subjectIds = ",";
    /**
     * A value of 0 is sent when a price box is empty or not a number.
     */
    private int lowerLimit = 0;
    private int upperLimit = 0;
    private boolean seeFree = false;
    private String keyword = "";

    /**
     * Sort field and direction sent to the service; both empty means the default "综合" order.
     */
    private String key = "";
    private String sort = "";

    private int chooseWhat = 1;    //选中的按钮   1.综合,2.价格降序,3.价格升序

    private Activity mActivity;

    /**
     * The three extras use the same key names that createView reads back. Because initData drops
     * the first character of each ID string, gradeIds and subjectIds are expected to start with a
     * comma.
     */
    public static void show(Context context, String gradeIds, String subjectIds, String keyWord) {

        String[] keyArray = {"gradeIds", "subjectIds", "keyword"};
        Object[] valueArray = {gradeIds, subjectIds, keyWord};

        ToActivityUtil.toNextActivity(context, SeriesSearchActivity.class, keyArray, valueArray);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_series_search);

        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.series_courses_swipe_refresh_layout);
        // These replace the "," defaults, so the caller's strings become the initial chip
        // selection.
        gradeIds = getIntent().getStringExtra("gradeIds");
        subjectIds = getIntent().getStringExtra("subjectIds");
        keyword = getIntent().getStringExtra("keyword");

        mActivity = this;
        mGlideHelper = new GlideHelper();

        mList = new ArrayList<>();
        mSubjectList = new ArrayList<>();
        mGradeList = new ArrayList<>();

        mPage = 1;

        // The response callback uses mSubjectAdapter and mGradeAdapter, which initView creates, so
        // it depends on arriving after initView has run.
        initCategoryData();
    }


    @Override
    public void requestDataRefresh() {
        super.requestDataRefresh();
        setRefresh(true);

        // Resetting to page 1 lets onSuccess see a first page, which clears the old list before
        // the new results are added.
        mPage = 1;
        initData();

        // This runs as soon as the request has been started, before its callback; onSuccess also
        // clears the refresh state when the first page arrives.
        setRefresh(false);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("录播课");
    }

    @Override
    public void initView() {

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRecyclerView.setAdapter(mAdapter = new mBaseQuickAdapter());
        // Binding gives the adapter the RecyclerView that load-more and the empty view attach to.
        mAdapter.bindToRecyclerView(mRecyclerView);

        // Keeps any header visible when the empty view replaces the list.
        mAdapter.setHeaderAndEmpty(true);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request; onError and non-200 replies step it
                // back so the next load-more asks for the same page again.
                mPage++;
                initData();
            }
        }, mRecyclerView);

        // 点击事件
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The position indexes mList directly, which holds only if the adapter has no
                // header rows ahead of the items.
                SeriesDetActivity.show(mContext, mList.get(position).getId(), 1);
            }
        });


        FlowLayoutManager flowLayoutManager = new FlowLayoutManager(mContext, true);
        mSubjectRecyclerView.setLayoutManager(flowLayoutManager);
        mSubjectRecyclerView.setAdapter(mSubjectAdapter = new mSubjectBaseQuickAdapter());
        mSubjectAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_category_screen_tv:
                        int subjectId = mSubjectList.get(position).getId();
                        // Clicking a chip toggles its ID. For example, with ",3,7,", clicking 7
                        // replaces ",7," with "," and gives ",3,", while clicking 5 appends "5,"
                        // and gives ",3,7,5,".
                        if (subjectIds.indexOf("," + subjectId + ",") != -1) {
                            subjectIds = subjectIds.replace("," + subjectId + ",", ",");
                        } else {
                            subjectIds = subjectIds + subjectId + ",";
                        }
                        // A full redraw recolors every chip from the new string; the course list
                        // itself waits until the filters are confirmed.
                        mSubjectAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });

        FlowLayoutManager flowLayoutManager2 = new FlowLayoutManager(mContext, true);
        mGradeRecyclerView.setLayoutManager(flowLayoutManager2);
        mGradeRecyclerView.setAdapter(mGradeAdapter = new mGradeBaseQuickAdapter());
        mGradeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_category_screen_tv:
                        int gradeId = mGradeList.get(position).getId();
                        // Same toggle as for subjects, applied to the grade string.
                        if (gradeIds.indexOf("," + gradeId + ",") != -1) {
                            gradeIds = gradeIds.replace("," + gradeId + ",", ",");
                        } else {
                            gradeIds = gradeIds + gradeId + ",";
                        }
                        mGradeAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });

        mSeeFree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This only stores the flag; it takes effect on the next request.
                seeFree = isChecked;
            }
        });
    }

    @Override
    public void initData() {
        // The price boxes are read again on every request, load-more included, so text changed
        // since the last refresh applies to later pages too.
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

        // substring(1) drops the leading comma, so ",3,7," is sent as "3,7," and "," is sent as an
        // empty string. Each page holds 10 rows.
        SeriesService.me.list(mActivity, App.userId, mPage, 10, gradeIds.substring(1),
                subjectIds.substring(1), keyword, key, sort, lowerLimit, upperLimit,
                seeFree).execute(new HttpCallBack<SeriesListModel>() {

            @Override
            public void onError(Exception error) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                Log.e("initData", String.valueOf(error.getLocalizedMessage()));
                // A first-page failure keeps mPage at 1, and no load-more state is changed.
                if (mPage > 1) {
                    mPage--;
                    mAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(SeriesListModel results) {
                if (results.getCode() == 200) {
                    // Only the first page replaces the list; later pages are appended below it.
                    if (results.getData().isFirstPage()) {
                        mList.clear();
                        setRefresh(false);
                        if (results.getData().getTotalRow() == 0) {
                            // An empty first page shows the no-course layout in place of the list.
                            mAdapter.setEmptyView(R.layout.view_no_course_more);
                        }
                    }
                    // convert paints the last item white and all others gray. After a page is
                    // appended, the old last row has to be redrawn. For example, with oldSize 10
                    // and no header, row 9 is rebound and turns gray.
                    int oldSize = mList.size();
                    mAdapter.addData(results.getData().getList());
                    if (oldSize > 0) {
                        mAdapter.notifyItemChanged(mAdapter.getHeaderLayoutCount() + oldSize - 1);
                    }
                    mAdapter.loadMoreComplete();
                    // loadMoreComplete comes first so later scrolls can trigger another load;
                    // loadMoreEnd then stops further loads once the server reports the last page.
                    if (results.getData().isLastPage()) {
                        mAdapter.loadMoreEnd();
                    }
                } else {
                    ToastUtil.longToast(mContext, results.getMsg());
                    // Same rollback as onError, so the failed page can be retried.
                    if (mPage > 1) {
                        mPage--;
                        mAdapter.loadMoreFail();
                    }
                }
            }
        });
    }

    /**
     * 初始化分类信息
     */
    public void initCategoryData() {
        // Categories are fetched once per screen; pull-to-refresh and filter changes do not reload
        // them.
        CommonService.me.getOnlineCategory(mActivity).execute(new HttpCallBack<CategoryModel>() {
            @Override
            public void onError(Exception error) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(CategoryModel results) {
                if (results.getCode() == 200) {
                    // Clearing the shared list before addData replaces the chips instead of adding
                    // a second copy.
                    mSubjectList.clear();
                    mSubjectAdapter.addData(results.getData().getSubjects());
                    mGradeList.clear();
                    mGradeAdapter.addData(results.getData().getGrades());
                } else {
                    ToastUtil.longToast(mContext, results.getMsg());
                }
            }
        });
    }

    /**
     * <P>Description:综合按钮点击事件</P>
     */
    @OnClick(R.id.series_course_first)
    private void seriesCourseFirstClick() {
        // 创建PopupWindow对象
        CallCoursePopupWindow callCoursePopupWindow = new CallCoursePopupWindow(mContext, chooseWhat, new CallCoursePopupWindow.Callback() {
            @Override
            public void onCallbackSub(int position) {
                // Positions 1 to 3 match the chooseWhat codes. Any other value leaves key and sort
                // unchanged, but the label colors and chooseWhat are still updated.
                switch (position) {
                    case 1:
                        key = "";
                        sort = "";
                        mSeriesCourseFirst.setText("综合");
                        break;
                    case 2:
                        key = "price";
                        sort = "desc";
                        mSeriesCourseFirst.setText("价格降序");
                        break;
                    case 3:
                        key = "price";
                        sort = "asc";
                        mSeriesCourseFirst.setText("价格升序");
                        break;
                    default:
                        break;
                }
                // All three sort labels are recolored so that only the active one is highlighted.
                mSeriesCourseFirst.setTextColor(getResources().getColor(R.color.colorAccentOrange));
                mSeriesCourseSecond.setTextColor(getResources().getColor(R.color.text_color_333333));
                mSeriesCourseThird.setTextColor(getResources().getColor(R.color.text_color_333333));
                // Stored so the next popup opens with this option marked.
                chooseWhat = position;
                requestDataRefresh();
                requestDataRefresh();
            }
        });
        callCoursePopupWindow.setFocusable(true);
        callCoursePopupWindow.setTouchable(true);
        // With outside touches off, the popup closes through the callback or focus, not a tap
        // elsewhere.
        callCoursePopupWindow.setOutsideTouchable(false);

        // 设置弹出位置
        PopupWindowCompat.showAsDropDown(callCoursePopupWindow, mSeriesCourseFirst, 0, 0, Gravity.START);
    }

    /**
     * <P>Description:销量按钮点击事件</P>
     */
    @OnClick(R.id.series_course_second)
    private void seriesCourseSecondClick() {
        mSeriesCourseFirst.setTextColor(getResources().getColor(R.color.text_color_333333));
        mSeriesCourseSecond.setTextColor(getResources().getColor(R.color.colorAccentOrange));
        mSeriesCourseThird.setTextColor(getResources().getColor(R.color.text_color_333333));
        // Sales sort is always descending; this button does not touch chooseWhat or the first
        // label's text.
        key = "sales";
        sort = "desc";
        requestDataRefresh();
    }

    /**
     * <P>Description:最新按钮点击事件</P>
     */
    @OnClick(R.id.series_course_third)
    private void seriesCourseThirdClick() {
        mSeriesCourseFirst.setTextColor(getResources().getColor(R.color.text_color_333333));
        mSeriesCourseSecond.setTextColor(getResources().getColor(R.color.text_color_333333));
        mSeriesCourseThird.setTextColor(getResources().getColor(R.color.colorAccentOrange));
        // Newest first, by creation time.
        key = "create_time";
        sort = "desc";
        requestDataRefresh();
    }

    /**
     * <P>Description:筛选按钮事件</P>
     */
    @OnClick(R.id.series_show_screen)
    private void seriesShowScreenClick() {
        // The filter button toggles the drawer, closing it if it is already open.
        if (mSeriesDrawerLayout.isDrawerOpen(mSeriesNavigationView)) {
            mSeriesDrawerLayout.closeDrawer(mSeriesNavigationView);
        } else {
            mSeriesDrawerLayout.openDrawer(mSeriesNavigationView);
        }

    }

    /**
     * <P>Description:确定按钮点击事件</P>
     */
    @OnClick(R.id.confirm_screen)
    private void confirmScreenClick() {
        // Chip, switch and price changes made in the drawer reach the server only through this
        // refresh.
        mSeriesDrawerLayout.closeDrawer(mSeriesNavigationView);
        requestDataRefresh();
    }


    // 课程Adapter
    private class mBaseQuickAdapter extends BaseQuickAdapter<SeriesListModel.DataBean.ListBean, BaseViewHolder> {

        /**
         * The adapter is built on the activity's mList, as noted on that field.
         */
        public mBaseQuickAdapter() {
            super(R.layout.item_series_course_home, mList);
        }

        @Override
        protected void convert(BaseViewHolder holder, SeriesListModel.DataBean.ListBean item) {
            mGlideHelper.init(mContext, item.getPicture(), (ImageView) holder.getView(R.id.item_series_home_img));
            holder.setText(R.id.item_series_home_title, item.getTitle());
            holder.setText(R.id.item_series_home_user_name, item.getWeixinName());
            // Keeps the first 16 characters of the time text, so the value must be at least that
            // long.
            holder.setText(R.id.item_series_home_time, item.getCreateTime().substring(0, 16));
            holder.setText(R.id.item_series_home_num, String.valueOf(item.getSales()));
            holder.setText(R.id.item_series_home_browse_num, String.valueOf(item.getBrowseNum()));
            // When the share deduction applies, the shown price is price minus deductPrice; for
            // example, 100 with a deduction of 20 shows "80学币".
            holder.setText(R.id.item_series_home_price, (item.isIsShareDeduct() ? item.getPrice() - item.getDeductPrice() : item.getPrice()) + "学币");
            // Gives the final row a white background and all others gray; the oldSize step in
            // onSuccess relies on this rule.
            if (holder.getAdapterPosition() == mList.size() - 1) {
                holder.setBackgroundColor(R.id.item_series_layout, getResources().getColor(R.color.white));
            } else {
                holder.setBackgroundColor(R.id.item_series_layout, getResources().getColor(R.color.gray_light_f7f7f7));
            }
            // Recycled holders can still show the old price from an earlier row, so it is hidden
            // first and shown again only when it applies.
            holder.setGone(R.id.item_series_home_old_price, false);
            // A struck-through original price appears only when it is higher than the current
            // price. setFlags replaces all paint flags, so anti-aliasing is set again with it.
            if (item.getOriginalPrice() > item.getPrice()) {
                holder.setText(R.id.item_series_home_old_price, item.getOriginalPrice() == 0 ? "免费"
                        : item.getOriginalPrice() + "学币");
                ((TextView) holder.getView(R.id.item_series_home_old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
                        | Paint.ANTI_ALIAS_FLAG);
                holder.setGone(R.id.item_series_home_old_price, true);
            }

        }
    }

    private class mSubjectBaseQuickAdapter extends BaseQuickAdapter<CategoryModel.DataBean.SubjectsBean, BaseViewHolder> {

        /**
         * Chip adapter over mSubjectList; initCategoryData fills that list.
         */
        public mSubjectBaseQuickAdapter() {
            super(R.layout.item_category_screen, mSubjectList);
        }

        @Override
        protected void convert(BaseViewHolder holder, CategoryModel.DataBean.SubjectsBean item) {
            holder.setText(R.id.item_category_screen_tv, item.getName());
            holder.addOnClickListener(R.id.item_category_screen_tv);
            // The selection color follows subjectIds, so the chip adapter must be redrawn after
            // each toggle.
            if (subjectIds.indexOf("," + item.getId() + ",") != -1) {
                holder.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.colorAccentOrange));
            } else {
                holder.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.text_color_666666));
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
            // Same coloring rule, using gradeIds.
            if (gradeIds.indexOf("," + item.getId() + ",") != -1) {
                holder.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.colorAccentOrange));
            } else {
                holder.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.text_color_666666));
            }
        }
    }

}
