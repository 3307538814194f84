/*
 * Types a response whose payload pairs a totalBursary double with a page of records. Each record
 * carries a weixinName, title, int type, createTime, avatar and a bursary amount of its own. The
 * paging flags, totalRow and the list itself come from PageBean.
 */
package com.telnerel.network.model;

public class BursaryRecordModel extends DataRet<BursaryRecordModel.DataBean> {
    public static class DataBean {
        private double totalBursary;
        private PagesBean pages;

        public double getTotalBursary() { return totalBursary; }
        public PagesBean getPages() { return pages; }

        /**
         * Extends PageBean with ListBean as T, so getList() returns a List<ListBean>, and
         * firstPage, lastPage and totalRow are inherited.
         */
        public static class PagesBean extends PageBean<PagesBean.ListBean> {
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
