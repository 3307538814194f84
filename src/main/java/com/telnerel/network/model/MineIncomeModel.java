/*
 * Binds DataRet's payload to a top-level income double plus a page of entries, each holding a
 * type_text, an add_time, an int type and an income value of its own.
 */
package com.telnerel.network.model;

public class MineIncomeModel extends DataRet<MineIncomeModel.DataBean> {
    public static class DataBean {
        private double income;
        private DatasBean datas;

        public double getIncome() { return income; }
        public DatasBean getDatas() { return datas; }

        /**
         * Extends PageBean with ListBean as T, so getDatas().getList() returns the entries, and
         * the paging flags and totalRow sit beside them.
         */
        public static class DatasBean extends PageBean<DatasBean.ListBean> {
            public static class ListBean {
                private String type_text;
                private String add_time;
                private int type;
                private double income;

                public String getType_text() { return type_text; }
                public String getAdd_time() { return add_time; }
                public int getType() { return type; }
                public double getIncome() { return income; }
            }
        }
    }
}
