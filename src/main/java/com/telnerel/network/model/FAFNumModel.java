/*
 * Binds DataRet's payload to a single int count, fans, which is read through getData().getFans().
 */
package com.telnerel.network.model;

public class FAFNumModel extends DataRet<FAFNumModel.DataBean> {
    public static class DataBean {
        private int fans;

        public int getFans() { return fans; }
    }
}
