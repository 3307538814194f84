package com.telnerel.network.model;

import java.util.List;

public class SharedCRDetModel extends DataRet<SharedCRDetModel.DataBean> {
    public static class DataBean {
        private RoomBean room;
        private List<RoomUsersBean> roomUsers;

        public RoomBean getRoom() { return room; }
        public List<RoomUsersBean> getRoomUsers() { return roomUsers; }

        public static class RoomBean {
            private String title;
            private int userNum;
            private int status;
            private int type;
            private String whiteRoomUuid;
            private String whiteRoomToken;
            private int userId;
            private int roomId;

            public String getTitle() { return title; }
            public int getUserNum() { return userNum; }
            public void setUserNum(int userNum) { this.userNum = userNum; }
            public int getStatus() { return status; }
            public void setStatus(int status) { this.status = status; }
            public int getType() { return type; }
            public void setType(int type) { this.type = type; }
            public String getWhiteRoomUuid() { return whiteRoomUuid; }
            public String getWhiteRoomToken() { return whiteRoomToken; }
            public int getUserId() { return userId; }
            public int getRoomId() { return roomId; }
        }

        public static class RoomUsersBean {
            private String weixinName;
            private String avatar;
            private int userId;
            private int roomId;

            public String getWeixinName() { return weixinName; }
            public String getAvatar() { return avatar; }
            public int getUserId() { return userId; }
            public int getRoomId() { return roomId; }
        }
    }
}
