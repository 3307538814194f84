/*
 * Builds HttpUtils requests for a fixed API host and turns relative paths into absolute URLs for
 * the API, images, H5 pages and web views. Each request factory checks connectivity first. When
 * the device is offline, it posts a message to a main-looper Handler that shows a short toast, and
 * it still builds and returns the request. The base-URL fields are mutable statics, so changing
 * one redirects every later call to the matching URL helper. It also holds preference key names
 * that subclasses such as TokenService read.
 */
package com.telnerel.framelibrary.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.telnerel.baselibrary.http.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

public class BaseService {

    /**
     * Prefix for relative API paths in getApiURLWithSize; TokenService also concatenates it
     * directly when building its authorize URL.
     */
    public static String BaseUrl = "https://app.appservice.example/";
    public static String WEBVIEW_HTTP= "https://app.appservice.example/";
    /**
     * Only builds a GET with the given query parameters; the caller must still execute it.
     */
    public HttpUtils getHttpUtils(Context context, String apiUrl,
                                  Map<String, Object> queryKeyValues) {

        // The boolean result is ignored: being offline only triggers the toast, and the request is
        // built anyway.
        IsNetCanUse(context);
        HttpUtils httpUtils =HttpUtils.with(context).url(BaseService.getApiURLWithSize(apiUrl)).get().addParams(queryKeyValues);
        return httpUtils;
    }



    public HttpUtils postHttpUtils(Context context, String apiUrl,
                                   Map<String, Object> queryKeyValues) {

        IsNetCanUse(context);
        HttpUtils httpUtils =HttpUtils.with(context).url(BaseService.getApiURLWithSize(apiUrl)).post().addParams(queryKeyValues);
        return httpUtils;
    }



    /**
     * Unlike the other factories, apiUrl is not passed through getApiURLWithSize, so it must
     * already be absolute.
     */
    public HttpUtils download(Context context, String apiUrl) {

        IsNetCanUse(context);
        HttpUtils httpUtils =HttpUtils.with(context).url(apiUrl).download();
        return httpUtils;
    }

    /**
     * 判断网络是否可用
     */
    private boolean IsNetCanUse(final Context context) {
        // When NetUtils reports no connection, the toast is queued rather than shown directly, so
        // this works from any thread.
        if (NetUtils.isConnected(context)) {
            return true;
        } else {
            CopyFileHandler copyFileHandler = new CopyFileHandler(context);
            copyFileHandler.sendMessage(copyFileHandler.obtainMessage());
            return false;
        }
    }

    /**
     * Bound to the main looper so the toast runs on the UI thread. The weak reference keeps a
     * pending message from holding the caller's Context alive.
     */
    private static class CopyFileHandler extends Handler {
        WeakReference<Context> mContext;

        public CopyFileHandler(Context context) {
            super(Looper.getMainLooper());
            mContext = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(mContext.get(),
                    "当前网络不可用!", Toast.LENGTH_SHORT).show();
            super.handleMessage(msg);
        }
    }




    /**
     * Null or empty input is returned unchanged, and absolute http or https URLs pass through.
     * Anything else is prefixed, so "Account/Login" becomes BaseUrl followed by "Account/Login".
     */
    public static String getApiURLWithSize(String url) {
        if (url == null || url.length() == 0) {
            return url;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = BaseUrl + url;
        }

        return url;
    }

    public static String BaseImgUrl = "https://app.appservice.example/upload";
    public static String BaseH5Url = "https://u.appservice.example";
    /**
     * replace strips every "/upload" occurrence, not only a leading one. For example,
     * "/upload/a.jpg" becomes BaseImgUrl + "/a.jpg", which avoids repeating the segment BaseImgUrl
     * already ends with. "a.jpg" is appended directly as BaseImgUrl + "a.jpg".
     */
    public static String getURLWithSize(String url) {
        if (url == null || url.length() == 0) {
            return url;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (url.startsWith("/upload")) {
                String replace = url.replace("/upload", "");
                url= BaseImgUrl+replace;
            }else{
                url = BaseImgUrl + url;
            }

        }

        return url;
    }

    /**
     * Same rules as getURLWithSize, with BaseH5Url as the prefix: "/upload/p.html" becomes
     * BaseH5Url + "/p.html".
     */
    public static String getH5URLWithSize(String url) {
        if (url == null || url.length() == 0) {
            return url;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (url.startsWith("/upload")) {
                String replace = url.replace("/upload", "");
                url=BaseH5Url+replace;
            }else{
                url= BaseH5Url + url;
            }

        }

        return url;
    }

    /**
     * app_id是应用唯一标识
     */
    public static final String WxAppID = "";
    /**
     * Key names for values kept through SPUtils; TokenService.getLogin reads the type, phone and
     * password keys.
     */
    public static final String LOGIN_TYPE="TelneRel_Login_Type";
    public static final String LOGIN_OPENID_KEY = "TelneRel_Login_OpenId";
    public static final String LOGIN_PHONE_KEY = "TelneRel_Login_Phone";
    public static final String LOGIN_PWD_KEY = "TelneRel_Login_Pwd";
    public static final String LOGIN_STUDENT_IMFO="TelneRel_Studemt_Info";

    /**
     * Same normalisation as getApiURLWithSize, but with the WEBVIEW_HTTP prefix.
     */
    public static String getWebViewUrl(String url) {
        if (url == null || url.length() == 0) {
            return url;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = WEBVIEW_HTTP + url;
        }

        return url;
    }

}
