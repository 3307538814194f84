/*
 * A generic response envelope with an int code, a msg string and a payload of type D, which each
 * subclass fixes, for example as a list or a nested DataBean.
 */
package com.telnerel.network.model;

public class DataRet<D> {
    private int code;
    private String msg;
    private D data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public D getData() { return data; }
}
