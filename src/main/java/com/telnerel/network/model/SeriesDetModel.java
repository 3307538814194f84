package com.telnerel.network.model;

import java.util.List;

public class SeriesDetModel extends DataRet<SeriesDetModel.DataBean> {
    public static class DataBean {
        private SeriesCourseBean seriesCourse;
        private double evalScore;
        private String explain;
        private int evalNum;
        private List<ListsBean> lists;
        private List<OrdersBean> orders;

        public SeriesCourseBean getSeriesCourse() { return seriesCourse; }
        public double getEvalScore() { return evalScore; }
        public String getExplain() { return explain; }
        public int getEvalNum() { return evalNum; }
        public List<ListsBean> getLists() { return lists; }
        public List<OrdersBean> getOrders() { return orders; }

        public static class SeriesCourseBean {
            private int id;
            private int userId;
            private String picture;
            private String title;
            private String shortIntroduce;
            private int classNum;
            private int sales;
            private int browseNum;
            private boolean isJoinPromotion;
            private String promotionMoney;
            private String avatar;
            private String weixinName;
            private String teacherIntroduce;
            private int joinDays;
            private String introduce;
            private boolean isBuy;
            private int price;
            private boolean isShareDeduct;
            private int deductPrice;
            private int originalPrice;
            private boolean isFav;
            private boolean isExamRelease;

            public int getId() { return id; }
            public int getUserId() { return userId; }
            public String getPicture() { return picture; }
            public String getTitle() { return title; }
            public String getShortIntroduce() { return shortIntroduce; }
            public int getClassNum() { return classNum; }
            public int getSales() { return sales; }
            public int getBrowseNum() { return browseNum; }
            public boolean isIsJoinPromotion() { return isJoinPromotion; }
            public String getPromotionMoney() { return promotionMoney; }
            public String getAvatar() { return avatar; }
            public String getWeixinName() { return weixinName; }
            public String getTeacherIntroduce() { return teacherIntroduce; }
            public int getJoinDays() { return joinDays; }
            public String getIntroduce() { return introduce; }
            public boolean isIsBuy() { return isBuy; }
            public int getPrice() { return price; }
            public boolean isIsShareDeduct() { return isShareDeduct; }
            public int getDeductPrice() { return deductPrice; }
            public int getOriginalPrice() { return originalPrice; }
            public boolean isIsFav() { return isFav; }
            public boolean isIsExamRelease() { return isExamRelease; }
        }

        public static class ListsBean extends SeriesDraftModel.DataBean.ListBean {
            private String videoUrl;

            public String getVideoUrl() { return videoUrl; }
        }

        public static class OrdersBean extends SeriesAllEvalModel.DataBean.ListBean {
        }
    }
}
