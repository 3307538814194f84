/*
 * Binds DataRet's payload to a single int status, which is read through getData().getStatus().
 */
package com.telnerel.network.model;

public class AuthStatusModel extends DataRet<AuthStatusModel.DataBean> {
    public static class DataBean {
        private int status;

        public int getStatus() { return status; }
    }
}
