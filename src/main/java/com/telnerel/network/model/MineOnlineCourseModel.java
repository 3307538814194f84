/*
 * Binds DataRet's payload to a page of entries, each with ids, a title and room_name, white room
 * fields, student fields, a price, and several status flags. The field names use snake case, and
 * the boolean getters take the form isIs_..., for example isIs_free for is_free. The paging fields
 * come from PageBean, and every getter returns its stored value unchanged.
 */
package com.telnerel.network.model;

public class MineOnlineCourseModel extends DataRet<MineOnlineCourseModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
        public static class ListBean {
            private int id;
            private String room_name;
            private String title;
            private String white_room_uuid;
            private String white_room_token;
            private int student_id;
            private boolean is_oneself;
            private int purchased_num;
            /**
             * is_join and is_joined are separate fields with separate getters, so callers must
             * pick the one they mean; both default to false.
             */
            private boolean is_join;
            private boolean is_joined;
            private int order_id;
            private String student_avatar;
            private String picture;
            private String student_name;
            private boolean is_free;
            /**
             * price is an int here, while OnlineCourseDetModel's CourseBean keeps its price as a
             * double.
             */
            private int price;
            private String start_time;
            private int status;
            /**
             * is_start and is_end are independent booleans, so both can be false at once when
             * neither was set.
             */
            private boolean is_start;
            private boolean is_end;

            public int getId() { return id; }
            public String getRoom_name() { return room_name; }
            public String getTitle() { return title; }
            public String getWhite_room_uuid() { return white_room_uuid; }
            public String getWhite_room_token() { return white_room_token; }
            public int getStudent_id() { return student_id; }
            public boolean isIs_oneself() { return is_oneself; }
            public int getPurchased_num() { return purchased_num; }
            public boolean isIs_join() { return is_join; }
            public boolean isIs_joined() { return is_joined; }
            public int getOrder_id() { return order_id; }
            public String getStudent_avatar() { return student_avatar; }
            public String getPicture() { return picture; }
            public String getStudent_name() { return student_name; }
            public boolean isIs_free() { return is_free; }
            public int getPrice() { return price; }
            public String getStart_time() { return start_time; }
            public int getStatus() { return status; }
            public boolean isIs_start() { return is_start; }
            public boolean isIs_end() { return is_end; }
        }
    }
}
