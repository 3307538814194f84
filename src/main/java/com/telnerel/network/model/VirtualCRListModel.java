package com.telnerel.network.model;

public class VirtualCRListModel extends DataRet<VirtualCRListModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
        public static class ListBean {
            private int id;
            private String title;
            private String whiteRoomUuid;
            private String whiteRoomToken;
            private String createTime;

            public int getId() { return id; }
            public String getTitle() { return title; }
            public String getWhiteRoomUuid() { return whiteRoomUuid; }
            public String getWhiteRoomToken() { return whiteRoomToken; }
            public String getCreateTime() { return createTime; }
        }
    }
}
