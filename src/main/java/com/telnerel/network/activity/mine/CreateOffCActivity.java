/*
 * Lets a logged-in user create, edit or take down their single offline course entry, made of a
 * contact string plus any number of chosen subjects and grades. On start two independent requests
 * run: one loads the user's existing course (if any) into the id and the two selection strings,
 * the other fills the subject and grade chip lists. Either may finish first, so each redraws the
 * chips. Chip taps toggle ids in the selection strings, and the adapters color each chip from
 * those same strings. Submitting sends everything in one edit call, where an id of 0 creates and
 * any other id edits.
 */
package com.telnerel.network.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.recyclerview.FlowLayoutManager;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.BaseEditBackActivity;
import com.telnerel.network.R;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadSeriesEvent;
import com.telnerel.network.model.CategoryModel;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.model.MineOfflineCourse;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.service.OfflineCoursesService;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CreateOffCActivity extends BaseEditBackActivity {

    @ViewById(R.id.rightClickLayout)
    private LinearLayout mRightClickLayout;
    @ViewById(R.id.textRight)
    private TextView mTextRight;
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;

    @ViewById(R.id.create_off_c_contact_et)
    private EditText mCreateOffCContactEt;
    @ViewById(R.id.create_off_c_subjects_recycler_view)
    private RecyclerView mSubjectRecyclerView;
    /**
     * Built in initView; its constructor takes mSubjectList itself, so the click handler can index
     * that list by adapter position.
     */
    private mSubjectBaseQuickAdapter mSubjectAdapter;
    private List<CategoryModel.DataBean.SubjectsBean> mSubjectList;
    /**
     * Selected subject ids as a comma-wrapped list, ",3,7," for ids 3 and 7, with "," meaning none
     * chosen; the wrapping lets ",id," match whole ids only, so id 1 never matches inside ",12,".
     */
    private String subjectIds = ",";
    @ViewById(R.id.create_off_c_grades_recycler_view)
    private RecyclerView mGradeRecyclerView;
    private mGradeBaseQuickAdapter mGradeAdapter;
    private List<CategoryModel.DataBean.GradesBean> mGradeList;
    /**
     * Same format and rules as subjectIds, for grades.
     */
    private String gradeIds = ",";
    @ViewById(R.id.create_off_c_create)
    private Button mCreateOffCCreate;

    private Activity mActivity;
    /**
     * Id of the user's existing course, or 0 when none exists; it decides create versus edit, the
     * button label, and whether take-down is possible.
     */
    private int id = 0;

    /**
     * Without logged-in user info the login screen opens instead of this one.
     */
    public static void show(Context context) {
        if (App.USER_INFO != null) {
            ToActivityUtil.toNextActivity(context, CreateOffCActivity.class);
        } else {
            PhoneLoginActivity.show(context);
        }
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_create_off_c);
        mActivity = this;
        // The lists must exist before initView, because the adapters receive these exact
        // references.
        mSubjectList = new ArrayList<>();
        mGradeList = new ArrayList<>();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        // The take-down text is set here but stays hidden until initData finds an existing course.
        mTextRight.setText("下架");
        mTextTitle.setText("创建课程");
        mRightClickLayout.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager(mContext, true);
        mSubjectRecyclerView.setLayoutManager(flowLayoutManager);
        mSubjectRecyclerView.setAdapter(mSubjectAdapter = new mSubjectBaseQuickAdapter());
        mSubjectAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_category_screen_tv:
                        // This local id is the tapped subject's category id and hides the course
                        // id field inside this handler.
                        int id = mSubjectList.get(position).getId();
                        // Toggle: with ",3,7," tapping 3 replaces ",3," by "," giving ",7,";
                        // tapping 5 instead appends "5," giving ",7,5,".
                        if (subjectIds.indexOf("," + id + ",") != -1) {
                            subjectIds = subjectIds.replace("," + id + ",", ",");
                        } else {
                            subjectIds += id + ",";
                        }
                        // A full redraw is needed because each chip's color is computed from
                        // subjectIds in convert.
                        mSubjectAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        FlowLayoutManager flowLayoutManager1 = new FlowLayoutManager(mContext, true);
        mGradeRecyclerView.setLayoutManager(flowLayoutManager1);
        mGradeRecyclerView.setAdapter(mGradeAdapter = new mGradeBaseQuickAdapter());
        mGradeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_category_screen_tv:
                        // Same toggle as for subjects, applied to gradeIds and the grade list.
                        int id = mGradeList.get(position).getId();
                        if (gradeIds.indexOf("," + id + ",") != -1) {
                            gradeIds = gradeIds.replace("," + id + ",", ",");
                        } else {
                            gradeIds += id + ",";
                        }
                        mGradeAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        // Loads the user's existing course; a non-200 code or empty data counts as having no
        // course.
        OfflineCoursesService.me.getMineOfflineCourse(mActivity, App.userId).execute(new HttpCallBack<MineOfflineCourse>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(MineOfflineCourse mineOfflineCourse) {
                if (mineOfflineCourse.getCode() == 200 && mineOfflineCourse.getData() != null) {
                    id = mineOfflineCourse.getData().getId();
                    // The server string gets only a leading comma, so the last id is matched by
                    // the ",id," test only if that string already ends with a comma.
                    subjectIds = "," + mineOfflineCourse.getData().getSubjectIds();
                    gradeIds = "," + mineOfflineCourse.getData().getGradeIds();
                    mCreateOffCContactEt.setText(mineOfflineCourse.getData().getContact());
                    mRightClickLayout.setVisibility(View.VISIBLE);
                } else {
                    // Resets everything, so a repeat call after a deletion elsewhere cannot leave
                    // stale selections or a stale id.
                    id = 0;
                    subjectIds = ",";
                    gradeIds = ",";
                    mCreateOffCContactEt.setText("");
                    mRightClickLayout.setVisibility(View.GONE);
                }
                // The chips are redrawn either way, as the categories may have arrived first.
                mGradeAdapter.notifyDataSetChanged();
                mSubjectAdapter.notifyDataSetChanged();
                // The label prefix is fixed and one of two words is appended depending on whether
                // id is 0.
                mCreateOffCCreate.setText("确认" + (id != 0 ? "编辑" : "发布"));
            }
        });
        // Category load is independent of the course load above; its failure only shows a toast
        // and leaves the chip lists empty.
        CommonService.me.getOnlineCategory(mActivity).execute(new HttpCallBack<CategoryModel>() {
            @Override
            public void onError(Exception e) {
                ToastUtil.shortToast(mContext, R.string.net_error);
            }

            @Override
            public void onSuccess(CategoryModel categoryModel) {
                if (categoryModel.getCode() == 200) {
                    // Clearing the shared list and notifying before addData keeps the adapter from
                    // holding positions that no longer exist when a reload replaces the data.
                    mSubjectList.clear();
                    mSubjectAdapter.notifyDataSetChanged();
                    mSubjectAdapter.addData(categoryModel.getData().getSubjects());
                    mGradeList.clear();
                    mGradeAdapter.notifyDataSetChanged();
                    mGradeAdapter.addData(categoryModel.getData().getGrades());
                } else {
                    ToastUtil.longToast(mContext, categoryModel.getMsg());
                }
            }
        });
    }

    @OnClick(R.id.rightClickLayout)
    private void rightClickLayoutClick() {
        // With id 0 there is nothing to take down, so the tap does nothing.
        if (id != 0) {
            OfflineCoursesService.me.delOfflineCourse(mActivity, id).execute(new HttpCallBack<CommonRet>() {
                @Override
                public void onError(Exception e) {
                    ToastUtil.shortToast(mContext, R.string.net_error);
                }

                @Override
                public void onSuccess(CommonRet commonRet) {
                    if (commonRet.getCode() == 200) {
                        // The screen closes and ReloadSeriesEvent is posted so other subscribers
                        // can refresh after the course is removed.
                        finish();
                        EventBus.getDefault().post(new ReloadSeriesEvent());
                        ToastUtil.shortToast(mContext, "下架成功");
                    } else {
                        ToastUtil.shortToast(mActivity, commonRet.getMsg());
                    }
                }
            });
        }
    }

    @OnClick(R.id.create_off_c_create)
    private void createOffCCreateClick() {
        String contact = mCreateOffCContactEt.getText().toString();
        // Checks run in order contact, subjects, grades, and only the first failing one shows a
        // toast.
        if (StringUtils.isBlank(contact)) {
            ToastUtil.longToast(mContext, "请输入联系方式！");
        } else if (subjectIds.equals(",")) {
            ToastUtil.longToast(mContext, "请选择学科分类！");
        } else if (gradeIds.equals(",")) {
            ToastUtil.longToast(mContext, "请选择课程学段！");
        } else {
            WaitingUtils.init(mActivity);
            // Disabling the button blocks duplicate submissions while the request is pending; both
            // callbacks turn it back on.
            mCreateOffCCreate.setEnabled(false);
            // substring(1) drops the leading wrapper comma, so ",3,7," is sent as "3,7,".
            OfflineCoursesService.me.editOfflineCourse(mActivity, id, App.userId, contact, subjectIds.substring(1),
                    gradeIds.substring(1)).execute(new HttpCallBack<CommonRet>() {
                @Override
                public void onError(Exception e) {
                    ToastUtil.shortToast(mContext, R.string.net_error);
                    WaitingUtils.cancel();
                    mCreateOffCCreate.setEnabled(true);
                }

                @Override
                public void onSuccess(CommonRet commonRet) {
                    if (commonRet.getCode() == 200) {
                        // Reloading refreshes id, selections and label, so a first publish turns
                        // the screen into edit mode once the new id comes back.
                        initData();
                        EventBus.getDefault().post(new ReloadSeriesEvent());
                        // initData has only started its request here, so id still holds its
                        // pre-submit value: 0 after a first publish, giving the publish wording.
                        ToastUtil.shortToast(mContext, (id != 0 ? "编辑" : "发布") + "成功");
                    } else {
                        ToastUtil.shortToast(mActivity, commonRet.getMsg());
                    }
                    // The waiting dialog and button are restored on success and on a server error
                    // code alike.
                    WaitingUtils.cancel();
                    mCreateOffCCreate.setEnabled(true);
                }
            });
        }
    }

    private class mGradeBaseQuickAdapter extends BaseQuickAdapter<CategoryModel.DataBean.GradesBean, BaseViewHolder> {

        public mGradeBaseQuickAdapter() {
            // Passing mGradeList shares that list with the adapter, so clearing or indexing it in
            // the activity acts on the adapter's data.
            super(R.layout.item_category_screen, mGradeList);
        }

        @Override
        protected void convert(BaseViewHolder helper, CategoryModel.DataBean.GradesBean item) {
            helper.setText(R.id.item_category_screen_tv, item.getName());
            helper.addOnClickListener(R.id.item_category_screen_tv);
            // A grade is highlighted in the accent color when ",id," occurs in gradeIds, otherwise
            // drawn in the grey text color.
            if (gradeIds.indexOf("," + item.getId() + ",") != -1) {
                helper.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.colorAccentOrange));
            } else {
                helper.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.text_color_666666));
            }
        }

    }

    private class mSubjectBaseQuickAdapter extends BaseQuickAdapter<CategoryModel.DataBean.SubjectsBean, BaseViewHolder> {

        public mSubjectBaseQuickAdapter() {
            // Shares mSubjectList with the activity in the same way as the grade adapter.
            super(R.layout.item_category_screen, mSubjectList);
        }

        @Override
        protected void convert(BaseViewHolder helper, CategoryModel.DataBean.SubjectsBean item) {
            helper.setText(R.id.item_category_screen_tv, item.getName());
            helper.addOnClickListener(R.id.item_category_screen_tv);
            // Highlighting follows subjectIds with the same whole-id match used by the click
            // toggle.
            if (subjectIds.indexOf("," + item.getId() + ",") != -1) {
                helper.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.colorAccentOrange));
            } else {
                helper.setTextColor(R.id.item_category_screen_tv, getResources().getColor(R.color.text_color_666666));
            }
        }

    }
}
