package com.telnerel.network.model;

public class MineOfflineCourse {
    private int code;
    private DataBean data;

    public int getCode() { return code; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private int id;
        private String subjectIds;
        private String gradeIds;
        private String contact;

        public int getId() { return id; }
        public String getSubjectIds() { return subjectIds; }
        public String getGradeIds() { return gradeIds; }
        public String getContact() { return contact; }
    }
}
