package com.telnerel.network.model;

public class SecretCourseModel extends DataRet<SecretCourseModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
        public static class ListBean {
            private int id;
            private boolean isStart;
            private boolean isEnd;
            private String roomName;
            private String title;
            private String whiteRoomUuid;
            private String whiteRoomToken;
            private int studentId;
            private int purchasedNum;
            private boolean isJoin;
            private String picture;
            private String password;
            private String startTime;
            private String endTime;
            private boolean isPublic;
            private boolean isFree;
            private int price;

            public int getId() { return id; }
            public boolean isIsStart() { return isStart; }
            public boolean isIsEnd() { return isEnd; }
            public String getRoomName() { return roomName; }
            public String getTitle() { return title; }
            public String getWhiteRoomUuid() { return whiteRoomUuid; }
            public String getWhiteRoomToken() { return whiteRoomToken; }
            public int getStudentId() { return studentId; }
            public int getPurchasedNum() { return purchasedNum; }
            public boolean isIsJoin() { return isJoin; }
            public void setIsJoin(boolean isJoin) { this.isJoin = isJoin; }
            public String getPicture() { return picture; }
            public String getPassword() { return password; }
            public String getStartTime() { return startTime; }
            public String getEndTime() { return endTime; }
            public boolean isIsPublic() { return isPublic; }
            public boolean isIsFree() { return isFree; }
            public int getPrice() { return price; }
        }
    }
}
