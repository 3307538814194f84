package com.telnerel.network.model;

import java.util.List;

public class GroupConfigModel {
    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private int type;
        private String name;
        private String value;

        public int getType() { return type; }
        public String getName() { return name; }
        public String getValue() { return value; }
    }
}
