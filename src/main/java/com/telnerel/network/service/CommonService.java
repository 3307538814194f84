/*
 * Maps the comm/ endpoints to request builders on one shared instance, me. Each method packs its
 * arguments into a map whose keys are spelled like its parameters. It hands the relative path and
 * that map to the inherited getHttpUtils or postHttpUtils and returns the resulting HttpUtils to
 * the caller.
 */
package com.telnerel.network.service;

import android.content.Context;

import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.service.BaseService;

public class CommonService extends BaseService {
    public static CommonService me = new CommonService();

    /**
     * Sends six fields. keyword may be null, since the HashMap from Params stores null values.
     */
    public HttpUtils addUserCallData(Context context, int userId, int from, int subjectId, int gradeId, int typeId, String keyword) {
        return postHttpUtils(context, "comm/addUserCallData", Params.of("userId", userId, "from", from, "subjectId", subjectId, "gradeId", gradeId, "typeId", typeId, "keyword", keyword));
    }

    /**
     * img is one string passed on unchanged; this method does not build or encode it.
     */
    public HttpUtils feedback(Context context, int type, int userId, String title, String content, String img) {
        return postHttpUtils(context, "comm/feedback", Params.of("type", type, "userId", userId, "title", title, "content", content, "img", img));
    }

    /**
     * pid is boxed to an Integer by Params.
     */
    public HttpUtils getArea(Context context, int pid) {
        return getHttpUtils(context, "comm/getArea", Params.of("pid", pid));
    }

    public HttpUtils getConfig(Context context, int id) {
        return getHttpUtils(context, "comm/getConfig", Params.of("id", id));
    }

    public HttpUtils getGroupConfig(Context context, int group) {
        return getHttpUtils(context, "comm/getGroupConfig", Params.of("group", group));
    }

    public HttpUtils getOnlineCategory(Context context) {
        return getHttpUtils(context, "comm/getOnlineCategory", Params.of());
    }

    /**
     * roomId goes into the map as an int boxed to Integer.
     */
    public HttpUtils secretCourseTimeDiff(Context context, int roomId) {
        return getHttpUtils(context, "comm/secretCourseTimeDiff", Params.of("roomId", roomId));
    }

    /**
     * mobile is passed on unchanged, with no format check here.
     */
    public HttpUtils sendMsg(Context context, String mobile, int type) {
        return postHttpUtils(context, "comm/sendMsg", Params.of("mobile", mobile, "type", type));
    }
}
