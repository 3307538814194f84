package com.telnerel.network.model;

public class UseRecordModel extends DataRet<UseRecordModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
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
