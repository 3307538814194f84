/*
 * Binds DataRet's payload to a page of entries, each with an int type and type_id, a type_text
 * label, the msg text and a create_time; the paging flags and totalRow come from PageBean.
 */
package com.telnerel.network.model;

public class MineMsgModel extends DataRet<MineMsgModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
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
