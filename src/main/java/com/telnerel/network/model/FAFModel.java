package com.telnerel.network.model;

import java.util.List;

public class FAFModel {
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
            private int fansId;
            private int userId;
            private int status;
            private String weixinName;
            private String avatar;

            public int getFansId() { return fansId; }
            public int getUserId() { return userId; }
            public int getStatus() { return status; }
            public void setStatus(int status) { this.status = status; }
            public String getWeixinName() { return weixinName; }
            public String getAvatar() { return avatar; }
        }
    }
}
