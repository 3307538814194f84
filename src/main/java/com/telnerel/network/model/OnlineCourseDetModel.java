/*
 * Binds DataRet's payload to a detail record with three parts. The first is a CourseBean with
 * schedule, grade and subject, pricing and room fields. The second is a UserBean with an avatar,
 * weixinName, location and isOneself. The third is an is_follow flag. Camel-case booleans such as
 * isStart get getters named isIsStart, while the flag uses getIs_follow, and every value is
 * read-only through its getter.
 */
package com.telnerel.network.model;

public class OnlineCourseDetModel extends DataRet<OnlineCourseDetModel.DataBean> {
    public static class DataBean {
        private CourseBean course;
        private UserBean user;
        private boolean is_follow;

        public CourseBean getCourse() { return course; }
        public UserBean getUser() { return user; }
        /**
         * This getter is named with get rather than is, unlike the boolean getters in the nested
         * beans, so callers must use getIs_follow.
         */
        public boolean getIs_follow() { return is_follow; }

        public static class CourseBean {
            private int id;
            private String picture;
            private boolean isStart;
            private boolean isEnd;
            private int purchasedNum;
            private String title;
            /**
             * countDowner and duration are plain ints with no unit stated here, and startTime
             * stays a string that nothing in this class parses.
             */
            private int countDowner;
            private int studentId;
            private String startTime;
            private int duration;
            private String gradeName;
            private String gradeDetName;
            private String subjectName;
            private String introduce;
            private boolean isFree;
            private boolean isJoined;
            /**
             * price is a double here, unlike the int price in the OnlineCourseModel and
             * MineOnlineCourseModel entries, so assigning it to one of those needs an explicit
             * cast.
             */
            private double price;
            private String roomName;
            /**
             * whiteRoomUuid and whiteRoomToken are returned as stored, with no check that either
             * one is present.
             */
            private String whiteRoomUuid;
            private String whiteRoomToken;

            public int getId() { return id; }
            public String getPicture() { return picture; }
            public boolean isIsStart() { return isStart; }
            public boolean isIsEnd() { return isEnd; }
            public int getPurchasedNum() { return purchasedNum; }
            public String getTitle() { return title; }
            public int getCountDowner() { return countDowner; }
            public int getStudentId() { return studentId; }
            public String getStartTime() { return startTime; }
            public int getDuration() { return duration; }
            public String getGradeName() { return gradeName; }
            public String getGradeDetName() { return gradeDetName; }
            public String getSubjectName() { return subjectName; }
            public String getIntroduce() { return introduce; }
            public boolean isIsFree() { return isFree; }
            public boolean isIsJoined() { return isJoined; }
            public double getPrice() { return price; }
            public String getRoomName() { return roomName; }
            public String getWhiteRoomUuid() { return whiteRoomUuid; }
            public String getWhiteRoomToken() { return whiteRoomToken; }
        }

        /**
         * This is separate from OnlineTeacherDetModel's UserBean, which adds sex and introduce;
         * since both share a simple name, using both in one file needs the outer class name.
         */
        public static class UserBean {
            private String avatar;
            private String weixinName;
            private String location;
            private boolean isOneself;

            public String getAvatar() { return avatar; }
            public String getWeixinName() { return weixinName; }
            public String getLocation() { return location; }
            public boolean isIsOneself() { return isOneself; }
        }
    }
}
