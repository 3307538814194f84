/*
 * Binds DataRet's payload to a top-level totalBursary plus a page of entries, each with an avatar,
 * a weixinName and a totalBursary of its own.
 */
package com.telnerel.network.model;

public class MineTeamModel extends DataRet<MineTeamModel.DataBean> {
    public static class DataBean {
        private double totalBursary;
        private PagesBean pages;

        public double getTotalBursary() { return totalBursary; }
        public PagesBean getPages() { return pages; }

        public static class PagesBean extends PageBean<PagesBean.ListBean> {
            public static class ListBean {
                private String avatar;
                private String weixinName;
                /**
                 * Has the same name as the outer totalBursary but holds a separate value for each
                 * entry; nothing here adds the entries up into the outer field.
                 */
                private double totalBursary;

                public String getAvatar() { return avatar; }
                public String getWeixinName() { return weixinName; }
                public double getTotalBursary() { return totalBursary; }
            }
        }
    }
}
