package com.telnerel.network.model;

public class UploadImgGetWH extends DataRet<UploadImgGetWH.DataBean> {
    public static class DataBean {
        private String url;
        private int width;
        private int height;

        public String getUrl() { return url; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
    }
}
