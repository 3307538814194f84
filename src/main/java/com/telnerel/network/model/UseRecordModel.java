package com.telnerel.network.model;

import java.util.List;

public class UseRecordModel {
    private int code;
    private DataBean data;

    public int getCode() { return code; }
    public DataBean getData() { return data; }

    public static class DataBean {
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
            private int learn_currency;

            public String getType_text() { return type_text; }
            public String getAdd_time() { return add_time; }
            public int getType() { return type; }
            public int getLearn_currency() { return learn_currency; }
        }
    }
}
