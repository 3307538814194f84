/*
 * Binds DataRet's payload to a page of entries, each with a room_id, title, user_num, create_time
 * and an int status. This entry type is also the base of MineJoinedSCRModel's entry, so any change
 * to its fields reaches both models.
 */
package com.telnerel.network.model;

public class MineCreateSCRModel extends DataRet<MineCreateSCRModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
        public static class ListBean {
            private int room_id;
            private String title;
            private int user_num;
            private String create_time;
            private int status;

            public int getRoom_id() { return room_id; }
            public String getTitle() { return title; }
            public int getUser_num() { return user_num; }
            public String getCreate_time() { return create_time; }
            public int getStatus() { return status; }
        }
    }
}
