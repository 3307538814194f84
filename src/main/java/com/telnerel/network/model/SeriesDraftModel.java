package com.telnerel.network.model;

import java.util.List;

public class SeriesDraftModel extends DataRet<SeriesDraftModel.DataBean> {
    public static class DataBean {
        private SeriesCourseBean seriesCourse;
        private List<ListBean> list;

        public SeriesCourseBean getSeriesCourse() { return seriesCourse; }
        public List<ListBean> getList() { return list; }

        public static class SeriesCourseBean {
            private String picture;
            private int originalPrice;
            private int price;
            private boolean isShareDeduct;
            private int deductPrice;
            private boolean isJoinPromotion;
            private int status;

            public String getPicture() { return picture; }
            public int getOriginalPrice() { return originalPrice; }
            public int getPrice() { return price; }
            public boolean isIsShareDeduct() { return isShareDeduct; }
            public int getDeductPrice() { return deductPrice; }
            public boolean isIsJoinPromotion() { return isJoinPromotion; }
            public int getStatus() { return status; }
        }

        public static class ListBean {
            private String name;
            private boolean isFree;
            private int type;
            private int duration;
            private String startTime;
            private String endTime;

            public String getName() { return name; }
            public boolean isIsFree() { return isFree; }
            public int getType() { return type; }
            public int getDuration() { return duration; }
            public String getStartTime() { return startTime; }
            public String getEndTime() { return endTime; }
        }
    }
}
