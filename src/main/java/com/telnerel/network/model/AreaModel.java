package com.telnerel.network.model;

import java.util.List;

public class AreaModel {
    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private int id;
        private String extName;

        public int getId() { return id; }
        public String getExtName() { return extName; }
    }
}
