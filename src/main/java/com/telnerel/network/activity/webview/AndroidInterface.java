/*
 * Bridge object that web pages call through jsNative with a method name and a JSON string; it
 * dispatches to native sharing, login, image events, back navigation or recharge.
 * JavascriptInterface methods run off the main thread, so UI work such as the share panel and
 * goBack's navigation is posted to the main-looper handler deliver. Results go back to the page by
 * calling page functions through agent, such as "jumpDet" and "shareSuccess". Names whose branch
 * is empty, and unknown names, do nothing.
 */
package com.telnerel.network.activity.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.util.JSONUtils;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.mine.RechargeActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.event.BackImgEvent;
import com.telnerel.network.event.ReloadOrganWebEvent;
import com.just.agentweb.AgentWeb;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AndroidInterface {

    /**
     * Posts work onto the main thread, where views and activities may be touched.
     */
    private Handler deliver = new Handler(Looper.getMainLooper());
    private AgentWeb agent;
    private Activity context;

    public AndroidInterface(AgentWeb agent, Activity activity) {
        this.agent = agent;
        this.context = activity;
    }

    @JavascriptInterface
    public void jsNative(String methodName, String dataJson) {
        if (StringUtils.isEquals("shareUrl", methodName)) {
            // A missing key yields "", and the keys "Description" and "Img" are matched with
            // exactly this capitalisation.
            String urlAddr = JSONUtils.getString(dataJson, "urlAddr", "");
            String urlTitle = JSONUtils.getString(dataJson, "urlTitle", "");
            String description = JSONUtils.getString(dataJson, "Description", "");
            String img = JSONUtils.getString(dataJson, "Img", "");
            final UMWeb web = new UMWeb(urlAddr);
            web.setTitle(urlTitle);//标题
            // A blank image falls back to the bundled share logo as the thumbnail.
            if (StringUtils.isBlank(img)) {
                web.setThumb(new UMImage(context, R.mipmap.share_logo));  //缩略图
            } else {
                web.setThumb(new UMImage(context, img));
            }
            web.setDescription(description);//描述
            // Opens the share panel on the main thread with the two WEIXIN targets; the outcome
            // arrives in umShareListener.
            deliver.post(new Runnable() {
                @Override
                public void run() {
                    new ShareAction(context).withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener).open();
                }
            });
        } else if (StringUtils.isEquals("quanDet", methodName)) {
            // A null USER_INFO or a userId of 0 counts as logged out and opens phone login;
            // otherwise the page's jumpDet is called.
            if (App.USER_INFO == null || App.userId == 0) {
                PhoneLoginActivity.show(context);
            } else {
                agent.getJsEntraceAccess().quickCallJs("jumpDet");
            }
        } else if (StringUtils.isEquals("sendImg2you", methodName)) {
            // The raw JSON string is posted unchanged as the event payload.
            EventBus.getDefault().post(new BackImgEvent(dataJson));
        } else if (StringUtils.isEquals("jump2Bind", methodName)) {

        } else if (StringUtils.isEquals("goBack", methodName)) {
            // A missing newUrl becomes "", so goBack only navigates back and opens nothing new.
            String newUrl = JSONUtils.getString(dataJson, "newUrl", "");
            goBack(newUrl);
        } else if (StringUtils.isEquals("jump2Teacher", methodName)) {

        } else if (StringUtils.isEquals("jump2Course", methodName)) {

        } else if (StringUtils.isEquals("goRecharge", methodName)) {
            RechargeActivity.show(context);
        }
    }

    @JavascriptInterface
    public void getDes(String back) {
    }

    /**
     * Without the JGDH/indexE marker, web history is tried first: if there is none, newUrl (when
     * not blank) opens in a new web screen and this one finishes; if there is, newUrl still opens
     * on top. With the marker, a reload event carries newUrl and this screen finishes. newUrl must
     * not be null because of the indexOf call.
     */
    public void goBack(final String newUrl) {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                if (newUrl.indexOf("JGDH/indexE") == -1) {
                    if (!agent.back()) {
                        if (!StringUtils.isBlank(newUrl)) {
                            UIHelper.showWebViewNoFresh(context, BaseService.getWebViewUrl(newUrl));
                        }
                        context.finish();
                    } else {
                        if (!StringUtils.isBlank(newUrl)) {
                            UIHelper.showWebViewNoFresh(context, BaseService.getWebViewUrl(newUrl));
                        }
                    }
                } else {
                    if (!StringUtils.isBlank(newUrl)) {
                        EventBus.getDefault().post(new ReloadOrganWebEvent(newUrl));
                    }
                    context.finish();
                }
            }
        });
    }

    /**
     * Splits on ';', resizes each URL and opens the gallery at the first image. "a.jpg;b.jpg"
     * gives two entries, and an empty string gives one empty entry.
     */
    public void showImages(String imagesStr) {
        Log.e("TAG", "images:" + imagesStr);
        String[] images = imagesStr.split(";");
        List<String> imgs = new ArrayList<>();
        for (String url : images) {
            imgs.add(BaseService.getURLWithSize(url));
        }
        UIHelper.showImageGalleryByString(context, imgs, 0);
    }

    /**
     * A successful share calls the page's shareSuccess, an error shows a toast with the message,
     * and start and cancel are ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            agent.getJsEntraceAccess().quickCallJs("shareSuccess");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, "失 败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };
}
