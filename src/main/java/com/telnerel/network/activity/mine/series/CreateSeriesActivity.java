/*
 * Lets a signed-in user create a course: it loads the subject and grade categories from the
 * server, lets the user pick one of each from wheel pickers, checks the title and both choices,
 * then submits them and closes on success. initData fills two parallel pairs of lists, names for
 * the pickers and category beans for ids, kept in the same order. The picker callbacks turn the
 * chosen index into subjectId or gradeId. seriesCreateClick runs the checks in submitAsyncTask
 * and, once all pass, hands the title to doCreate for the request.
 */
package com.telnerel.network.activity.mine.series;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadSeriesEvent;
import com.telnerel.network.model.CategoryModel;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for entering a course title and choosing its subject and grade before creating the
 * course.
 */
public class CreateSeriesActivity extends BaseBackActivity {

    private Activity mActivity;

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;

    @ViewById(R.id.series_title_et)
    private EditText mSeriesTitleEt;
    @ViewById(R.id.series_subject_tv)
    private TextView mSeriesSubjectTv;
    @ViewById(R.id.series_grade_tv)
    private TextView mSeriesGradeTv;

    @ViewById(R.id.series_create)
    private Button mSeriesCreate;

    /**
     * Display names for the subject and grade pickers; index i here matches index i in
     * mSubjectList or mGradeList.
     */
    private ArrayList<String> mSubList, mGraList;

    private List<CategoryModel.DataBean.SubjectsBean> mSubjectList;
    private List<CategoryModel.DataBean.GradesBean> mGradeList;

    /**
     * Zero means the user has not chosen yet; submitAsyncTask rejects the form while either id is
     * still 0.
     */
    private int subjectId = 0;
    private int gradeId = 0;

    /**
     * @description 启动跳转
     */
    public static void show(Context context) {
        // Without a signed-in user the login screen opens instead of this one.
        if (App.USER_INFO!=null) {
            ToActivityUtil.toNextActivity(context, CreateSeriesActivity.class);
        }
        else{
            PhoneLoginActivity.show(context);
        }
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("创建课程");
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_create_series);
        mActivity = this;
        // Created here, before initData runs, so the request callback can append to them and a
        // picker opened early sees an empty list rather than null.
        mSubList = new ArrayList<String>();
        mGraList = new ArrayList<String>();

        mSubjectList = new ArrayList<>();
        mGradeList = new ArrayList<>();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        CommonService.me.getOnlineCategory(mActivity).execute(new HttpCallBack<CategoryModel>() {
            @Override
            public void onError(Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(CategoryModel categoryModel) {
                // On a non-200 code only the server message is shown and the lists stay empty, so
                // both pickers open with no items.
                if(categoryModel.getCode()==200){
                    // Both loops below append names in bean order, which keeps the picker index
                    // aligned with the bean list it is mapped back through.
                    mSubjectList = categoryModel.getData().getSubjects();
                    mGradeList = categoryModel.getData().getGrades();
                    for (CategoryModel.DataBean.SubjectsBean subjectsBean:mSubjectList) {
                        mSubList.add(subjectsBean.getName());
                    }
                    for (CategoryModel.DataBean.GradesBean gradesBean:mGradeList) {
                        mGraList.add(gradesBean.getName());
                    }
                }else{
                    ToastUtil.longToast(mContext, categoryModel.getMsg());
                }

            }
        });
    }

    /**
     * @description 课程学科
     */
    @OnClick(R.id.series_subject_lay)
    private void seriesSubjectLayClick() {
        // Copies the names at click time, so items that arrive later appear only the next time the
        // picker is opened.
        String[] province = mSubList.toArray(new String[mSubList.size()]);
        SinglePicker<String> picker = new SinglePicker<>(this, province);
        configPicker(picker, "选择学科分类");
        picker.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                // The picked index selects the bean at the same position; picking the third name
                // (index 2) stores mSubjectList.get(2).getId().
                subjectId = mSubjectList.get(index).getId();
                mSeriesSubjectTv.setText(item);
            }
        });
        picker.show();
    }

    /**
     * @description 课程学段
     */
    @OnClick(R.id.series_grade_lay)
    private void seriesGradeLayClick() {
        String[] province = mGraList.toArray(new String[mGraList.size()]);
        SinglePicker<String> picker = new SinglePicker<>(this, province);
        configPicker(picker, "选择课程学段");
        picker.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                gradeId = mGradeList.get(index).getId();
                mSeriesGradeTv.setText(item);
            }
        });
        picker.show();
    }

    /**
     * @description 创建课程
     */
    @OnClick(R.id.series_create)
    private void seriesCreateClick() {
        // The wait indicator and the disabled button stop repeat submits; both are restored when a
        // check fails or when the create request finishes.
        WaitingUtils.init(mActivity);
        mSeriesCreate.setEnabled(false);
        // The title is read on the UI thread and handed to the task as its single parameter.
        new submitAsyncTask().execute(mSeriesTitleEt.getText().toString());
    }
    private class submitAsyncTask extends AsyncTask<String, Void, String> {
        String title;
        @Override
        protected String doInBackground(String... params) {
            title = params[0];
            if (StringUtils.isBlank(title)) {
                return "NO_TITLE";
            }
            if (gradeId==0) {
                return "NO_GRADE";
            }
            if (subjectId==0) {
                return "NO_SUBJECT";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Restores only on failure; when the result is null the indicator and disabled button
            // stay until doCreate's callback clears them.
            if (!StringUtils.isBlank(result)) {
                mSeriesCreate.setEnabled(true);
                WaitingUtils.cancel();
            }
            if (StringUtils.isEquals("NO_TITLE", result)) {
                Toast.makeText(mActivity, "请输入课程标题！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtils.isEquals("NO_GRADE", result)) {
                Toast.makeText(mActivity, "请选择课程学段！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtils.isEquals("NO_SUBJECT", result)) {
                Toast.makeText(mActivity, "请选择学科分类！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Reached only when no check failed, that is when result is null.
            doCreate(title);

        }
    }
    public void doCreate(String title) {
        // Sends App.userId with the title and both ids; every callback path below cancels the wait
        // indicator and re-enables the button.
        UserV2Service.me.createSeries(mActivity, App.userId, title, gradeId, subjectId).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onError(Exception e) {
                WaitingUtils.cancel();
                mSeriesCreate.setEnabled(true);
                Toast.makeText(mActivity, "网络错误，请稍候后再试！", Toast.LENGTH_SHORT).show();
                Log.e("createSeries>>>>>>>", String.valueOf(e.getMessage()), e);
            }

            @Override
            public void onSuccess(CommonRet bean) {
                WaitingUtils.cancel();
                mSeriesCreate.setEnabled(true);
                // A 200 code fires ReloadSeriesEvent so any EventBus subscriber can refresh its
                // course list, then closes this screen; other codes show the server message and
                // keep the form open.
                if(bean.getCode() == 200){
                    EventBus.getDefault().post(new ReloadSeriesEvent());
                    Toast.makeText(mActivity, "创建成功了，你可以在草稿箱找到我！", Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    ToastUtil.longToast(mContext, bean.getMsg());
                }
            }
        });
    }

    /**
     * Shared styling for both pickers; only the title text differs between calls. The colour
     * arguments are ARGB hex literals.
     */
    public void configPicker(SinglePicker<String> picker, String str) {
        picker.setCanLoop(false);
        picker.setTopBackgroundColor(0xFFEEEEEE);
        picker.setTopHeight(50);
        picker.setTopLineColor(0xFF33B5E5);
        picker.setTopLineHeight(1);
        picker.setTitleText(str);
        picker.setTitleTextColor(0xFF999999);
        picker.setTitleTextSize(12);
        picker.setCancelTextColor(0xFF33B5E5);
        picker.setCancelTextSize(13);
        picker.setSubmitTextColor(0xFF33B5E5);
        picker.setSubmitTextSize(13);
        picker.setSelectedTextColor(0xFF4188F0);
        picker.setUnSelectedTextColor(0xFF999999);
        picker.setWheelModeEnable(false);
        LineConfig config = new LineConfig();
        config.setColor(0xFF4188F0);//线颜色
        picker.setLineConfig(config);
        picker.setItemWidth(200);
        picker.setBackgroundColor(0xFFE1E1E1);
    }

}
