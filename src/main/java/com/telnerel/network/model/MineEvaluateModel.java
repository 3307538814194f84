package com.telnerel.network.model;

import java.util.List;

public class MineEvaluateModel {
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
            private int id;
            private String stuAvatar;
            private String teaAvatar;
            private String weixin_name;
            private String add_time;
            private int count;
            private String evaluate;
            private String subjects;
            private String leader_name;

            public int getId() { return id; }
            public String getStuAvatar() { return stuAvatar; }
            public String getTeaAvatar() { return teaAvatar; }
            public String getWeixin_name() { return weixin_name; }
            public String getAdd_time() { return add_time; }
            public int getCount() { return count; }
            public String getEvaluate() { return evaluate; }
            public String getSubjects() { return subjects; }
            public String getLeader_name() { return leader_name; }
        }
    }
}
