package com.telnerel.network.model;

public class VodAuthModel {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private String videoId;
        private String uploadAuth;
        private String uploadAddress;

        public String getVideoId() { return videoId; }
        public String getUploadAuth() { return uploadAuth; }
        public String getUploadAddress() { return uploadAddress; }
    }
}
