/*
 * Holds a course filter panel with three tabs: subjects, grades and course kind. Subjects and
 * grades come from getOnlineCategory, while the three course kinds are fixed entries built in
 * initView. Subject and grade picks are multi-select and are kept as comma-wrapped id strings; the
 * kind is single-select and is kept in type. Each adapter reads those fields in convert, so every
 * click handler changes a field and then calls notifyDataSetChanged. The confirm button passes the
 * strings to one of three search screens, chosen by type. activityCreated creates the lists before
 * initView builds the adapters over them, and initData runs last because its callback fills those
 * adapters.
 */
package com.telnerel.network.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.base.BaseFragment;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.network.R;
import com.telnerel.network.activity.OfflineCourseActivity;
import com.telnerel.network.activity.online.OnlineCourseSearchActivity;
import com.telnerel.network.activity.series.SeriesSearchActivity;
import com.telnerel.network.model.CategoryModel;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;

public class CallFragment extends BaseFragment {
    @ViewById(R.id.call_subject)
    private TextView mCallSubject;
    @ViewById(R.id.call_grade)
    private TextView mCallGrade;
    @ViewById(R.id.call_type)
    private TextView mCallType;
    @ViewById(R.id.call_subject_recycler_view)
    private RecyclerView mSubjectRecyclerView;
    @ViewById(R.id.call_grade_recycler_view)
    private RecyclerView mGradeRecyclerView;
    @ViewById(R.id.call_type_recycler_view)
    private RecyclerView mTypeRecyclerView;
    /**
     * The click handlers look up ids in the lists below by adapter position, so each list must
     * hold the same items, in the same order, as its adapter's data.
     */
    private mSubjectBaseQuickAdapter mSubjectAdapter;
    private mGradeBaseQuickAdapter mGradeAdapter;
    private mTypeBaseQuickAdapter mTypeAdapter;
    private List<CategoryModel.DataBean.SubjectsBean> mSubjectList;
    private List<CategoryModel.DataBean.GradesBean> mGradeList;
    private List<CategoryModel.DataBean.GradesBean> mTypeList;

    /**
     * The default of 1 preselects the first kind entry, because the kind adapter highlights the
     * entry whose type equals this field.
     */
    private int type = 1;//3：线下；1：直播；2：录播；
    private int chooseWhat = 1;//1:科目；2：年级；3：类型；
    /**
     * Each id sits between commas, so a search for ",id," cannot match part of another id. For
     * example, ",12," does not contain ",2,". An empty selection is the single string ",".
     */
    private String subjectIds = "," ;//科目 多选用逗号隔开    ,1,2,3,4,
    private String gradeIds = "," ;//年级 多选用逗号隔开    ,1,2,3,

    private Activity mActivity;

    /**
     * Builds the fragment with the given position stored in its arguments under "position".
     */
    public static CallFragment newInstance(int position) {
        CallFragment fragment = new CallFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call, container, false);
        // Adjusts screen density against a base of 640 for height and then 360 for width, before
        // the view is returned.
        AutoSize.autoConvertDensityBaseOnHeight(getActivity(), 640);//初始设备
        AutoSize.autoConvertDensityBaseOnWidth(getActivity(), 360);//初始设备
        return view;
    }

    @Override
    public void activityCreated() {
        // Order matters: the lists must exist before initView, because the adapter constructors
        // receive them, and initData needs the adapters that initView creates.
        mActivity = getActivity();
        mSubjectList = new ArrayList<>();
        mGradeList = new ArrayList<>();
        mTypeList = new ArrayList<>();
        initView();
        initData();
    }

    public void initData() {
        CommonService.me.getOnlineCategory(mActivity).execute(new HttpCallBack<CategoryModel>() {
            @Override
            public void onSuccess(CategoryModel categoryModel) {
                // Only code 200 fills the lists. Each shared list is cleared before addData, so a
                // second load does not append to the first.
                if (categoryModel.getCode() == 200) {
                    //科目
                    mSubjectList.clear();
                    mSubjectAdapter.addData(categoryModel.getData().getSubjects());
                    //年级
                    mGradeList.clear();
                    mGradeAdapter.addData(categoryModel.getData().getGrades());
                } else {
                    ToastUtil.longToast(mContext, categoryModel.getMsg());
                }
            }

            @Override
            public void onError(Exception error) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void initHeader() {

    }

    /**
     * Types 1 and 2 pass grades first and then subjects, plus an empty third argument; any other
     * value goes to the offline screen with subjects first. Example: subjects 3 and 5 picked and
     * no grade gives ",3,5," and ",".
     */
    @OnClick(R.id.screen_confirm)
    private void screenConfirmClick() {
        //执行跳转不同页面
        if (type == 1) {//直播课
            OnlineCourseSearchActivity.show(mContext, gradeIds, subjectIds, "");
        } else if (type == 2) {//录播课
            SeriesSearchActivity.show(mContext, gradeIds, subjectIds, "");
        } else {//线下课程
            OfflineCourseActivity.show(mContext, subjectIds, gradeIds);
        }
    }

    @OnClick(R.id.call_subject)
    private void callSubjectClick() {
        // Each tab handler highlights its own label and shows its list, clears the other two
        // backgrounds and hides their lists.
        mCallSubject.setBackgroundResource(R.color.gray_light);
        mSubjectRecyclerView.setVisibility(View.VISIBLE);
        mCallGrade.setBackground(null);
        mGradeRecyclerView.setVisibility(View.GONE);
        mCallType.setBackground(null);
        mTypeRecyclerView.setVisibility(View.GONE);
        chooseWhat = 1;
    }

    @OnClick(R.id.call_grade)
    private void callGradeClick() {
        mCallGrade.setBackgroundResource(R.color.gray_light);
        mGradeRecyclerView.setVisibility(View.VISIBLE);
        mCallSubject.setBackground(null);
        mSubjectRecyclerView.setVisibility(View.GONE);
        mCallType.setBackground(null);
        mTypeRecyclerView.setVisibility(View.GONE);
        chooseWhat = 2;
    }

    @OnClick(R.id.call_type)
    private void callTypeClick() {
        mCallType.setBackgroundResource(R.color.gray_light);
        mTypeRecyclerView.setVisibility(View.VISIBLE);
        mCallGrade.setBackground(null);
        mGradeRecyclerView.setVisibility(View.GONE);
        mCallSubject.setBackground(null);
        mSubjectRecyclerView.setVisibility(View.GONE);
        chooseWhat = 3;
    }

    private void initView() {
        //科目
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mSubjectRecyclerView.setLayoutManager(manager);
        mSubjectAdapter = new mSubjectBaseQuickAdapter();
        mSubjectRecyclerView.setAdapter(mSubjectAdapter);
        mSubjectAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_category_type_tv:
                        // The tapped item's id is read from mSubjectList at the clicked adapter
                        // position.
                        int id = mSubjectList.get(position).getId();
                        //判断 sId 是否已被选中
                        //已被选中，再点一次会取消
                        if (subjectIds.indexOf("," + id + ",") != -1) {
                            //替换字符串
                            subjectIds = subjectIds.replace("," + id + ",", ",");
                        } else {//没有被选中
                            //模拟数组append
                            String subjectId = subjectIds + id + ",";
                            // Toggle example: with ",3,5," tapping 3 replaces ",3," by "," and
                            // gives ",5,", while tapping 7 appends and gives ",5,7,". The leading
                            // comma is always kept.
                            subjectIds = subjectId;
                        }
                        // A full refresh is needed, because convert reads subjectIds again to
                        // decide each item's highlight.
                        mSubjectAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        //年级
        StaggeredGridLayoutManager manager1 = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mGradeRecyclerView.setLayoutManager(manager1);
        mGradeAdapter = new mGradeBaseQuickAdapter();
        mGradeRecyclerView.setAdapter(mGradeAdapter);
        mGradeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_category_type_tv:
                        // Same toggle as for subjects, applied to gradeIds.
                        int id = mGradeList.get(position).getId();
                        //判断 id 是否已被选中
                        //已被选中，再点一次会取消
                        if (gradeIds.indexOf("," + id + ",") != -1) {
                            //替换字符串
                            gradeIds = gradeIds.replace("," + id + ",", ",");
                        } else {//没有被选中
                            //模拟数组append
                            String gradeIdStr = gradeIds + id + ",";
                            // Example: ",2," plus id 4 gives ",2,4,".
                            gradeIds = gradeIdStr;
                        }
                        mGradeAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        //类型
        StaggeredGridLayoutManager manager2 = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mTypeRecyclerView.setLayoutManager(manager2);
        mTypeAdapter = new mTypeBaseQuickAdapter();
        mTypeRecyclerView.setAdapter(mTypeAdapter);
        mTypeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_category_type_tv:
                        // The kind's id becomes the selected type; CallFragment.this is needed
                        // because the local variable hides the field.
                        int type = mTypeList.get(position).getId();
                        CallFragment.this.type = type;
                        // A refresh is needed so that the highlight moves to the newly chosen
                        // entry.
                        mTypeAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        // Each fixed entry gets the same value for id and type. The click handler stores getId,
        // while convert compares getType, so the two values must match for the highlight to follow
        // the click.
        List<CategoryModel.DataBean.GradesBean> typeList = new ArrayList<>();
        CategoryModel.DataBean.GradesBean type1 = new CategoryModel.DataBean.GradesBean();
        type1.setId(1);
        type1.setType(1);
        type1.setName("直播课");
        CategoryModel.DataBean.GradesBean type2 = new CategoryModel.DataBean.GradesBean();
        type2.setId(2);
        type2.setType(2);
        type2.setName("录播课");
        CategoryModel.DataBean.GradesBean type3 = new CategoryModel.DataBean.GradesBean();
        type3.setId(3);
        type3.setType(3);
        type3.setName("线下课");
        typeList.add(type1);
        typeList.add(type2);
        typeList.add(type3);
        mTypeAdapter.addData(typeList);
    }

    //科目筛选列表适配器
    private class mSubjectBaseQuickAdapter extends BaseQuickAdapter<CategoryModel.DataBean.SubjectsBean, BaseViewHolder> {

        /**
         * Built on the field list, so mSubjectList must be non-null before initView runs.
         */
        public mSubjectBaseQuickAdapter() {
            super(R.layout.item_category, mSubjectList);
        }

        @Override
        protected void convert(BaseViewHolder helper, CategoryModel.DataBean.SubjectsBean item) {
            helper.setText(R.id.item_category_type_tv, item.getName());
            helper.addOnClickListener(R.id.item_category_type_tv);
            // An item is highlighted when ",id," appears in subjectIds.
            if (subjectIds.indexOf("," + item.getId() + ",") != -1) {
                helper.setBackgroundRes(R.id.item_category_type_tv, R.drawable.category_select_radio_bg);
                helper.setTextColor(R.id.item_category_type_tv, getResources().getColor(R.color.white));
            } else {
                helper.setBackgroundRes(R.id.item_category_type_tv, R.drawable.category_radio_bg);
                helper.setTextColor(R.id.item_category_type_tv, getResources().getColor(R.color.text_color_666666));
            }
        }
    }

    //年级筛选列表适配器
    private class mGradeBaseQuickAdapter extends BaseQuickAdapter<CategoryModel.DataBean.GradesBean, BaseViewHolder> {

        public mGradeBaseQuickAdapter() {
            super(R.layout.item_category, mGradeList);
        }

        @Override
        protected void convert(BaseViewHolder helper, CategoryModel.DataBean.GradesBean item) {
            helper.setText(R.id.item_category_type_tv, item.getName());
            helper.addOnClickListener(R.id.item_category_type_tv);
            // An item is highlighted when ",id," appears in gradeIds.
            if (gradeIds.indexOf("," + item.getId() + ",") != -1) {
                helper.setBackgroundRes(R.id.item_category_type_tv, R.drawable.category_select_radio_bg);
                helper.setTextColor(R.id.item_category_type_tv, getResources().getColor(R.color.white));
            } else {
                helper.setBackgroundRes(R.id.item_category_type_tv, R.drawable.category_radio_bg);
                helper.setTextColor(R.id.item_category_type_tv, getResources().getColor(R.color.text_color_666666));
            }
        }
    }

    //类型筛选列表适配器
    private class mTypeBaseQuickAdapter extends BaseQuickAdapter<CategoryModel.DataBean.GradesBean, BaseViewHolder> {

        public mTypeBaseQuickAdapter() {
            super(R.layout.item_category, mTypeList);
        }

        @Override
        protected void convert(BaseViewHolder helper, CategoryModel.DataBean.GradesBean item) {
            helper.setText(R.id.item_category_type_tv, item.getName());
            helper.addOnClickListener(R.id.item_category_type_tv);
            // Single-select: only the entry whose type equals the field is highlighted.
            if (type == item.getType()) {
                helper.setBackgroundRes(R.id.item_category_type_tv, R.drawable.category_select_radio_bg);
                helper.setTextColor(R.id.item_category_type_tv, getResources().getColor(R.color.white));
            } else {
                helper.setBackgroundRes(R.id.item_category_type_tv, R.drawable.category_radio_bg);
                helper.setTextColor(R.id.item_category_type_tv, getResources().getColor(R.color.text_color_666666));
            }
        }
    }
}
