package com.telnerel.network.model;

import java.util.List;

public class ReadyToStartModel extends DataRet<ReadyToStartModel.DataBean> {
    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private int id;
            private String roomName;
            private String title;
            private String whiteRoomUuid;
            private String whiteRoomToken;
            private int studentId;
            private boolean isOneself;
            private int purchasedNum;
            private boolean isJoin;
            private String studentName;
            private boolean isStart;

            public int getId() { return id; }
            public String getRoomName() { return roomName; }
            public String getTitle() { return title; }
            public String getWhiteRoomUuid() { return whiteRoomUuid; }
            public String getWhiteRoomToken() { return whiteRoomToken; }
            public int getStudentId() { return studentId; }
            public boolean isIsOneself() { return isOneself; }
            public int getPurchasedNum() { return purchasedNum; }
            public boolean isIsJoin() { return isJoin; }
            public void setIsJoin(boolean isJoin) { this.isJoin = isJoin; }
            public String getStudentName() { return studentName; }
            public boolean isIsStart() { return isStart; }
        }
    }
}
