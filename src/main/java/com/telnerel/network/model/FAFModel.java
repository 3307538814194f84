/*
 * Binds DataRet's payload to a page of entries, each with a fansId, userId, int status, weixinName
 * and avatar; the paging fields come from PageBean.
 */
package com.telnerel.network.model;

public class FAFModel extends DataRet<FAFModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
        public static class ListBean {
            private int fansId;
            private int userId;
            private int status;
            private String weixinName;
            private String avatar;

            public int getFansId() { return fansId; }
            public int getUserId() { return userId; }
            public int getStatus() { return status; }
            /**
             * This is the entry's only setter, and it lets callers change status on an entry that
             * is already in the list.
             */
            public void setStatus(int status) { this.status = status; }
            public String getWeixinName() { return weixinName; }
            public String getAvatar() { return avatar; }
        }
    }
}
