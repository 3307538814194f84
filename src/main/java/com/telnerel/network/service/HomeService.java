/*
 * Builds the three home/ requests on the shared instance me. Two carry an empty map and home
 * carries only userId, all through the inherited getHttpUtils.
 */
package com.telnerel.network.service;

import android.content.Context;

import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.service.BaseService;

public class HomeService extends BaseService {
    public static HomeService me = new HomeService();

    public HttpUtils getCategory(Context context) {
        return getHttpUtils(context, "home/getCategory", Params.of());
    }

    public HttpUtils getRecommendSeriesCourse(Context context) {
        return getHttpUtils(context, "home/getRecommendSeriesCourse", Params.of());
    }

    public HttpUtils home(Context context, int userId) {
        return getHttpUtils(context, "home/home", Params.of("userId", userId));
    }
}
