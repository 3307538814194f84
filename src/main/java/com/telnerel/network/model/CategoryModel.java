/*
 * Types a response whose payload holds two lists, subjects and grades, where each entry has an id
 * and a name and grade entries also carry an int type. Subject entries are read-only, while grade
 * entries have a setter for every field.
 */
package com.telnerel.network.model;

import java.util.List;

public class CategoryModel extends DataRet<CategoryModel.DataBean> {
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

        /**
         * Unlike SubjectsBean, this class has a setter for every field, so a GradesBean can be
         * made with new and filled by hand; a fresh one has id 0, name null and type 0.
         */
        public static class GradesBean {
            private int id;
            private String name;
            private int type;

            public int getId() { return id; }
            public void setId(int id) { this.id = id; }
            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public int getType() { return type; }
            public void setType(int type) { this.type = type; }
        }
    }
}
