/*
 * A plain response with code, msg and a String data field; code is a boxed Integer, so it can be
 * null.
 */
package com.telnerel.network.model;

public class CommonRet {
    private Integer code;
    private String msg;
    private String data;

    public Integer getCode() { return code; }
    public String getMsg() { return msg; }
    public String getData() { return data; }
}
