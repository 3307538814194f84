package com.telnerel.network.model;

public class ReflectRecordModel extends DataRet<ReflectRecordModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
        public static class ListBean {
            private int status;
            private int way;
            private double rmbMoney;
            private String createTime;

            public int getStatus() { return status; }
            public int getWay() { return way; }
            public double getRmbMoney() { return rmbMoney; }
            public String getCreateTime() { return createTime; }
        }
    }
}
