package com.telnerel.network.model;

import java.util.List;

public class SecretCourseModel {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private boolean firstPage;
        private boolean lastPage;
        private int totalRow;
        private List<ListBean> list;

        public boolean isFirstPage() { return firstPage; }
        public boolean isLastPage() { return lastPage; }
        public int getTotalRow() { return totalRow; }
        public List<ListBean> getList() { return list; }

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
