package com.telnerel.network.model;

import java.util.List;

public class ReflectRecordModel {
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
