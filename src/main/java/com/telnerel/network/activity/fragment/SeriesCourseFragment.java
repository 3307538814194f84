/*
 * Shows a paged, filterable list of online series courses next to a drawer of filter controls.
 * activityCreated creates the adapters in initView. It then loads page one of courses through
 * initData and the subject and grade chips through initCategoryData. Filter, sort and price state
 * live in fields. Taps on chips, the free switch and the sort headers only change those fields,
 * and initData reads them all when requestDataRefresh or load-more calls it. Each successful page
 * is appended to mList, which the course adapter renders, after the list is cleared for a page the
 * server marks as first.
 */
package com.telnerel.network.activity.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.telnerel.framelibrary.GlideHelper;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.recyclerview.FlowLayoutManager;
import com.telnerel.framelibrary.refresh.MultiSwipeRefreshLayout;
import com.telnerel.framelibrary.refresh.RefreshBaseFragment;
import com.telnerel.network.R;
import com.telnerel.network.activity.series.SeriesDetActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.model.CategoryModel;
import com.telnerel.network.model.SeriesListModel;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.service.SeriesService;
import com.telnerel.network.utils.ToastUtil;
import com.telnerel.network.widget.CallCoursePopupWindow;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;

//课程->线上课程
public class SeriesCourseFragment extends RefreshBaseFragment {

    /**
     * Renders mList; its convert also reads mList's size to decide which row is last.
     */
    private mBaseQuickAdapter mAdapter;
    /**
     * Backing list passed to mAdapter's constructor; BaseQuickAdapter.addData appends into this
     * same list, so the item click listener's index lookup sees the rendered items.
     */
    private List<SeriesListModel.DataBean.ListBean> mList;
    @ViewById(R.id.series_course_recycler_view)
    private RecyclerView mRecyclerView;
    /**
     * Page number sent to the server, starting at 1; load-more increments it before requesting,
     * and a failure steps it back so the next attempt asks for the same page.
     */
    private int mPage = 1;
    private Activity mActivity;

    private mSubjectBaseQuickAdapter mSubjectAdapter;//科目
    private List<CategoryModel.DataBean.SubjectsBean> mSubjectList;
    @ViewById(R.id.subject_recycler_view)
    private RecyclerView mSubjectRecyclerView;
    /**
     * Selected ids are kept as a comma-wrapped string, such as ",3,7,". The surrounding commas let
     * a search for "," + id + "," find id 3 without matching 13, and initData drops the leading
     * comma to send "3,7,".
     */
    private String gradeIds = ",";//年级
    private String subjectIds = ",";//科目

    @ViewById(R.id.series_drawer_layout)
    private DrawerLayout mSeriesDrawerLayout;//手势滑动控件
    @ViewById(R.id.series_navigation_view)
    private NavigationView mSeriesNavigationView;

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
    @ViewById(R.id.see_free)
    private Switch mSeeFree;//仅看免费课程

    private GlideHelper mGlideHelper;

    /**
     * Both limits are read again from the text fields on every initData call; text that does not
     * parse as an integer gives 0.
     */
    private int lowerLimit = 0;//价格下限
    private int upperLimit = 0;//价格上限
    /**
     * Mirrors the free-only switch; only the listener in initView sets it, and each request sends
     * it.
     */
    boolean seeFree = false;

    private mGradeBaseQuickAdapter mGradeAdapter;//年级
    private List<CategoryModel.DataBean.GradesBean> mGradeList;
    @ViewById(R.id.grade_recycler_view)
    private RecyclerView mGradeRecyclerView;

    private String keyword = "";//搜索关键字
    /**
     * key and sort are set in pairs: both "" for the default order, "price" with "desc" or "asc",
     * "sales" with "desc", or "create_time" with "desc".
     */
    private String key = "";//排序的属性值
    private String sort = "";//排序
    /**
     * Last option picked in the sort popup, 1 to 3; it is passed to the popup when it opens, and
     * the sales and newest headers do not change it.
     */
    private int chooseWhat = 1;//当前选中的综合排序方式

    /**
     * Stores the given position in the argument bundle under "position".
     */
    public static SeriesCourseFragment newInstance(int position){
        SeriesCourseFragment fragment = new SeriesCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflates the layout, hands its swipe refresh view to the inherited field and applies
     * AutoSize density for a 360 by 640 design.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_series_course, container, false);
        mSwipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.series_courses_swipe_refresh_layout);
        AutoSize.autoConvertDensityBaseOnHeight(getActivity(), 640f);
        AutoSize.autoConvertDensityBaseOnWidth(getActivity(), 360f);
        return view;
    }

    /**
     * When hidden, clears the grade and subject choices, recolors the chips and reloads page one
     * without them. When shown, applies the AutoSize density again in the same order as
     * createView.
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
            AutoSize.autoConvertDensityBaseOnHeight(getActivity(), 640f);
            AutoSize.autoConvertDensityBaseOnWidth(getActivity(), 360f);
        }
    }

    @Override
    public void activityCreated() {
        // Order matters here: the lists must exist before initView wraps them in adapters, and
        // initView must run before initData and initCategoryData, whose callbacks use those
        // adapters.
        mActivity = getActivity();
        mGlideHelper = new GlideHelper();
        mList = new ArrayList<>();
        mSubjectList = new ArrayList<>();
        mGradeList = new ArrayList<>();
        setRefresh(true);
        initView();
        mPage = 1;
        initData();//系列课列表
        initCategoryData();//科目、年级数据
    }

    //重新请求的方法
    @Override
    public void requestDataRefresh() {
        // The confirm button and every sort header call this, so any filter or sort change reaches
        // the server through it, always starting again from page one.
        super.requestDataRefresh();
        setRefresh(true);
        mPage = 1;
        initData();
    }

    //系列课列表
    public void initData() {
        // Any parse failure, including an empty field, is caught and gives 0 for that bound.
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
        // Asks for ten items on page mPage with the current filters; the grade and subject strings
        // lose their leading comma here.
        SeriesService.me.list(
            mActivity,
            App.userId,
            mPage,
            10,
            (gradeIds.substring(1)),
            (subjectIds.substring(1)),
            keyword,
            key,
            sort,
            lowerLimit,
            upperLimit,
            seeFree
        ).execute(new HttpCallBack<SeriesListModel>() {
            @Override
            public void onError(Exception e) {
                // Ends the refresh state. For a load-more page it steps mPage back and marks
                // load-more as failed so it can be retried; a failure on page one leaves the list
                // as it was.
                setRefresh(false);
                if (mPage > 1) {
                    mPage--;
                    mAdapter.loadMoreFail();
                }
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                Log.e("initData", String.valueOf(e.getLocalizedMessage()));
            }

            @Override
            public void onSuccess(SeriesListModel model) {
                if (model.getCode() == 200) {
                    // On a first page the old rows are removed before appending, so a refresh
                    // replaces the list rather than growing it. A total of zero shows the
                    // no-course empty view.
                    if (model.getData().isFirstPage()) {//分页加载
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        setRefresh(false);
                        if (model.getData().getTotalRow() == 0) {
                            mAdapter.setEmptyView(R.layout.view_no_course_more);
                        }
                    }
                    // Read before addData so the previous last row can still be found after
                    // appending.
                    int oldSize = mList.size();
                    mAdapter.addData(model.getData().getList());
                    // convert paints only the final row white, so after appending, the old last
                    // row must be rebound to turn gray. Its position is the header count plus
                    // oldSize minus 1; with no header and 10 rows, row 9 is rebound when page two
                    // arrives.
                    if (oldSize > 0) {
                        mAdapter.notifyItemChanged(mAdapter.getHeaderLayoutCount() + oldSize - 1);
                    }
                    // loadMoreComplete ends the current load first; loadMoreEnd then stops further
                    // requests when the server reports the last page.
                    mAdapter.loadMoreComplete();

                    if (model.getData().isLastPage()) {
                        mAdapter.loadMoreEnd();
                    }

                } else {
                    // A code other than 200 shows the server message and gets the same page
                    // rollback as onError.
                    ToastUtil.longToast(mContext, model.getMsg());
                    setRefresh(false);
                    if (mPage > 1) {
                        mPage--;
                        mAdapter.loadMoreFail();
                    }
                }
            }
        });
    }

    //科目，年级数据
    public void initCategoryData() {
        CommonService.me.getOnlineCategory(mActivity).execute(new HttpCallBack<CategoryModel>() {
            @Override
            public void onError(Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(CategoryModel model) {
                // Each list is cleared before it is filled, so a repeated call replaces the chips
                // instead of duplicating them.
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

    @Override
    public void initHeader() {

    }

    //系列课列表
    private class mBaseQuickAdapter extends BaseQuickAdapter<SeriesListModel.DataBean.ListBean, BaseViewHolder> {
        public mBaseQuickAdapter() {
            super(R.layout.item_series_course_home, mList);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, SeriesListModel.DataBean.ListBean model) {
            mGlideHelper.init(mContext, model.getPicture(), (ImageView) baseViewHolder.getView(R.id.item_series_home_img));
            baseViewHolder.setText(R.id.item_series_home_title, model.getTitle());
            baseViewHolder.setText(R.id.item_series_home_user_name, model.getWeixinName());
            // Keeps the first 16 characters of the creation time string.
            baseViewHolder.setText(R.id.item_series_home_time, model.getCreateTime().substring(0, 16));
            baseViewHolder.setText(R.id.item_series_home_num, String.valueOf(model.getSales()));
            baseViewHolder.setText(R.id.item_series_home_browse_num, String.valueOf(model.getBrowseNum()));
            // Subtracts the deduction only when share deduct is set; a price of 50 with a
            // deduction of 10 shows "40学币".
            baseViewHolder.setText(R.id.item_series_home_price, (model.isIsShareDeduct() ? (model.getPrice() - model.getDeductPrice()) : model.getPrice()) + "学币");
            // The last row gets a white background and the others light gray; this depends on
            // initData rebinding the old last row when more rows arrive.
            if (baseViewHolder.getAdapterPosition() == mList.size() - 1) {
                baseViewHolder.setBackgroundColor(R.id.item_series_layout, getResources().getColor(R.color.white));
            } else {
                baseViewHolder.setBackgroundColor(R.id.item_series_layout, getResources().getColor(R.color.gray_light_f7f7f7));
            }

            // Hidden first because row views are reused. It is shown again only when the original
            // price is above the price, struck through, and reads "免费" when the original price is
            // zero.
            baseViewHolder.setGone(R.id.item_series_home_old_price, false);
            if(model.getOriginalPrice() > model.getPrice()) {
                baseViewHolder.setText(R.id.item_series_home_old_price, model.getOriginalPrice() == 0 ?
                        "免费" : model.getOriginalPrice() + "学币");
                TextView textView = baseViewHolder.getView(R.id.item_series_home_old_price);
                textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                baseViewHolder.setGone(R.id.item_series_home_old_price, true);
            }

        }
    }

    private class mSubjectBaseQuickAdapter extends BaseQuickAdapter<CategoryModel.DataBean.SubjectsBean, BaseViewHolder> {

        public mSubjectBaseQuickAdapter() {
            super(R.layout.item_category_screen, mSubjectList);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, CategoryModel.DataBean.SubjectsBean model) {
            baseViewHolder.setText(R.id.item_category_screen_tv, model.getName());
            baseViewHolder.addOnClickListener(R.id.item_category_screen_tv);
            // Highlights a chip when its comma-wrapped id is in subjectIds; after any toggle,
            // notifyDataSetChanged recolors every chip from this check.
            if (subjectIds.indexOf("," + model.getId() + ",") != -1) {
                baseViewHolder.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.colorAccentOrange));
            } else {
                baseViewHolder.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.text_color_666666));
            }
        }
    }

    private class mGradeBaseQuickAdapter extends BaseQuickAdapter<CategoryModel.DataBean.GradesBean, BaseViewHolder> {

        public mGradeBaseQuickAdapter() {
            super(R.layout.item_category_screen, mGradeList);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, CategoryModel.DataBean.GradesBean model) {
            baseViewHolder.setText(R.id.item_category_screen_tv, model.getName());
            baseViewHolder.addOnClickListener(R.id.item_category_screen_tv);
            // Uses the same delimited lookup against gradeIds as the subject chips.
            if (gradeIds.indexOf("," + model.getId() + ",") != -1) {
                baseViewHolder.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.colorAccentOrange));
            } else {
                baseViewHolder.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.text_color_666666));
            }
        }
    }

    //（开始/初始化）的方法
    public void initView() {
        // A single-column vertical staggered grid, so rows stack as a plain list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new mBaseQuickAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setHeaderAndEmpty(true);//添加头和空视图
        // Load-more advances the page and reuses initData; onSuccess appends because a later page
        // is not first.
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
                // position indexes mList directly, so the tapped row's id opens the detail screen.
                SeriesDetActivity.show(mContext, mList.get(position).getId(), 1);//系列课详情
            }
        });

        FlowLayoutManager flowLayoutManagerSubject = new FlowLayoutManager(mContext, true);
        mSubjectRecyclerView.setLayoutManager(flowLayoutManagerSubject);
        mSubjectAdapter = new mSubjectBaseQuickAdapter();
        mSubjectRecyclerView.setAdapter(mSubjectAdapter);
        mSubjectAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_category_screen_tv:
                        // Toggles the id. If it is present, its ",id," is replaced by one comma;
                        // otherwise the id and a trailing comma are appended. From ",3,", tapping
                        // 7 gives ",3,7,", and then tapping 3 gives ",7,". No request is sent
                        // until confirm.
                        int id = mSubjectList.get(position).getId();
                        if (subjectIds.indexOf("," + id + ",") != -1) {
                            subjectIds = subjectIds.replace("," + id + ",", ",");
                        } else {
                            subjectIds = subjectIds + id + ",";
                        }
                        mSubjectAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        FlowLayoutManager flowLayoutManagerGrade = new FlowLayoutManager(mContext, true);
        mGradeRecyclerView.setLayoutManager(flowLayoutManagerGrade);
        mGradeAdapter = new mGradeBaseQuickAdapter();
        mGradeRecyclerView.setAdapter(mGradeAdapter);
        mGradeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_category_screen_tv:
                        // Toggles grade ids the same way as subjects: ",5," plus 8 gives ",5,8,",
                        // and removing 5 gives ",8,".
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

        mSeeFree.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only records the flag; it takes effect on the next request.
                seeFree = isChecked;
            }

        });
    }

    //筛选点击
    @OnClick(R.id.series_show_screen)
    private void seriesShowScreenClick() {
        // The filter button opens the drawer if it is closed and closes it if it is open.
        if (mSeriesDrawerLayout.isDrawerOpen(mSeriesNavigationView)) {
            mSeriesDrawerLayout.closeDrawer(mSeriesNavigationView);
        } else {
            mSeriesDrawerLayout.openDrawer(mSeriesNavigationView);
        }
    }

    //确认
    @OnClick(R.id.confirm_screen)
    private void confirmScreenClick() {
        // Closes the drawer, then reloads page one with all the filter fields as they now stand.
        mSeriesDrawerLayout.closeDrawer(mSeriesNavigationView);
        requestDataRefresh();
    }

    //综合
    @OnClick(R.id.series_course_first)
    private void seriesCourseFirstClick() {

        // The popup opens with the current choice marked. Its callback maps the new choice to key
        // and sort, highlights only the first header, stores the choice and reloads page one.
        final CallCoursePopupWindow window = new CallCoursePopupWindow(mContext, chooseWhat, new CallCoursePopupWindow.Callback() {
            @Override
            public void onCallbackSub(int what) {
                switch (what) {
                    case 1: //综合
                        key = "";
                        sort = "";
                        mSeriesCourseFirst.setText("综合");
                        break;
                    case 2: //价格降序
                        key = "price";
                        sort = "desc";
                        mSeriesCourseFirst.setText("价格降序");
                        break;
                    case 3: //价格升序
                        key = "price";
                        sort = "asc";
                        mSeriesCourseFirst.setText("价格升序");
                        break;
                }
                mSeriesCourseFirst.setTextColor(getResources().getColor(R.color.colorAccentOrange));
                mSeriesCourseSecond.setTextColor(getResources().getColor(R.color.text_color_333333));
                mSeriesCourseThird.setTextColor(getResources().getColor(R.color.text_color_333333));
                chooseWhat = what;
                requestDataRefresh();
            }
        });
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(false);
        // Drops the popup below the first header, aligned to its start edge.
        PopupWindowCompat.showAsDropDown(window, mSeriesCourseFirst, 0, 0, Gravity.START);
    }

    //销量
    @OnClick(R.id.series_course_second)
    private void seriesCourseSecondClick() {
        // The sales header highlights only itself and sorts by sales, descending, from page one;
        // the first header's label and chooseWhat stay as they were.
        mSeriesCourseFirst.setTextColor(getResources().getColor(R.color.text_color_333333));
        mSeriesCourseSecond.setTextColor(getResources().getColor(R.color.colorAccentOrange));
        mSeriesCourseThird.setTextColor(getResources().getColor(R.color.text_color_333333));
        key = "sales";
        sort = "desc";
        requestDataRefresh();
    }

    //最新
    @OnClick(R.id.series_course_third)
    private void seriesCourseThirdClick() {
        // The newest header highlights only itself and sorts by creation time, descending, from
        // page one.
        mSeriesCourseFirst.setTextColor(getResources().getColor(R.color.text_color_333333));
        mSeriesCourseSecond.setTextColor(getResources().getColor(R.color.text_color_333333));
        mSeriesCourseThird.setTextColor(getResources().getColor(R.color.colorAccentOrange));
        key = "create_time";
        sort = "desc";
        requestDataRefresh();
    }

    //不限 科目
    @OnClick(R.id.screen_no_subject)
    private void screenNoSubjectClick() {
        // Clears every subject choice and recolors the chips; the course list changes only after
        // confirm.
        subjectIds = ",";
        mSubjectAdapter.notifyDataSetChanged();
    }

    //不限 年级
    @OnClick(R.id.screen_no_grade)
    private void screenNoGradeClick() {
        // Clears every grade choice and recolors the chips; the course list changes only after
        // confirm.
        gradeIds = ",";
        mGradeAdapter.notifyDataSetChanged();
    }

}
