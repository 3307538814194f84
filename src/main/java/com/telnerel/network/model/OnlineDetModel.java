/*
 * Binds DataRet's payload to one record rather than a page. The record holds a title, roomName and
 * password, a duration, start and end times as strings, an isFree flag with an int price, a
 * picture, an isPublic flag, introduce text, and a grade and subject each given both as a name and
 * as an int id.
 */
package com.telnerel.network.model;

public class OnlineDetModel extends DataRet<OnlineDetModel.DataBean> {
    public static class DataBean {
        private String title;
        private String roomName;
        private String password;
        private int duration;
        private String startTime;
        private String endTime;
        private boolean isFree;
        private int price;
        private String picture;
        private boolean isPublic;
        private String introduce;
        private String gradeName;
        private String subjectName;
        /**
         * These ids sit beside gradeName and subjectName, and nothing here checks that each id
         * matches its name, so both values of each pair are taken as the response gives them.
         */
        private int gradeId;
        private int subjectId;

        public String getTitle() { return title; }
        public String getRoomName() { return roomName; }
        public String getPassword() { return password; }
        public int getDuration() { return duration; }
        public String getStartTime() { return startTime; }
        public String getEndTime() { return endTime; }
        public boolean isIsFree() { return isFree; }
        public int getPrice() { return price; }
        public String getPicture() { return picture; }
        public boolean isIsPublic() { return isPublic; }
        public String getIntroduce() { return introduce; }
        public String getGradeName() { return gradeName; }
        public String getSubjectName() { return subjectName; }
        public int getGradeId() { return gradeId; }
        public int getSubjectId() { return subjectId; }
    }
}
