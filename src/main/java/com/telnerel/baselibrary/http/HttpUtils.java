/*
 * Builds and sends one HTTP request per instance through a shared OkHttp client. Chained calls set
 * url, method and params, then execute() encodes the params as a query string for GET or a form
 * body for POST and enqueues the call. The body is parsed with Gson into the type argument of the
 * callback's subclass, or passed as text when that argument is String, and either result or error
 * is posted to the main thread.
 */
package com.telnerel.baselibrary.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.telnerel.framelibrary.http.HttpCallBack;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求：HttpUtils.with(context).url(url).get()/post().addParams(map).execute(callBack)。
 * GET 参数拼在地址上，POST 以表单提交；返回内容按回调的泛型用 Gson 解析（String 原样返回），在主线程回调
 */
public class HttpUtils {
    /**
     * One client and one Gson serve every instance, so connections are pooled across requests.
     */
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Gson sGson = new Gson();
    private String mUrl;
    private boolean mPost;
    /**
     * Insertion order is kept, so params appear in the URL or form in the order added; a repeated
     * key from a later addParams replaces the earlier value.
     */
    private final Map<String, Object> mParams = new LinkedHashMap<>();

    private HttpUtils() {
    }

    public static HttpUtils with(Context context) {
        return new HttpUtils();
    }

    public HttpUtils url(String url) {
        mUrl = url;
        return this;
    }

    public HttpUtils get() {
        mPost = false;
        return this;
    }

    public HttpUtils post() {
        mPost = true;
        return this;
    }

    /**
     * 下载：以 GET 取回内容
     */
    public HttpUtils download() {
        // Same as get(); the body reaches the callback like any other response.
        return get();
    }

    public HttpUtils addParams(Map<String, Object> params) {
        if (params != null) {
            mParams.putAll(params);
        }
        return this;
    }

    public <T> void execute(final HttpCallBack<T> callBack) {
        Request.Builder builder = new Request.Builder();
        if (mPost) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                // Null values are dropped and others become text through String.valueOf, e.g. 3
                // becomes "3".
                if (entry.getValue() != null) {
                    body.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            builder.url(mUrl).post(body.build());
        } else {
            // HttpUrl.get throws IllegalArgumentException for a malformed URL, on the calling
            // thread, before anything is enqueued.
            HttpUrl.Builder url = HttpUrl.get(mUrl).newBuilder();
            for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                if (entry.getValue() != null) {
                    url.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            builder.url(url.build());
        }
        // OkHttp calls back on a background thread; this handler moves onSuccess and onError onto
        // the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        sClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(handler, callBack, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result;
                try {
                    // The body is read before the status check, so a non-2xx status such as 404
                    // becomes an IOException "HTTP 404 " plus the URL, reported through onError.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + mUrl);
                    }
                    // Reads T from the callback class's generic superclass, so callBack must be a
                    // subclass fixing T, like new HttpCallBack<User>(){}; otherwise the cast
                    // throws and the failure goes to onError.
                    Type type = ((ParameterizedType) callBack.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                    result = type == String.class ? body : sGson.fromJson(body, type);
                } catch (Exception e) {
                    error(handler, callBack, e);
                    return;
                } finally {
                    // Closes the response on both paths, including after the return inside the
                    // catch.
                    response.close();
                }
                final T data = (T) result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(data);
                    }
                });
            }
        });
    }

    private static void error(Handler handler, final HttpCallBack<?> callBack, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(e);
            }
        });
    }
}
