package com.telnerel.network.model;

public class ArithmeticORC {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String imgPath;
        private int errorCount;

        public String getImgPath() { return imgPath; }
        public int getErrorCount() { return errorCount; }
    }
}
