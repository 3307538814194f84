package com.telnerel.framelibrary.http;

/**
 * 请求回调，T 为返回 JSON 解析成的类型（String 时为原文），均在主线程回调
 */
public abstract class HttpCallBack<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(Exception e);
}
