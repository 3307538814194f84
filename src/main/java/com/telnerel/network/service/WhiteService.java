/*
 * Wraps two white/ backend paths behind the shared instance me. createTask passes a PPT URL to
 * postHttpUtils, and queryTasks passes taskUUID, uuid and roomToken to getHttpUtils; each returns
 * the HttpUtils produced.
 */
package com.telnerel.network.service;

import android.content.Context;

import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.service.BaseService;

public class WhiteService extends BaseService {
    public static WhiteService me = new WhiteService();

    public HttpUtils createTask(Context context, String pptUrl) {
        return postHttpUtils(context, "white/createTask", Params.of("pptUrl", pptUrl));
    }

    public HttpUtils queryTasks(Context context, String taskUUID, String uuid, String roomToken) {
        return getHttpUtils(context, "white/queryTasks", Params.of("taskUUID", taskUUID, "uuid", uuid, "roomToken", roomToken));
    }
}
