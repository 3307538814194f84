package com.telnerel.network.model;

import java.util.List;

public class HomeModel {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private List<BannersBean> banners;
        private List<LiveNowsBean> liveNows;
        private List<SpecialListsBean> specialLists;

        public List<BannersBean> getBanners() { return banners; }
        public List<LiveNowsBean> getLiveNows() { return liveNows; }
        public List<SpecialListsBean> getSpecialLists() { return specialLists; }

        public static class BannersBean {
            private String imgPath;
            private int type;
            private String url;
            private int typeId;

            public String getImgPath() { return imgPath; }
            public int getType() { return type; }
            public String getUrl() { return url; }
            public int getTypeId() { return typeId; }
        }

        public static class LiveNowsBean {
            private int id;
            private String studentAvatar;
            private String title;
            private String studentName;
            private int purchasedNum;

            public int getId() { return id; }
            public String getStudentAvatar() { return studentAvatar; }
            public String getTitle() { return title; }
            public String getStudentName() { return studentName; }
            public int getPurchasedNum() { return purchasedNum; }
        }

        public static class SpecialListsBean {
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
