package com.telnerel.network.model;

public class SecretCourseRoomModel extends DataRet<SecretCourseRoomModel.DataBean> {
    public static class DataBean {
        private int id;
        private String title;
        private String studentName;
        private String startTime;
        private String endTime;
        private boolean isFree;
        private int price;
        private int studentId;
        private boolean isStart;
        private boolean isEnd;
        private String roomName;
        private String whiteRoomUuid;
        private String whiteRoomToken;
        private int purchasedNum;
        private boolean isJoined;

        public int getId() { return id; }
        public String getTitle() { return title; }
        public String getStudentName() { return studentName; }
        public String getStartTime() { return startTime; }
        public String getEndTime() { return endTime; }
        public boolean isIsFree() { return isFree; }
        public int getPrice() { return price; }
        public int getStudentId() { return studentId; }
        public boolean isIsStart() { return isStart; }
        public boolean isIsEnd() { return isEnd; }
        public String getRoomName() { return roomName; }
        public String getWhiteRoomUuid() { return whiteRoomUuid; }
        public String getWhiteRoomToken() { return whiteRoomToken; }
        public int getPurchasedNum() { return purchasedNum; }
        public boolean isIsJoined() { return isJoined; }
    }
}
