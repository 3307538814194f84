package com.telnerel.network.model;

public class SeriesAllEvalModel extends DataRet<SeriesAllEvalModel.DataBean> {
    public static class DataBean extends PageBean<DataBean.ListBean> {
        public static class ListBean {
            private String weixinName;
            private String evaluateTime;
            private int evaluateScore;
            private String avatar;
            private String evaluate;

            public String getWeixinName() { return weixinName; }
            public String getEvaluateTime() { return evaluateTime; }
            public int getEvaluateScore() { return evaluateScore; }
            public String getAvatar() { return avatar; }
            public String getEvaluate() { return evaluate; }
        }
    }
}
