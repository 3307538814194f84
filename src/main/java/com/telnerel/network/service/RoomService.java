package com.telnerel.network.service;

import android.net.Uri;

import com.telnerel.framelibrary.service.BaseService;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Unlike the other services, it has no shared instance. It builds its query strings by hand and
 * sends them through OkHttp, delivering the response asynchronously to the caller's Callback.
 */
public class RoomService extends BaseService {

    public void getUserById(int userId, Callback callback) {
        call("room/getUserById?userId=" + userId, callback);
    }

    public void getChannelUser(String roomName, int page, Callback callback) {
        // Uri.encode keeps a roomName with spaces or & as one value. For example, "a b&c" on page
        // 2 becomes room/getChannelUser?roomName=a%20b%26c&page=2&pageSize=10. The page size is
        // fixed at 10.
        call("room/getChannelUser?roomName=" + Uri.encode(roomName) + "&page=" + page + "&pageSize=10", callback);
    }

    private void call(String apiUrl, Callback callback) {
        // Each call builds a new OkHttpClient. enqueue returns at once and invokes the callback
        // later on OkHttp's worker thread, not the caller's.
        new OkHttpClient().newCall(new Request.Builder().url(getApiURLWithSize(apiUrl)).build()).enqueue(callback);
    }
}
