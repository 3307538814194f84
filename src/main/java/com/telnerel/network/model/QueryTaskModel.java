package com.telnerel.network.model;

public class QueryTaskModel {
    private int code;
    private MsgBean msg;

    public int getCode() { return code; }
    public MsgBean getMsg() { return msg; }

    public static class MsgBean {
        private TaskBean task;

        public TaskBean getTask() { return task; }

        public static class TaskBean {
            private String convertStatus;
            private int convertedPercentage;
            private String reason;

            public String getConvertStatus() { return convertStatus; }
            public int getConvertedPercentage() { return convertedPercentage; }
            public String getReason() { return reason; }
        }
    }
}
