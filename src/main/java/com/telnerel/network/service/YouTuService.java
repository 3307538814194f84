/*
 * Wraps three youtu/ backend paths behind the shared instance me. arithmeticocr and checkHomework
 * go through postHttpUtils with an image reference, and checkHomework also sends the user and its
 * errorCount. checkRecord pages through a user's records with getHttpUtils. Each method returns
 * the HttpUtils it gets.
 */
package com.telnerel.network.service;

import android.content.Context;

import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.service.BaseService;

public class YouTuService extends BaseService {
    public static YouTuService me = new YouTuService();

    public HttpUtils arithmeticocr(Context context, String imgUrl) {
        return postHttpUtils(context, "youtu/arithmeticocr", Params.of("imgUrl", imgUrl));
    }

    public HttpUtils checkHomework(Context context, String imgPath, int userId, int errorCount) {
        return postHttpUtils(context, "youtu/checkHomework", Params.of("imgPath", imgPath, "userId", userId, "errorCount", errorCount));
    }

    public HttpUtils checkRecord(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "youtu/checkRecord", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }
}
