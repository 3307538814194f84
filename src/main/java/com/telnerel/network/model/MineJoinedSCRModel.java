/*
 * Binds DataRet's payload to a page of entries that inherit every field of MineCreateSCRModel's
 * entry and add teacher_id, white_room_uuid and white_room_token, all exposed only through
 * getters.
 */
package com.telnerel.network.model;

public class MineJoinedSCRModel extends DataRet<MineJoinedSCRModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
        public static class ListBean extends MineCreateSCRModel.DataBean.ListBean {
            private int teacher_id;
            private String white_room_uuid;
            private String white_room_token;

            public int getTeacher_id() { return teacher_id; }
            public String getWhite_room_uuid() { return white_room_uuid; }
            public String getWhite_room_token() { return white_room_token; }
        }
    }
}
