/*
 * Types the payload of a response that has three lists: banners, liveNows and specialLists. Banner
 * entries hold an image path, an int type, a url and a typeId. Live entries hold an id, a title, a
 * student name and avatar, and a purchasedNum. A list that was never set reads as null, because no
 * field has an initializer.
 */
package com.telnerel.network.model;

import java.util.List;

public class HomeModel extends DataRet<HomeModel.DataBean> {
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

        /**
         * Adds nothing of its own, so special list entries have exactly the fields and getters of
         * SeriesListModel.DataBean.ListBean.
         */
        public static class SpecialListsBean extends SeriesListModel.DataBean.ListBean {
        }
    }
}
