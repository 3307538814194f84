// Stand-in for Umeng share's com.umeng.socialize.UMShareAPI: WeChat sign-in answers from the run's settings (stub.wechat.unionid and .name, optional .openid/.avatar/.gender/.country/.province/.city), failing without them.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    static final String NO_WEIXIN = "没有安装微信客户端";
    private static final int ACTION_GET_PROFILE = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Never contacts WeChat, unlike Umeng: the profile comes only from system properties.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<>();
        String[][] keys = {{"unionid", "unionid"}, {"openid", "openid"}, {"name", "name"}, {"iconurl", "avatar"},
                {"gender", "gender"}, {"country", "country"}, {"province", "province"}, {"city", "city"}};
        for (String[] key : keys) {
            String value = System.getProperty("stub.wechat." + key[1]);
            if (value != null) {
                data.put(key[0], value);
            }
        }
        if (data.containsKey("unionid") && !data.containsKey("openid")) {
            data.put("openid", data.get("unionid"));
        }
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onStart(platform));
        if (data.containsKey("unionid") && data.containsKey("name")) {
            main.post(() -> listener.onComplete(platform, ACTION_GET_PROFILE, data));
        } else {
            main.post(() -> listener.onError(platform, ACTION_GET_PROFILE, new Throwable(NO_WEIXIN)));
        }
    }

    /**
     * Empty here, while Umeng hands this result to the pending sign-in or share.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
