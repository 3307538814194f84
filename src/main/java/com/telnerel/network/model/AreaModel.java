/*
 * Types a response whose payload is a list of entries, each with an int id and an extName, by
 * binding DataRet's type parameter to List<DataBean>.
 */
package com.telnerel.network.model;

import java.util.List;

public class AreaModel extends DataRet<List<AreaModel.DataBean>> {
    public static class DataBean {
        private int id;
        private String extName;

        public int getId() { return id; }
        public String getExtName() { return extName; }
    }
}
