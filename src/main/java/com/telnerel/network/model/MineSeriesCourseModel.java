/*
 * Binds DataRet's payload to a page of entries, each with an id, picture, title, weixin_name,
 * create_time, sales, an is_share_deduct flag, a price and a deduct_price.
 */
package com.telnerel.network.model;

public class MineSeriesCourseModel extends DataRet<MineSeriesCourseModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
        /**
         * This is the base entry type for the FavSeriesModel and MineSeriesOrderModel entries,
         * which inherit every field and getter here, so renaming or retyping a field changes all
         * three models.
         */
        public static class ListBean {
            private int id;
            private String picture;
            private String title;
            private String weixin_name;
            private String create_time;
            private int sales;
            private boolean is_share_deduct;
            private int price;
            private int deduct_price;

            public int getId() { return id; }
            public String getPicture() { return picture; }
            public String getTitle() { return title; }
            public String getWeixin_name() { return weixin_name; }
            public String getCreate_time() { return create_time; }
            public int getSales() { return sales; }
            public boolean isIs_share_deduct() { return is_share_deduct; }
            public int getPrice() { return price; }
            public int getDeduct_price() { return deduct_price; }
        }
    }
}
