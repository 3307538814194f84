package com.telnerel.network.model;

import java.util.List;

public class OfflineCourseModel {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private boolean firstPage;
        private boolean lastPage;
        private int totalRow;
        private List<ListBean> list;

        public boolean isFirstPage() { return firstPage; }
        public boolean isLastPage() { return lastPage; }
        public int getTotalRow() { return totalRow; }
        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private String avatar;
            private String weixinName;
            private String contact;
            private String subjectsName;
            private String gradesName;

            public String getAvatar() { return avatar; }
            public String getWeixinName() { return weixinName; }
            public String getContact() { return contact; }
            public String getSubjectsName() { return subjectsName; }
            public String getGradesName() { return gradesName; }
        }
    }
}
