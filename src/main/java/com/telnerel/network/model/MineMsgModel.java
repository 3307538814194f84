package com.telnerel.network.model;

import java.util.List;

public class MineMsgModel {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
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
            private int type;
            private int type_id;
            private String type_text;
            private String msg;
            private String create_time;

            public int getType() { return type; }
            public int getType_id() { return type_id; }
            public String getType_text() { return type_text; }
            public String getMsg() { return msg; }
            public String getCreate_time() { return create_time; }
        }
    }
}
