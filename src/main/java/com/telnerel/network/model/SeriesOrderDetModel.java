package com.telnerel.network.model;

import java.util.List;

public class SeriesOrderDetModel extends DataRet<SeriesOrderDetModel.DataBean> {
    public static class DataBean {
        private String picture;
        private String title;
        private String weixin_name;
        private String subject_name;
        private String grade_name;
        private int class_num;
        private int actual_pay;
        private int status;
        private int series_course_id;
        private List<ListBean> list;

        public String getPicture() { return picture; }
        public String getTitle() { return title; }
        public String getWeixin_name() { return weixin_name; }
        public String getSubject_name() { return subject_name; }
        public String getGrade_name() { return grade_name; }
        public int getClass_num() { return class_num; }
        public int getActual_pay() { return actual_pay; }
        public int getStatus() { return status; }
        public int getSeries_course_id() { return series_course_id; }
        public List<ListBean> getList() { return list; }

        public static class ListBean extends SeriesDetModel.DataBean.ListsBean {
        }
    }
}
