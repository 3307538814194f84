/*
 * Loads promoter information as HTML into a web view and lets the user share a course link to the
 * WEIXIN or WEIXIN_CIRCLE platform through the Umeng share library. show() passes id, title and
 * picture as intent extras, and createView reads them back. Both share handlers use those values
 * to build the link, the description and the thumbnail, and then hand the result to the shared
 * listener. When a share reports a result, that listener calls bePromoter for App.userId and
 * toasts any non-200 reply.
 */
package com.telnerel.network.activity.series;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.network.R;
import com.telnerel.network.app.App;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.service.UserV2Service;
import com.telnerel.network.utils.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class HTPromotionActivity extends BaseBackActivity {

    @ViewById(R.id.textTitle)
    private TextView mTextTitle;

    @ViewById(R.id.promotion_web)
    private WebView mPromotionWeb;

    /**
     * These defaults hold until createView reads the intent extras; title and picture become null
     * if those extras are missing.
     */
    private int id = 0;
    private String title = "";
    private String picture = "";

    private Activity mActivity;



    /**
     * The key names must match the ones createView reads back with getIntExtra and getStringExtra.
     */
    public static void show(Context context, int id, String title, String picture) {
        final String[] strings = new String[]{"id", "title", "picture"};
        final Object[] objects = new Object[]{id, title, picture};
        ToActivityUtil.toNextActivity(context, HTPromotionActivity.class, strings, objects);

    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_htpromotion);
        mActivity = this;
        id = getIntent().getIntExtra("id", 0);
        title = getIntent().getStringExtra("title");
        picture = getIntent().getStringExtra("picture");
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        mTextTitle.setText("如何赚奖学金");

    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

        // The reply's data field is rendered as an HTML page, and the result code is not checked
        // before loading it.
        UserV2Service.me.getPromoterRole(mActivity)
                .execute(new HttpCallBack<CommonRet>() {
                    @Override
                    public void onSuccess(CommonRet model) {
                        String data = model.getData();
                        mPromotionWeb.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                    }

                    @Override
                    public void onError(Exception e) {
                        // A network failure only shows a toast, and the web view stays empty.
                        ToastUtil.shortToast(mContext, R.string.net_error);
                    }
                });


    }

    @OnClick({R.id.btn_shared_to_pyq})
    private void sharedToPyqClick() {

        UMImage thumb;
        // The thumbnail comes from the sized image URL for picture. sharedToWxClick builds the
        // same link, title and description, and only the target platform differs.
        thumb = new UMImage(mActivity, BaseService.getURLWithSize(picture));

        // Example: id 12 and App.userId 34 give BaseH5Url +
        // /wx/course/courseDet?seriesCourseId=12&pid=34, so the link carries the sharer's id as
        // pid.
        UMWeb web = new UMWeb(BaseService.BaseH5Url + "/wx/course/courseDet" + "?seriesCourseId=" + id + "&" + "pid=" + App.userId);
        web.setTitle("Call课App你附近的人都在用，随时教随时学！");
        web.setThumb(thumb);
        web.setDescription("我觉得《" + title + "》课程不错分享给你，你也一起来学习吧！");
        new ShareAction(mActivity)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .setCallback(umShareListener)
                .share();

    }

    @OnClick({R.id.btn_shared_to_wx})
    private void sharedToWxClick() {

        UMImage thumb;
        thumb = new UMImage(mActivity, BaseService.getURLWithSize(picture));

        UMWeb web = new UMWeb(BaseService.BaseH5Url + "/wx/course/courseDet" + "?seriesCourseId=" + id + "&" + "pid=" + App.userId);
        web.setTitle("Call课App你附近的人都在用，随时教随时学！");
        web.setThumb(thumb);
        web.setDescription("我觉得《" + title + "》课程不错分享给你，你也一起来学习吧！");
        new ShareAction(mActivity)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(web)
                .setCallback(umShareListener)
                .share();
    }


    /**
     * Both share buttons use this listener. Only onResult and onError act, and onStart and
     * onCancel do nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

            Toast.makeText(mActivity, "分享成功", Toast.LENGTH_LONG).show();

            // A successful share registers the user as a promoter
            UserV2Service.me.bePromoter(mActivity, App.userId)
                    .execute(new HttpCallBack<CommonRet>() {
                        @Override
                        public void onSuccess(CommonRet model) {

                            // A 200 reply is silent, and any other code shows the server's
                            // message.
                            if (model.getCode() != 200) {
                                ToastUtil.longToast(mContext,model.getMsg());
                            }

                        }



                        @Override
                        public void onError(Exception e) {

                            ToastUtil.shortToast(mContext,R.string.net_error);

                        }
                    });


        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            Toast.makeText(mActivity, "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };


}
