/*
 * Wraps a single student record with an id, weixinName and avatar under a data field; getData
 * returns null when data was never set.
 */
package com.telnerel.network.live.model;

public class StudentModel {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private int id;
        private String weixinName;
        private String avatar;

        public int getId() { return id; }
        public String getWeixinName() { return weixinName; }
        public String getAvatar() { return avatar; }
    }
}
