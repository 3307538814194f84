/*
 * Builds the offline/ requests on the shared instance me. Each method packs its arguments into a
 * Params map keyed like its parameters and returns the HttpUtils from the inherited getHttpUtils
 * or postHttpUtils.
 */
package com.telnerel.network.service;

import android.content.Context;

import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.service.BaseService;

public class OfflineCoursesService extends BaseService {
    public static OfflineCoursesService me = new OfflineCoursesService();

    public HttpUtils delOfflineCourse(Context context, int id) {
        return postHttpUtils(context, "offline/delOfflineCourse", Params.of("id", id));
    }

    /**
     * subjectIds and gradeIds are single strings, not lists, so the caller formats them. id
     * selects the record being edited.
     */
    public HttpUtils editOfflineCourse(Context context, int id, int userId, String contact, String subjectIds, String gradeIds) {
        return postHttpUtils(context, "offline/editOfflineCourse", Params.of("id", id, "userId", userId, "contact", contact, "subjectIds", subjectIds, "gradeIds", gradeIds));
    }

    public HttpUtils getMineOfflineCourse(Context context, int userId) {
        return getHttpUtils(context, "offline/getMineOfflineCourse", Params.of("userId", userId));
    }

    /**
     * Sends filtering and paging together. page and pageSize are passed as given, with no range
     * check here.
     */
    public HttpUtils match(Context context, int userId, int page, int pageSize, String subjectIds, String gradeIds) {
        return getHttpUtils(context, "offline/match", Params.of("userId", userId, "page", page, "pageSize", pageSize, "subjectIds", subjectIds, "gradeIds", gradeIds));
    }
}
