package com.telnerel.network.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.List;

public class RecommendCourseModel extends DataRet<RecommendCourseModel.DataBean> {
    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean implements MultiItemEntity {
            private int itemType;
            private int id;
            private String picture;
            private String title;
            private String studentName;
            private String startTime;
            private int purchasedNum;
            private boolean isFree;
            private int price;

            public int getItemType() { return itemType; }
            public void setItemType(int itemType) { this.itemType = itemType; }
            public int getId() { return id; }
            public String getPicture() { return picture; }
            public String getTitle() { return title; }
            public String getStudentName() { return studentName; }
            public String getStartTime() { return startTime; }
            public int getPurchasedNum() { return purchasedNum; }
            public boolean isIsFree() { return isFree; }
            public int getPrice() { return price; }
        }
    }
}
