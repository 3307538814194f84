/*
 * Builds the series/ requests for listing, detail, favourites, reviews and purchase on the shared
 * instance me. Each method passes its path and a Params map, keyed like its parameters, to the
 * inherited getHttpUtils or postHttpUtils and returns the HttpUtils it gets back.
 */
package com.telnerel.network.service;

import android.content.Context;

import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.service.BaseService;

public class SeriesService extends BaseService {
    public static SeriesService me = new SeriesService();

    /**
     * Pages reviews for one series; page and pageSize are passed unchanged.
     */
    public HttpUtils allSeriesEval(Context context, int seriesCourseId, int page, int pageSize) {
        return getHttpUtils(context, "series/allSeriesEval", Params.of("seriesCourseId", seriesCourseId, "page", page, "pageSize", pageSize));
    }

    /**
     * The share flag goes out under the key shared, unlike the isShare key in
     * OnlineCoursesService.buyOnlineCourse.
     */
    public HttpUtils buy(Context context, int seriesCourseId, int userId, boolean shared) {
        return postHttpUtils(context, "series/buy", Params.of("seriesCourseId", seriesCourseId, "userId", userId, "shared", shared));
    }

    /**
     * userId travels with the series id, so the request identifies both the series and the asking
     * user.
     */
    public HttpUtils det(Context context, int id, int userId) {
        return getHttpUtils(context, "series/det", Params.of("id", id, "userId", userId));
    }

    /**
     * Sends the same two ids as buy, without a share flag.
     */
    public HttpUtils favCourse(Context context, int seriesCourseId, int userId) {
        return postHttpUtils(context, "series/favCourse", Params.of("seriesCourseId", seriesCourseId, "userId", userId));
    }

    public HttpUtils getSpecialSeries(Context context, int page, int pageSize) {
        return getHttpUtils(context, "series/getSpecialSeries", Params.of("page", page, "pageSize", pageSize));
    }

    /**
     * Sends 12 keys, the same set as OnlineCoursesService.onlineCourseV2. Here the argument order
     * is gradeIds, subjectIds, keyword, so a call copied from onlineCourseV2 needs reordering.
     */
    public HttpUtils list(Context context, int userId, int page, int pageSize, String gradeIds, String subjectIds, String keyword, String key, String sort, int lowerLimit, int upperLimit, boolean seeFree) {
        return getHttpUtils(context, "series/list", Params.of("userId", userId, "page", page, "pageSize", pageSize, "gradeIds", gradeIds, "subjectIds", subjectIds, "keyword", keyword, "key", key, "sort", sort, "lowerLimit", lowerLimit, "upperLimit", upperLimit, "seeFree", seeFree));
    }
}
