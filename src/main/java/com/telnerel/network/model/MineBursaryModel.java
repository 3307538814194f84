package com.telnerel.network.model;

public class MineBursaryModel {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private double enableBursary;
        private double bursary;

        public double getEnableBursary() { return enableBursary; }
        public double getBursary() { return bursary; }
    }
}
