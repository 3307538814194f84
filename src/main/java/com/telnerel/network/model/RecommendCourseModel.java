package com.telnerel.network.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.List;

public class RecommendCourseModel extends DataRet<RecommendCourseModel.DataBean> {
    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean extends UserOnlineModel.DataBean.ListBean implements MultiItemEntity {
            private int itemType;

            public int getItemType() { return itemType; }
            public void setItemType(int itemType) { this.itemType = itemType; }
        }
    }
}
