package com.telnerel.network.model;

public class UserEvalModel extends DataRet<UserEvalModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
        public static class ListBean extends SeriesAllEvalModel.DataBean.ListBean {
            private String title;

            public String getTitle() { return title; }
        }
    }
}
