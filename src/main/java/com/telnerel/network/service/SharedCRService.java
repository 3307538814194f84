/*
 * Builds the scr/ requests for creating, joining, listing, running and removing members of shared
 * rooms on the shared instance me. Each method packs its arguments into a Params map keyed like
 * its parameters. It passes the map with the path to the inherited getHttpUtils or postHttpUtils
 * and returns the resulting HttpUtils.
 */
package com.telnerel.network.service;

import android.content.Context;

import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.service.BaseService;

public class SharedCRService extends BaseService {
    public static SharedCRService me = new SharedCRService();

    /**
     * Only userId and title are sent; any room id comes back from the server.
     */
    public HttpUtils create(Context context, int userId, String title) {
        return postHttpUtils(context, "scr/create", Params.of("userId", userId, "title", title));
    }

    /**
     * Takes only roomId, while delMineJoined also needs userId to name the member.
     */
    public HttpUtils delMineCreated(Context context, int roomId) {
        return postHttpUtils(context, "scr/delMineCreated", Params.of("roomId", roomId));
    }

    /**
     * userId picks whose membership of roomId is dropped.
     */
    public HttpUtils delMineJoined(Context context, int userId, int roomId) {
        return postHttpUtils(context, "scr/delMineJoined", Params.of("userId", userId, "roomId", roomId));
    }

    public HttpUtils getCountDown(Context context, int roomId) {
        return getHttpUtils(context, "scr/getCountDown", Params.of("roomId", roomId));
    }

    /**
     * Asks about one user in one room, so both ids are required.
     */
    public HttpUtils getUserJoin(Context context, int userId, int roomId) {
        return getHttpUtils(context, "scr/getUserJoin", Params.of("userId", userId, "roomId", roomId));
    }

    public HttpUtils mineCreated(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "scr/mineCreated", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }

    public HttpUtils mineJoined(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "scr/mineJoined", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }

    /**
     * Sends the same pair of ids as delMineJoined, but to a different path.
     */
    public HttpUtils removeUser(Context context, int userId, int roomId) {
        return postHttpUtils(context, "scr/removeUser", Params.of("userId", userId, "roomId", roomId));
    }

    public HttpUtils roomDet(Context context, int roomId) {
        return getHttpUtils(context, "scr/roomDet", Params.of("roomId", roomId));
    }

    /**
     * Sends six ints. price is an int here, where the course services send prices as doubles.
     */
    public HttpUtils start(Context context, int roomId, int userId, int userNum, int duration, int type, int price) {
        return postHttpUtils(context, "scr/start", Params.of("roomId", roomId, "userId", userId, "userNum", userNum, "duration", duration, "type", type, "price", price));
    }
}
