package com.telnerel.network.model;

public class VodAuthModel extends DataRet<VodAuthModel.DataBean> {
    public static class DataBean {
        private String videoId;
        private String uploadAuth;
        private String uploadAddress;

        public String getVideoId() { return videoId; }
        public String getUploadAuth() { return uploadAuth; }
        public String getUploadAddress() { return uploadAddress; }
    }
}
