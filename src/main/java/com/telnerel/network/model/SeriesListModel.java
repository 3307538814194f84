package com.telnerel.network.model;

public class SeriesListModel extends DataRet<SeriesListModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
        public static class ListBean {
            private int id;
            private String picture;
            private String title;
            private String weixinName;
            private String createTime;
            private int sales;
            private int browseNum;
            private boolean isShareDeduct;
            private int price;
            private int deductPrice;
            private int originalPrice;

            public int getId() { return id; }
            public String getPicture() { return picture; }
            public String getTitle() { return title; }
            public String getWeixinName() { return weixinName; }
            public String getCreateTime() { return createTime; }
            public int getSales() { return sales; }
            public int getBrowseNum() { return browseNum; }
            public boolean isIsShareDeduct() { return isShareDeduct; }
            public int getPrice() { return price; }
            public int getDeductPrice() { return deductPrice; }
            public int getOriginalPrice() { return originalPrice; }
        }
    }
}
