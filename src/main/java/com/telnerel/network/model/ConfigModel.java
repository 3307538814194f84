/*
 * Binds DataRet's payload to one entry that holds a single String value.
 */
package com.telnerel.network.model;

public class ConfigModel extends DataRet<ConfigModel.DataBean> {
    public static class DataBean {
        private String value;

        public String getValue() { return value; }
    }
}
