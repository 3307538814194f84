/*
 * Lets the user rate and review one series-course order. The order id arrives as an intent extra
 * from show(). On submit, the star rating and text are sent to the evaluate service. On a 200
 * response it posts ReloadOrderEvent, so SeriesCourseFragment reloads its list, and then closes
 * itself.
 */
package com.telnerel.network.activity.mine.mineOrder;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.event.ReloadOrderEvent;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class SeriesEvaluateActivity extends BaseBackActivity {
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;
    @ViewById(R.id.eval_stars)
    private RatingBar mEvalStars;
    @ViewById(R.id.eval_content)
    private EditText mEvalContent;

    private Activity mActivity;
    /**
     * The order being evaluated, read in createView. It is 0 when the extra is missing.
     */
    private int orderId;

    public static void show(Context from,int orderId) {
        String[] keys = {"orderId"};
        Object[] values = {orderId};
        ToActivityUtil.toNextActivity(from, SeriesEvaluateActivity.class, keys, values);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("评价课程");
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_series_evaluate);
        mActivity = this;
        orderId = getIntent().getIntExtra("orderId", 0);
    }

    @OnClick(R.id.eval_sub)
    private void evalSubClick() {
        String content = mEvalContent.getText().toString();
        // The rating is truncated to an int, so 3.5 stars is sent as 3.
        UserV2Service.me.evaluate(mActivity,(int) mEvalStars.getRating(),content,orderId).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onSuccess(CommonRet ret) {
                if (ret.getCode() == 200){
                    Toast.makeText(mActivity, "评价成功！", Toast.LENGTH_SHORT).show();
                    // The event is posted before finish so the order list is already reloading
                    // when the user returns to it.
                    EventBus.getDefault().post(new ReloadOrderEvent());
                    finish();
                }else {
                    ToastUtil.longToast(mActivity,ret.getMsg());
                }
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(mActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
