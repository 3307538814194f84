/*
 * Models a paged response of room students: a code and a message at the top, then a student count,
 * first-page and last-page flags, and a list of entries that each hold an id, an avatar and a
 * weixinName. Only getters exist, so callers can read these values but cannot change them.
 */
package com.telnerel.network.live.model;

import java.util.List;

public class RoomStuModel {
    private int code;
    private String msg;
    private DataBeanX data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public DataBeanX getData() { return data; }

    public static class DataBeanX {
        private int studentNum;
        private boolean firstPage;
        private boolean lastPage;
        private List<DataBean> data;

        public int getStudentNum() { return studentNum; }
        public boolean isFirstPage() { return firstPage; }
        public boolean isLastPage() { return lastPage; }
        public List<DataBean> getData() { return data; }

        public static class DataBean {
            private int id;
            private String avatar;
            private String weixinName;

            public int getId() { return id; }
            public String getAvatar() { return avatar; }
            public String getWeixinName() { return weixinName; }
        }
    }
}
