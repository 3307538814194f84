/*
 * Exposes three backend calls under the vcr/ path through one shared instance, me. create and del
 * hand their arguments to postHttpUtils, and list hands its user and paging arguments to
 * getHttpUtils. Each method returns the resulting HttpUtils to the caller.
 */
package com.telnerel.network.service;

import android.content.Context;

import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.service.BaseService;

public class VirtualCRService extends BaseService {
    public static VirtualCRService me = new VirtualCRService();

    public HttpUtils create(Context context, int userId, String title) {
        return postHttpUtils(context, "vcr/create", Params.of("userId", userId, "title", title));
    }

    public HttpUtils del(Context context, int id) {
        return postHttpUtils(context, "vcr/del", Params.of("id", id));
    }

    public HttpUtils list(Context context, int userId, int page, int pageSize) {
        return getHttpUtils(context, "vcr/list", Params.of("userId", userId, "page", page, "pageSize", pageSize));
    }
}
