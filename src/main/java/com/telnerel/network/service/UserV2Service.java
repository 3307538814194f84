/*
 * Builds the userV2/ requests for promoters, bursaries, series authoring and pricing, drafts,
 * orders, reviews and user pages on the shared instance me. Each method packs its arguments into a
 * Params map whose keys are spelled like its parameters. It hands the relative path and map to the
 * inherited getHttpUtils or postHttpUtils and returns the HttpUtils it gets back. Apart from path
 * and keys, the methods share no state.
 */
package com.telnerel.network.service;

import android.content.Context;

import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.service.BaseService;

public class UserV2Service extends BaseService {
    public static UserV2Service me = new UserV2Service();

    /**
     * Sends only userId.
     */
    public HttpUtils bePromoter(Context context, int userId) {
        return postHttpUtils(context, "userV2/bePromoter", Params.of("userId", userId));
    }

    /**
     * Sends the same six keys and types as UserService.reflect, including userId as a String. Only
     * the path differs.
     */
    public HttpUtils bursaryReflect(Context context, String userId, double money, int bankId, int way, String openId, String name) {
        return postHttpUtils(context, "userV2/bursaryReflect", Params.of("userId", userId, "money", money, "bankId", bankId, "way", way, "openId", openId, "name", name));
    }

    /**
     * Sends only seriesCourseId; releaseSeries does the same on another path.
     */
    public HttpUtils cancelSeries(Context context, int seriesCourseId) {
        return postHttpUtils(context, "userV2/cancelSeries", Params.of("seriesCourseId", seriesCourseId));
    }

    /**
     * Adds one item to a series. isFree is boxed to Boolean, duration is an int, and videoId is a
     * string passed unchanged.
     */
    public HttpUtils createCourseItem(Context context, int seriesCourseId, String name, int type, boolean isFree, String videoId, int duration) {
        return postHttpUtils(context, "userV2/createCourseItem", Params.of("seriesCourseId", seriesCourseId, "name", name, "type", type, "isFree", isFree, "videoId", videoId, "duration", duration));
    }

    /**
     * Only userId, title, gradeId and subjectId are sent; the new series id comes back from the
     * server.
     */
    public HttpUtils createSeries(Context context, int userId, String title, int gradeId, int subjectId) {
        return postHttpUtils(context, "userV2/createSeries", Params.of("userId", userId, "title", title, "gradeId", gradeId, "subjectId", subjectId));
    }

    /**
     * isShareDeduct and the int deductPrice travel together for one series.
     */
    public HttpUtils deductPrice(Context context, int seriesCourseId, boolean isShareDeduct, int deductPrice) {
        return postHttpUtils(context, "userV2/deductPrice", Params.of("seriesCourseId", seriesCourseId, "isShareDeduct", isShareDeduct, "deductPrice", deductPrice));
    }

    public HttpUtils delCourse(Context context, int id) {
        return postHttpUtils(context, "userV2/delCourse", Params.of("id", id));
    }

    /**
     * Uses orderId, like mineSeriesCourseOrderDet and evaluate.
     */
    public HttpUtils delSeriesCourseOrder(Context context, int orderId) {
        return postHttpUtils(context, "userV2/delSeriesCourseOrder", Params.of("orderId", orderId));
    }

    public HttpUtils delUserDrafts(Context context, int id) {
        return postHttpUtils(context, "userV2/delUserDrafts", Params.of("id", id));
    }

    /**
     * picture is a string passed unchanged.
     */
    public HttpUtils editSeriesPic(Context context, int seriesCourseId, String picture) {
        return postHttpUtils(context, "userV2/editSeriesPic", Params.of("seriesCourseId", seriesCourseId, "picture", picture));
    }

    /**
     * score is an int, and orderId ties the review to an order rather than to a series.
     */
    public HttpUtils evaluate(Context context, int score, String content, int orderId) {
        return postHttpUtils(context, "userV2/evaluate", Params.of("score", score, "content", content, "orderId", orderId));
    }

    /**
     * price and originalPrice are both ints, unlike the double prices in OnlineCoursesService.
     */
    public HttpUtils fixPrice(Context context, int seriesCourseId, int price, int originalPrice) {
        return postHttpUtils(context, "userV2/fixPrice", Params.of("seriesCourseId", seriesCourseId, "price", price, "originalPrice", originalPrice));
    }

    public HttpUtils getCourseList(Context context, int seriesCourseId) {
        return getHttpUtils(context, "userV2/getCourseList", Params.of("seriesCourseId", seriesCourseId));
    }

    public HttpUtils getJoinPromoterRole(Context context) {
        return getHttpUtils(context, "userV2/getJoinPromoterRole", Params.of());
    }

    /**
     * getMineTeam1, getMineTeam2 and getMineTeam3 take identical arguments and differ only in the
     * path.
     */
    public HttpUtils getMineTeam1(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "userV2/getMineTeam1", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }

    public HttpUtils getMineTeam2(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "userV2/getMineTeam2", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }

    public HttpUtils getMineTeam3(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "userV2/getMineTeam3", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }

    public HttpUtils getPromoterRole(Context context) {
        return getHttpUtils(context, "userV2/getPromoterRole", Params.of());
    }

    public HttpUtils getSeriesDraft(Context context, int seriesCourseId) {
        return getHttpUtils(context, "userV2/getSeriesDraft", Params.of("seriesCourseId", seriesCourseId));
    }

    public HttpUtils getUserBursary(Context context, int userId) {
        return getHttpUtils(context, "userV2/getUserBursary", Params.of("userId", userId));
    }

    /**
     * Adds year and month to the usual paging keys, as ints passed unchanged.
     */
    public HttpUtils getUserBursaryRecord(Context context, int userId, int page, int pageSize, int year, int month) {
        return getHttpUtils(context, "userV2/getUserBursaryRecord", Params.of("userId", userId, "page", page, "pageSize", pageSize, "year", year, "month", month));
    }

    /**
     * viewerId is sent apart from userId, as in OnlineCoursesService.getMineFans.
     */
    public HttpUtils getUserDet(Context context, int userId, int viewerId) {
        return getHttpUtils(context, "userV2/getUserDet", Params.of("userId", userId, "viewerId", viewerId));
    }

    public HttpUtils getUserReflectRecord(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "userV2/getUserReflectRecord", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }

    public HttpUtils isPromoter(Context context, int userId) {
        return getHttpUtils(context, "userV2/isPromoter", Params.of("userId", userId));
    }

    /**
     * mineSeriesCourse, mineSeriesCourseFav and mineSeriesCourseOrder take the same userId, page,
     * pageSize triple and differ only in the path.
     */
    public HttpUtils mineSeriesCourse(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "userV2/mineSeriesCourse", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }

    public HttpUtils mineSeriesCourseFav(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "userV2/mineSeriesCourseFav", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }

    public HttpUtils mineSeriesCourseOrder(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "userV2/mineSeriesCourseOrder", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }

    /**
     * Takes only orderId, with no user id.
     */
    public HttpUtils mineSeriesCourseOrderDet(Context context, int orderId) {
        return getHttpUtils(context, "userV2/mineSeriesCourseOrderDet", Params.of("orderId", orderId));
    }

    public HttpUtils readyToStart(Context context, int userId) {
        return getHttpUtils(context, "userV2/readyToStart", Params.of("userId", userId));
    }

    public HttpUtils releaseSeries(Context context, int seriesCourseId) {
        return postHttpUtils(context, "userV2/releaseSeries", Params.of("seriesCourseId", seriesCourseId));
    }

    /**
     * isJoinPromotion is boxed to Boolean.
     */
    public HttpUtils setIsJoinPromotion(Context context, int seriesCourseId, boolean isJoinPromotion) {
        return postHttpUtils(context, "userV2/setIsJoinPromotion", Params.of("seriesCourseId", seriesCourseId, "isJoinPromotion", isJoinPromotion));
    }

    public HttpUtils setOnlineCourseJoin(Context context, int courseId) {
        return postHttpUtils(context, "userV2/setOnlineCourseJoin", Params.of("courseId", courseId));
    }

    /**
     * Sends both the new position and oldPosition, so the caller must know where the item started
     * as well as where it goes.
     */
    public HttpUtils setSort(Context context, int seriesCourseId, int position, int oldPosition) {
        return postHttpUtils(context, "userV2/setSort", Params.of("seriesCourseId", seriesCourseId, "position", position, "oldPosition", oldPosition));
    }

    /**
     * name and idCard are strings and score is a double, all passed unchanged.
     */
    public HttpUtils setUserStatus(Context context, int userId, String name, String idCard, double score) {
        return postHttpUtils(context, "userV2/setUserStatus", Params.of("userId", userId, "name", name, "idCard", idCard, "score", score));
    }

    /**
     * userDrafts, userEvaluate, userOnlineCourse and userSeriesCourse share the same paged
     * signature and differ only in the path.
     */
    public HttpUtils userDrafts(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "userV2/userDrafts", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }

    public HttpUtils userEvaluate(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "userV2/userEvaluate", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }

    public HttpUtils userOnlineCourse(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "userV2/userOnlineCourse", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }

    public HttpUtils userSeriesCourse(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "userV2/userSeriesCourse", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }
}
