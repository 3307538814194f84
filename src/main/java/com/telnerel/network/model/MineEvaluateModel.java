/*
 * Binds DataRet's payload to a page of entries. Each entry has an id, a stuAvatar and a teaAvatar,
 * a weixin_name, an add_time, an int count, an evaluate text, subjects held as one string, and a
 * leader_name. The fields keep snake case as declared, so the getters carry the underscores too,
 * as in getWeixin_name and getAdd_time.
 */
package com.telnerel.network.model;

public class MineEvaluateModel extends DataRet<MineEvaluateModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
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
