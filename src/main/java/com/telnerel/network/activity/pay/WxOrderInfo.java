/*
 * Holder for a WeChat payment order. The nested DataBean carries the app id, partner id, prepay
 * id, nonce, timestamp, package and signature as strings, exposed through getters only.
 */
package com.telnerel.network.activity.pay;

public class WxOrderInfo {
    private DataBean data;

    /**
     * Returns null when no data object was set, so callers must check before reading.
     */
    public DataBean getData() { return data; }

    public static class DataBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String packagestr;
        private String sign;

        public String getAppid() { return appid; }
        public String getPartnerid() { return partnerid; }
        public String getPrepayid() { return prepayid; }
        public String getNoncestr() { return noncestr; }
        public String getTimestamp() { return timestamp; }
        public String getPackagestr() { return packagestr; }
        public String getSign() { return sign; }
    }
}
