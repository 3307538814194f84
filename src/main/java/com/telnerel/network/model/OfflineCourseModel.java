/*
 * Binds DataRet's payload to a page of entries, each with an avatar, weixinName, contact,
 * subjectsName and gradesName, all as strings. Unlike MineOfflineCourse, which holds subjectIds
 * and gradeIds in a single record, these entries carry names, and the payload is a page.
 */
package com.telnerel.network.model;

public class OfflineCourseModel extends DataRet<OfflineCourseModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
        public static class ListBean {
            private String avatar;
            private String weixinName;
            private String contact;
            private String subjectsName;
            private String gradesName;

            public String getAvatar() { return avatar; }
            public String getWeixinName() { return weixinName; }
            public String getContact() { return contact; }
            public String getSubjectsName() { return subjectsName; }
            public String getGradesName() { return gradesName; }
        }
    }
}
