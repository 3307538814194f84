/*
 * Binds DataRet's payload to one record rather than a page, with an int id, subjectIds and
 * gradeIds each held as a single string, and a contact.
 */
package com.telnerel.network.model;

public class MineOfflineCourse extends DataRet<MineOfflineCourse.DataBean> {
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
