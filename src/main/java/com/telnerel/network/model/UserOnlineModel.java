package com.telnerel.network.model;

import java.util.List;

public class UserOnlineModel {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private boolean firstPage;
        private boolean lastPage;
        private List<ListBean> list;

        public boolean isFirstPage() { return firstPage; }
        public boolean isLastPage() { return lastPage; }
        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private int id;
            private String picture;
            private String title;
            private String studentName;
            private String startTime;
            private int purchasedNum;
            private boolean isFree;
            private int price;

            public int getId() { return id; }
            public String getPicture() { return picture; }
            public String getTitle() { return title; }
            public String getStudentName() { return studentName; }
            public String getStartTime() { return startTime; }
            public int getPurchasedNum() { return purchasedNum; }
            public boolean isIsFree() { return isFree; }
            public int getPrice() { return price; }
        }
    }
}
