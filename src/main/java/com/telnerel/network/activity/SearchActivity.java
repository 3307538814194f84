/*
 * Search screen that lets the user pick live or recorded courses from a SelectDialog and, on the
 * keyboard's search action, opens the matching result screen with the trimmed query. The chosen
 * index mPosition selects both the label in mList and the source code in froms, and froms decides
 * whether OnlineCourseSearchActivity or SeriesSearchActivity opens. When App.USER_INFO is set, the
 * query is first sent through CommonService.addUserCallData. Navigation happens in both of its
 * callbacks, so a failed report never blocks the search.
 */
package com.telnerel.network.activity;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.dialog.SelectDialog;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.util.StatusBarUtil;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.activity.online.OnlineCourseSearchActivity;
import com.telnerel.network.activity.series.SeriesSearchActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.service.CommonService;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 搜索搜课
 */
public class SearchActivity extends BaseBackActivity implements CancelAdapt {

    @ViewById(R.id.textLeft)
    private TextView mTextLeft;
    @ViewById(R.id.change_type)
    private LinearLayout mChangeType;
    @ViewById(R.id.search_input)
    private EditText mSearchInput;

    private ArrayList<String> mList;
    private SelectDialog mSelectDialog;
    /**
     * Index into both mList and froms; it starts at 0, the first entry, until the dialog changes
     * it.
     */
    private int mPosition = 0;
    private Activity mActivity;
    /**
     * Parallel to mList: index 0 gives 4, which opens OnlineCourseSearchActivity, and index 1
     * gives 5, which opens SeriesSearchActivity.
     */
    private int[] froms={4,5};

    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, SearchActivity.class);
    }

    @Override
    public void createView() {
        StatusBarUtil.statusBarTintColor(this,getResources().getColor(R.color.white));
        setContentView(R.layout.activity_search);

        mList=new ArrayList<>();
        mList.add("直播课");
        mList.add("录播课");
        // Picking an item updates the left label and mPosition before closing the dialog, so the
        // next search uses the new type.
        mSelectDialog=new SelectDialog.Builder(this).setOnItemListener(new SelectDialog.DialogOnItemClickListener() {
            @Override
            public void onItemClick(Button button, int position) {
                mTextLeft.setText(mList.get(position));
                mPosition=position;
                mSelectDialog.cancel();
            }
        }).build();
        mSelectDialog.setDataList(mList);
        mActivity=this;
    }

    @Override
    public void initData() {

    }



    @Override
    public void initView() {
        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                // Only the search action is handled; returning false for other actions lets the
                // editor process them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    final String value = mSearchInput.getText().toString().trim();

                    // A blank or whitespace-only query is consumed without searching or hiding the
                    // keyboard.
                    if (TextUtils.isEmpty(value))
                    {
                        return true;
                    }
                    if (App.USER_INFO != null) {
                        // The query is sent with the source code from froms and three zeros. The
                        // callbacks read mPosition when they run, not when the query was typed,
                        // and both open the same screen whatever the outcome.
                        CommonService.me.addUserCallData(mActivity, App.userId, froms[mPosition], 0, 0, 0, value).execute(new HttpCallBack<CommonRet>() {
                            @Override
                            public void onError(Exception e) {
                                if (froms[mPosition]==4){
                                    OnlineCourseSearchActivity.show(mContext,",",",",value);
                                }else if (froms[mPosition]==5){
                                    SeriesSearchActivity.show(mContext,",",",",value);
                                }
                            }

                            @Override
                            public void onSuccess(CommonRet t) {
                                if (froms[mPosition]==4){
                                    OnlineCourseSearchActivity.show(mContext,",",",",value);
                                }else if (froms[mPosition]==5){
                                    SeriesSearchActivity.show(mContext,",",",",value);
                                }
                            }
                        });
                    }else {
                        if (froms[mPosition]==4){
                            OnlineCourseSearchActivity.show(mContext,",",",",value);
                        }else if (froms[mPosition]==5){
                            SeriesSearchActivity.show(mContext,",",",",value);
                        }
                    }
                    // Runs as soon as the request or navigation has been started, without waiting
                    // for the callbacks.
                    hideKeyBoard(mSearchInput);
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Hides the soft keyboard for the window holding v, and does nothing if the input method
     * service is unavailable.
     */
    public void hideKeyBoard(View v) {
        // 拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // InputMethodManager不为空时
        if (imm != null){
            // 拿到view的token
            IBinder token = v.getWindowToken();
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(token, 0);
        }

    }

    @OnClick(R.id.change_type)
    private void changeTypeClick() {
        mSelectDialog.show();
    }
}
