package com.telnerel.network.model;

import java.util.List;

public class MineTeamModel {
    private int code;
    private DataBean data;

    public int getCode() { return code; }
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
                private String avatar;
                private String weixinName;
                private double totalBursary;

                public String getAvatar() { return avatar; }
                public String getWeixinName() { return weixinName; }
                public double getTotalBursary() { return totalBursary; }
            }
        }
    }
}
