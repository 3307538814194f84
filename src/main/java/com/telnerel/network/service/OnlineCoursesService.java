/*
 * Builds the online/ requests for bought courses, private courses, follows and gifts on the shared
 * instance me. Each method packs its arguments into a Params map whose keys are spelled like its
 * parameters. It hands the path and map to the inherited getHttpUtils or postHttpUtils and returns
 * the HttpUtils it gets back. ints, doubles and booleans are boxed into the map as Integer, Double
 * and Boolean.
 */
package com.telnerel.network.service;

import android.content.Context;

import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.service.BaseService;

public class OnlineCoursesService extends BaseService {
    public static OnlineCoursesService me = new OnlineCoursesService();

    /**
     * isShare is stored as a Boolean under the key isShare; the series buy in SeriesService uses
     * the key shared instead.
     */
    public HttpUtils buyOnlineCourse(Context context, int userId, int courseId, boolean isShare) {
        return postHttpUtils(context, "online/buyOnlineCourse", Params.of("userId", userId, "courseId", courseId, "isShare", isShare));
    }

    public HttpUtils cancelOnlineCourse(Context context, int userId, int courseId) {
        return postHttpUtils(context, "online/cancelOnlineCourse", Params.of("userId", userId, "courseId", courseId));
    }

    /**
     * Sends 17 keys. rate and price are doubles, and startTime and endTime are strings the caller
     * must already format.
     */
    public HttpUtils createSecretCourse(Context context, int userId, String title, String roomName, String password, int peopleNum, int duration, String startTime, String endTime, double rate, boolean isFree, double price, String picture, boolean isPublic, String introduce, int gradeId, int gradeDetId, int subjectId) {
        return postHttpUtils(context, "online/createSecretCourse", Params.of("userId", userId, "title", title, "roomName", roomName, "password", password, "peopleNum", peopleNum, "duration", duration, "startTime", startTime, "endTime", endTime, "rate", rate, "isFree", isFree, "price", price, "picture", picture, "isPublic", isPublic, "introduce", introduce, "gradeId", gradeId, "gradeDetId", gradeDetId, "subjectId", subjectId));
    }

    public HttpUtils delOnlineCourseOrder(Context context, int orderId) {
        return postHttpUtils(context, "online/delOnlineCourseOrder", Params.of("orderId", orderId));
    }

    public HttpUtils delSecretCourse(Context context, int courseId) {
        return postHttpUtils(context, "online/delSecretCourse", Params.of("courseId", courseId));
    }

    /**
     * Carries the same 16 course fields as createSecretCourse but identifies the course by id
     * instead of userId. A field added to one of the two methods has to be added to the other to
     * keep them in step.
     */
    public HttpUtils editSecretCourse(Context context, int id, String title, String roomName, String password, int peopleNum, int duration, String startTime, String endTime, double rate, boolean isFree, double price, String picture, boolean isPublic, String introduce, int gradeId, int gradeDetId, int subjectId) {
        return postHttpUtils(context, "online/editSecretCourse", Params.of("id", id, "title", title, "roomName", roomName, "password", password, "peopleNum", peopleNum, "duration", duration, "startTime", startTime, "endTime", endTime, "rate", rate, "isFree", isFree, "price", price, "picture", picture, "isPublic", isPublic, "introduce", introduce, "gradeId", gradeId, "gradeDetId", gradeDetId, "subjectId", subjectId));
    }

    /**
     * The two ids are sent as userId and fansId, in that order of arguments; swapping them at the
     * call site reverses the relation.
     */
    public HttpUtils followUser(Context context, int userId, int fansId) {
        return postHttpUtils(context, "online/followUser", Params.of("userId", userId, "fansId", fansId));
    }

    public HttpUtils getMineFAFNum(Context context, int userId) {
        return getHttpUtils(context, "online/getMineFAFNum", Params.of("userId", userId));
    }

    /**
     * viewerId is sent separately from userId, so the list owner and the person looking at it can
     * differ.
     */
    public HttpUtils getMineFans(Context context, int userId, int viewerId, int page, int pageSize) {
        return getHttpUtils(context, "online/getMineFans", Params.of("userId", userId, "viewerId", viewerId, "page", page, "pageSize", pageSize));
    }

    /**
     * Takes the same parameters as getMineFans, differing only in the path.
     */
    public HttpUtils getMineFollow(Context context, int userId, int viewerId, int page, int pageSize) {
        return getHttpUtils(context, "online/getMineFollow", Params.of("userId", userId, "viewerId", viewerId, "page", page, "pageSize", pageSize));
    }

    public HttpUtils getRecommendCourse(Context context) {
        return getHttpUtils(context, "online/getRecommendCourse", Params.of());
    }

    public HttpUtils getSecretCourse(Context context, int id) {
        return getHttpUtils(context, "online/getSecretCourse", Params.of("id", id));
    }

    public HttpUtils isTodayShare(Context context, int userId) {
        return getHttpUtils(context, "online/isTodayShare", Params.of("userId", userId));
    }

    public HttpUtils mineOnlineCourse(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "online/mineOnlineCourse", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }

    public HttpUtils newOnlineCourseDet(Context context, int id, int userId) {
        return getHttpUtils(context, "online/newOnlineCourseDet", Params.of("id", id, "userId", userId));
    }

    /**
     * price is a double and is the only value sent.
     */
    public HttpUtils offsetPrice(Context context, double price) {
        return getHttpUtils(context, "online/offsetPrice", Params.of("price", price));
    }

    /**
     * Sends 12 keys. The argument order is keyword, gradeIds, subjectIds. SeriesService.list takes
     * gradeIds, subjectIds, keyword, so reusing a call between the two needs reordering.
     */
    public HttpUtils onlineCourseV2(Context context, int userId, int page, int pageSize, String keyword, String gradeIds, String subjectIds, String key, String sort, int lowerLimit, int upperLimit, boolean seeFree) {
        return getHttpUtils(context, "online/onlineCourseV2", Params.of("userId", userId, "page", page, "pageSize", pageSize, "keyword", keyword, "gradeIds", gradeIds, "subjectIds", subjectIds, "key", key, "sort", sort, "lowerLimit", lowerLimit, "upperLimit", upperLimit, "seeFree", seeFree));
    }

    /**
     * type and roomId are plain ints passed unchanged.
     */
    public HttpUtils sendGifts(Context context, int userId, int type, int roomId) {
        return postHttpUtils(context, "online/sendGifts", Params.of("userId", userId, "type", type, "roomId", roomId));
    }
}
