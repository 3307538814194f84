/*
 * Binds DataRet's payload to a page of entries that inherit every field of MineSeriesCourseModel's
 * entry and add a series_course_id and a status int of their own.
 */
package com.telnerel.network.model;

public class MineSeriesOrderModel extends DataRet<MineSeriesOrderModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
        public static class ListBean extends MineSeriesCourseModel.DataBean.ListBean {
            private int series_course_id;
            private int status;

            public int getSeries_course_id() { return series_course_id; }
            public int getStatus() { return status; }
        }
    }
}
