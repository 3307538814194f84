/*
 * Binds DataRet's payload to a page of records, each with a resultImg and an errorCount;
 * getData().getList() returns the records directly.
 */
package com.telnerel.network.model;

public class CheckRecord extends DataRet<CheckRecord.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
        public static class ListBean {
            private String resultImg;
            private int errorCount;

            public String getResultImg() { return resultImg; }
            public int getErrorCount() { return errorCount; }
        }
    }
}
