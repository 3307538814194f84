// Stand-in for Umeng share's com.umeng.socialize.ShareAction: a share succeeds when the run names a WeChat account (stub.wechat.unionid), else reports no WeChat client.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

public class ShareAction {
    private final Activity activity;
    private BaseMediaObject media;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        // Unlike Umeng, nothing is shared here when no callback is set.
        if (callback == null || target == null || media == null) {
            return;
        }
        final UMShareListener listener = callback;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onStart(target));
        if (System.getProperty("stub.wechat.unionid") != null) {
            main.post(() -> listener.onResult(target));
        } else {
            main.post(() -> listener.onError(target, new Throwable(UMShareAPI.NO_WEIXIN)));
        }
    }

    /**
     * Shares straight to the first listed platform instead of showing Umeng's share board for the
     * user to pick one.
     */
    public void open() {
        if (displayList.length > 0) {
            platform = displayList[0];
        }
        share();
    }
}
