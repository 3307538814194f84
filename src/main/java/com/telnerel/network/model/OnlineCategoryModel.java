package com.telnerel.network.model;

import java.util.List;

public class OnlineCategoryModel {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private List<SubjectsBean> subjects;
        private List<GradesBean> grades;

        public List<SubjectsBean> getSubjects() { return subjects; }
        public List<GradesBean> getGrades() { return grades; }

        public static class SubjectsBean {
            private int id;
            private String name;

            public int getId() { return id; }
            public String getName() { return name; }
        }

        public static class GradesBean {
            private int id;
            private String name;

            public int getId() { return id; }
            public String getName() { return name; }
        }
    }
}
