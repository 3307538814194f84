/*
 * Builds the courses/ requests for private rooms on the shared instance me. Each method passes its
 * path and a Params map, keyed like its parameters, to the inherited getHttpUtils and returns the
 * HttpUtils it gets back.
 */
package com.telnerel.network.service;

import android.content.Context;

import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.service.BaseService;

public class CoursesService extends BaseService {
    public static CoursesService me = new CoursesService();

    /**
     * roomName and password go into the map exactly as given; this method does no encoding of its
     * own.
     */
    public HttpUtils findSecretRoom(Context context, int userId, String roomName, String password) {
        return getHttpUtils(context, "courses/findSecretRoom", Params.of("userId", userId, "roomName", roomName, "password", password));
    }

    public HttpUtils randomRoomName(Context context) {
        return getHttpUtils(context, "courses/randomRoomName", Params.of());
    }

    public HttpUtils secretCourse(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "courses/secretCourse", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }
}
