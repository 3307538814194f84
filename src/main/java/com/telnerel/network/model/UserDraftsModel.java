package com.telnerel.network.model;

public class UserDraftsModel extends DataRet<UserDraftsModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
        public static class ListBean {
            private int id;
            private String picture;
            private String title;
            private String create_time;

            public int getId() { return id; }
            public String getPicture() { return picture; }
            public String getTitle() { return title; }
            public String getCreate_time() { return create_time; }
        }
    }
}
