/*
 * Binds DataRet's payload to a page of entries that inherit every field of MineSeriesCourseModel's
 * entry and add two ints of their own, browse_num and original_price.
 */
package com.telnerel.network.model;

public class FavSeriesModel extends DataRet<FavSeriesModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
        public static class ListBean extends MineSeriesCourseModel.DataBean.ListBean {
            private int browse_num;
            private int original_price;

            public int getBrowse_num() { return browse_num; }
            public int getOriginal_price() { return original_price; }
        }
    }
}
