/*
 * Binds DataRet's payload to a list of entries, each with an int type, a name and a String value;
 * the list is not paged.
 */
package com.telnerel.network.model;

import java.util.List;

public class GroupConfigModel extends DataRet<List<GroupConfigModel.DataBean>> {
    public static class DataBean {
        private int type;
        private String name;
        private String value;

        public int getType() { return type; }
        public String getName() { return name; }
        public String getValue() { return value; }
    }
}
