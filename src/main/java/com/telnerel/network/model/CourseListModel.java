/*
 * Binds DataRet's payload to an object that wraps a list of entries, each with an id and a name;
 * unlike the paged models it has no PageBean flags and no totalRow.
 */
package com.telnerel.network.model;

import java.util.List;

public class CourseListModel extends DataRet<CourseListModel.DataBean> {
    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private int id;
            private String name;

            public int getId() { return id; }
            public String getName() { return name; }
        }
    }
}
