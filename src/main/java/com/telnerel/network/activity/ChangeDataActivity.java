/*
 * Edits one profile field of the current user. The launcher passes a display title, the field key
 * sent to the server and the current value. The key decides which of two edit boxes is shown,
 * prefilled and read back. The header's "完成" action sends the key and text through
 * UserService.setStudentData, and on a 200 reply it posts ReloadStudentEvent and closes the
 * screen.
 */
package com.telnerel.network.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.event.ReloadStudentEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.service.UserService;
import com.telnerel.network.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class ChangeDataActivity extends BaseBackActivity {

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.rightClickLayout)
    private LinearLayout mRightClickLayout;
    @ViewById(R.id.textRight)
    private TextView mTextRight;
    @ViewById(R.id.change_data_et2)
    private EditText mChangeDataEt2;
    @ViewById(R.id.change_data_et)
    private EditText mChangeDataEt;

    /**
     * title feeds the header, the hint and the empty-input message; keyword chooses the edit box
     * and is the field name sent; value prefills the box.
     */
    private String title, keyword, value;
    private Activity mActivity;

    public static void show(Context context, String title, String keyword, String value) {
        String[] keys = {"title", "keyword", "value"};
        ToActivityUtil.toNextActivity(context, ChangeDataActivity.class, keys, new Object[]{title, keyword, value});
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_change_data);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        keyword = intent.getStringExtra("keyword");
        value = intent.getStringExtra("value");
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextRight.setText("完成");
        mTextTitle.setText("修改" + title);
    }

    @Override
    public void initView() {
        mActivity = this;
        // keyword must be non-null here because equals is called on it; "weixin_name" gets the
        // second box, and every other key gets the first box with a generated hint.
        if (keyword.equals("weixin_name")) {
            mChangeDataEt2.setVisibility(View.VISIBLE);
            mChangeDataEt2.setText(value);
        } else {
            mChangeDataEt.setVisibility(View.VISIBLE);
            mChangeDataEt.setText(value);
            mChangeDataEt.setHint("请输入" + title + "（最多50个字）");
        }
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.rightClickLayout)
    private void rightClickLayoutClick() {
        String content;
        // This must use the same keyword test as initView so that the text is read from the box
        // that is actually visible.
        if (keyword.equals("weixin_name")) {
            content = mChangeDataEt2.getText().toString();
        } else {
            content = mChangeDataEt.getText().toString();
        }
        // Blank input stops here with a prompt, and no request is made.
        if (StringUtils.isBlank(content)) {
            Toast.makeText(mActivity, "请先输入" + title, Toast.LENGTH_SHORT).show();
        } else {
            // The action is disabled and a waiting indicator shown while the request runs, which
            // blocks duplicate submits; both callbacks cancel the indicator and re-enable the
            // action.
            mRightClickLayout.setEnabled(false);
            WaitingUtils.init(mActivity);
            UserService.me.setStudentData(mActivity, App.userId, keyword, content).execute(new HttpCallBack<CommonRet>() {
                @Override
                public void onError(Exception exception) {
                    WaitingUtils.cancel();
                    Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    mRightClickLayout.setEnabled(true);
                }

                @Override
                public void onSuccess(CommonRet result) {
                    WaitingUtils.cancel();
                    mRightClickLayout.setEnabled(true);
                    // Only code 200 counts as success; any other code keeps the screen open with
                    // the server's message so the user can retry.
                    if (result.getCode() == 200) {
                        //发送EventBus广播
                        EventBus.getDefault().post(new ReloadStudentEvent());
                        finish();
                    } else {
                        ToastUtil.longToast(mContext, result.getMsg());
                    }
                }
            });
        }
    }

}
