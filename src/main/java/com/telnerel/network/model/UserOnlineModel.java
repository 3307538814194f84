package com.telnerel.network.model;

public class UserOnlineModel extends DataRet<UserOnlineModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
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
