/*
 * Binds DataRet's payload to two separate doubles, enableBursary and bursary, which are read
 * through getData().
 */
package com.telnerel.network.model;

public class MineBursaryModel extends DataRet<MineBursaryModel.DataBean> {
    public static class DataBean {
        private double enableBursary;
        private double bursary;

        public double getEnableBursary() { return enableBursary; }
        public double getBursary() { return bursary; }
    }
}
