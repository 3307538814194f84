package com.telnerel.network.model;

import java.util.List;

public class OnlineCourseModel {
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
            private String roomName;
            private String title;
            private String whiteRoomUuid;
            private String whiteRoomToken;
            private int studentId;
            private boolean isOneself;
            private int purchasedNum;
            private String studentAvatar;
            private String picture;
            private String startTime;
            private String studentName;
            private boolean isFree;
            private int price;
            private boolean isStart;
            private boolean isJoined;

            public int getId() { return id; }
            public String getRoomName() { return roomName; }
            public String getTitle() { return title; }
            public String getWhiteRoomUuid() { return whiteRoomUuid; }
            public String getWhiteRoomToken() { return whiteRoomToken; }
            public int getStudentId() { return studentId; }
            public boolean isIsOneself() { return isOneself; }
            public int getPurchasedNum() { return purchasedNum; }
            public String getStudentAvatar() { return studentAvatar; }
            public String getPicture() { return picture; }
            public String getStartTime() { return startTime; }
            public String getStudentName() { return studentName; }
            public boolean isIsFree() { return isFree; }
            public int getPrice() { return price; }
            public boolean isIsStart() { return isStart; }
            public boolean isIsJoined() { return isJoined; }
        }
    }
}
