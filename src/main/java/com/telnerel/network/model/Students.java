package com.telnerel.network.model;

public class Students extends DataRet<Students.DataBean> {
    public static class DataBean {
        private int id;
        private String weixinName;
        private String mobile;
        private String avatar;
        private int sex;
        private String location;
        private String introduce;
        private int studentType;
        private String typeName;
        private boolean isOneself;

        public int getId() { return id; }
        public String getWeixinName() { return weixinName; }
        public String getMobile() { return mobile; }
        public String getAvatar() { return avatar; }
        public int getSex() { return sex; }
        public String getLocation() { return location; }
        public String getIntroduce() { return introduce; }
        public int getStudentType() { return studentType; }
        public String getTypeName() { return typeName; }
        public boolean isIsOneself() { return isOneself; }
    }
}
