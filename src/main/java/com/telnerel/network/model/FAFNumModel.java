package com.telnerel.network.model;

public class FAFNumModel {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private int fans;

        public int getFans() { return fans; }
    }
}
