package com.telnerel.network.model;

import java.util.List;

public class MineJoinedSCRModel {
    private int code;
    private DataBean data;

    public int getCode() { return code; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private boolean firstPage;
        private boolean lastPage;
        private int totalRow;
        private List<ListBean> list;

        public boolean isFirstPage() { return firstPage; }
        public boolean isLastPage() { return lastPage; }
        public int getTotalRow() { return totalRow; }
        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private int room_id;
            private String title;
            private int user_num;
            private String create_time;
            private int status;
            private int teacher_id;
            private String white_room_uuid;
            private String white_room_token;

            public int getRoom_id() { return room_id; }
            public String getTitle() { return title; }
            public int getUser_num() { return user_num; }
            public String getCreate_time() { return create_time; }
            public int getStatus() { return status; }
            public int getTeacher_id() { return teacher_id; }
            public String getWhite_room_uuid() { return white_room_uuid; }
            public String getWhite_room_token() { return white_room_token; }
        }
    }
}
