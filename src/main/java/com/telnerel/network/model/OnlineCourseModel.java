/*
 * Binds DataRet's payload to a page of entries, each carrying an id, roomName, title,
 * whiteRoomUuid and whiteRoomToken, student details, a price, and the isStart and isJoined flags.
 * These fields use camel case, unlike the snake-case fields of MineOnlineCourseModel, so the two
 * entry types are not interchangeable even where their field names differ only in case style.
 */
package com.telnerel.network.model;

public class OnlineCourseModel extends DataRet<OnlineCourseModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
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
            /**
             * price is an int, as in MineOnlineCourseModel, whereas OnlineCourseDetModel holds
             * price as a double.
             */
            private int price;
            /**
             * Only isStart and isJoined are present here; there is no isEnd or is_join field,
             * unlike in the MineOnlineCourseModel entries.
             */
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
