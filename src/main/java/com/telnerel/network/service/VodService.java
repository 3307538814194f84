/*
 * Wraps two vod/ backend paths behind the shared instance me. getAuth sends title and fileName
 * through postHttpUtils, getPlayUrl sends videoId through getHttpUtils, and each returns the
 * HttpUtils it gets back.
 */
package com.telnerel.network.service;

import android.content.Context;

import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.service.BaseService;

public class VodService extends BaseService {
    public static VodService me = new VodService();

    public HttpUtils getAuth(Context context, String title, String fileName) {
        return postHttpUtils(context, "vod/getAuth", Params.of("title", title, "fileName", fileName));
    }

    public HttpUtils getPlayUrl(Context context, String videoId) {
        return getHttpUtils(context, "vod/getPlayUrl", Params.of("videoId", videoId));
    }
}
