package com.telnerel.network.model;

import java.util.List;

public class MineIncomeModel {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private double income;
        private DatasBean datas;

        public double getIncome() { return income; }
        public DatasBean getDatas() { return datas; }

        public static class DatasBean {
            private boolean firstPage;
            private boolean lastPage;
            private int totalRow;
            private List<ListBean> list;

            public boolean isFirstPage() { return firstPage; }
            public boolean isLastPage() { return lastPage; }
            public int getTotalRow() { return totalRow; }
            public List<ListBean> getList() { return list; }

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
