/*
 * Binds DataRet's payload to a single record. The record holds a UserBean with an avatar,
 * weixinName, sex, location and introduce, counts of follows and fans, join_days, an int status,
 * and a UserGiftsBean with three counters.
 */
package com.telnerel.network.model;

public class OnlineTeacherDetModel extends DataRet<OnlineTeacherDetModel.DataBean> {
    public static class DataBean {
        private UserBean user;
        private int follows;
        private int fans;
        private int join_days;
        private int status;
        private UserGiftsBean user_gifts;

        public UserBean getUser() { return user; }
        public int getFollows() { return follows; }
        public int getFans() { return fans; }
        public int getJoin_days() { return join_days; }
        public int getStatus() { return status; }
        public UserGiftsBean getUser_gifts() { return user_gifts; }

        public static class UserBean {
            private String avatar;
            private String weixinName;
            /**
             * sex is stored as an int, and nothing here maps it to a label.
             */
            private int sex;
            private String location;
            private String introduce;

            public String getAvatar() { return avatar; }
            public String getWeixinName() { return weixinName; }
            public int getSex() { return sex; }
            public String getLocation() { return location; }
            public String getIntroduce() { return introduce; }
        }

        /**
         * Holds three independent int counters, fabulous, claps and flower, each 0 when unset;
         * nothing here totals them.
         */
        public static class UserGiftsBean {
            private int fabulous;
            private int claps;
            private int flower;

            public int getFabulous() { return fabulous; }
            public int getClaps() { return claps; }
            public int getFlower() { return flower; }
        }
    }
}
