/*
 * Binds DataRet's payload to one result that holds an imgPath string and an int errorCount.
 */
package com.telnerel.network.model;

public class ArithmeticORC extends DataRet<ArithmeticORC.DataBean> {
    public static class DataBean {
        private String imgPath;
        private int errorCount;

        public String getImgPath() { return imgPath; }
        public int getErrorCount() { return errorCount; }
    }
}
