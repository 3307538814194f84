/*
 * Sends blocking HTTP requests through one shared OkHttp client and returns the body as text. Both
 * GET and the multipart POST go through call.
 */
package com.telnerel.framelibrary.util;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步请求（须在子线程调用），失败时返回空串
 */
public class UploadUtil {
    /**
     * One client is reused, so its connection pool is shared by all calls.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    public static String doGet(String url) {
        return call(new Request.Builder().url(url).build());
    }

    /**
     * multipart 表单：params 为文本字段，files 为文件字段
     */
    public static String doPostWithFile(String url, Map<String, String> params, Map<String, File> files) {
        // params and files must be non-null, though either may be empty.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            body.addFormDataPart(entry.getKey(), file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        return call(new Request.Builder().url(url).post(body.build()).build());
    }

    private static String call(Request request) {
        // try-with-resources closes the response. A non-2xx status and an IOException both return
        // an empty string.
        try (Response response = sClient.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
