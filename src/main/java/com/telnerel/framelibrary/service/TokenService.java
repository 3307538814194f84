/*
 * Caches an API access token in static fields and renews it when it is missing or close to expiry.
 * getToken measures the token's age from the saved timestamp and calls getNewToken once the age
 * comes within 100 of EXPIRES_IN. getNewToken reads the Authorize response as a returned string,
 * so the caller waits for the network. It parses Status, Code and Data, then stores the token, its
 * lifetime and the fetch time. It then fires a background login using the phone and password kept
 * in preferences.
 */
package com.telnerel.framelibrary.service;

import android.annotation.SuppressLint;
import android.content.Context;

import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.util.JSONUtils;
import com.telnerel.framelibrary.util.SPUtils;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.TimeUtils;
import com.telnerel.framelibrary.util.UploadUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TokenService extends BaseService {
    private final static String appId = "YOUR_APP_ID";
    private final static String appSecret = "YOUR_APP_SECRET";
    /**
     * Shared instance; the token fields are static, so all instances see the same cached state
     * anyway.
     */
    public static TokenService me = new TokenService();
    public static String TOKEN;
    /**
     * Lifetime in the unit TimeUtils.dateInterval returns; the initial 7200 is replaced by the
     * server's ExpiresIn after each successful fetch.
     */
    public static int EXPIRES_IN = 7200;
    public static String TOKEN_SAVE_TIME;


    /**
     * Returns the cached token, a freshly fetched one, or null when the fetch fails.
     */
    public String getToken(Context context) {
        if (!StringUtils.isBlank(TOKEN)) {
            String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            int nowSaveTime = 0;
            try {
                if (!StringUtils.isBlank(TOKEN_SAVE_TIME)) {
                    // If parsing throws or no save time exists, the age stays 0, so the cached
                    // TOKEN is returned.
                    nowSaveTime = (int) TimeUtils.dateInterval(TOKEN_SAVE_TIME, nowTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // With EXPIRES_IN at 7200, an age of 7100 or more triggers a new fetch, while 7099
            // reuses TOKEN.
            if (nowSaveTime >= EXPIRES_IN - 100) {
                return getNewToken(context);
            } else {
                return TOKEN;
            }
        } else {
            return getNewToken(context);
        }

    }

    /**
     * Builds the same Authorize request through HttpUtils for the caller to execute. It does not
     * update TOKEN or the other cached fields itself.
     */
    public HttpUtils getNewTokenByOkHttp(Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appSecret", appSecret);
        return getHttpUtils(context, "Account/Authorize", map);
    }

    @SuppressLint("SimpleDateFormat")
    private String getNewToken(Context context) {
        //通过appId和appSecret获取token
        String json = UploadUtil.doGet(BaseUrl + "Account/Authorize?"
                + "appId=" + appId + "&appSecret=" + appSecret);
        // All three checks must pass; otherwise null is returned and the previous cached fields
        // stay as they were.
        boolean Status = JSONUtils.getBoolean(json, "Status", false);
        int Code = JSONUtils.getInt(json, "Code", 0);
        String Data = JSONUtils.getString(json, "Data", "");
        if (Code == 200 && Status && !StringUtils.isBlank(Data)) {
            TOKEN = JSONUtils.getString(Data, "AccessToken", "");
            // A missing ExpiresIn gives 0, so the next getToken compares against -100 and fetches
            // again on every call.
            EXPIRES_IN = JSONUtils.getInt(Data, "ExpiresIn", 0);
            TOKEN_SAVE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // Runs after the new token is stored; the login callbacks are empty, so its result is
            // discarded.
            getLogin(context);
            return TOKEN;
        }
        return null;
    }

    public void getLogin(Context context) {
        String phone =(String) SPUtils.get(context, LOGIN_PHONE_KEY, "");
        String pwd = (String) SPUtils.get(context, LOGIN_PWD_KEY, "");
        // Defaults to 2 when no type is stored; the cast expects the stored value to be an
        // Integer.
        int type = (int) SPUtils.get(context, LOGIN_TYPE,2);
        // Without both a saved phone and a saved password, no login request is sent.
        if (StringUtils.isBlank(phone) || StringUtils.isBlank(pwd)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("account", phone);
        map.put("pwd", pwd);
        map.put("ut", type);
        getHttpUtils(context, "Account/Login", map).execute(new HttpCallBack<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onError(Exception ex) {

            }
        });
    }

}
