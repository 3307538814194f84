package com.telnerel.network.model;

import java.util.List;

public class BursaryRecordModel {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private double totalBursary;
        private PagesBean pages;

        public double getTotalBursary() { return totalBursary; }
        public PagesBean getPages() { return pages; }

        public static class PagesBean {
            private boolean firstPage;
            private boolean lastPage;
            private int totalRow;
            private List<ListBean> list;

            public boolean isFirstPage() { return firstPage; }
            public boolean isLastPage() { return lastPage; }
            public int getTotalRow() { return totalRow; }
            public List<ListBean> getList() { return list; }

            public static class ListBean {
                private String weixinName;
                private String title;
                private int type;
                private String createTime;
                private String avatar;
                private double bursary;

                public String getWeixinName() { return weixinName; }
                public String getTitle() { return title; }
                public int getType() { return type; }
                public String getCreateTime() { return createTime; }
                public String getAvatar() { return avatar; }
                public double getBursary() { return bursary; }
            }
        }
    }
}
