package com.telnerel.network.model;

public class SCRCountDownModel extends DataRet<SCRCountDownModel.DataBean> {
    public static class DataBean {
        private int countDown;
        private int type;

        public int getCountDown() { return countDown; }
        public int getType() { return type; }
    }
}
