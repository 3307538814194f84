package com.telnerel.network.model;

public class SCRCountDownModel {
    private int code;
    private DataBean data;

    public int getCode() { return code; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private int countDown;
        private int type;

        public int getCountDown() { return countDown; }
        public int getType() { return type; }
    }
}
