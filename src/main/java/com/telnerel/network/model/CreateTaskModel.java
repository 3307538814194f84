/*
 * A response shape where msg is an object rather than a string, carrying a taskUUID and a reason
 * beside the int code; it does not extend DataRet.
 */
package com.telnerel.network.model;

public class CreateTaskModel {
    private int code;
    private MsgBean msg;

    public int getCode() { return code; }
    public MsgBean getMsg() { return msg; }

    public static class MsgBean {
        private String taskUUID;
        private String reason;

        public String getTaskUUID() { return taskUUID; }
        public String getReason() { return reason; }
    }
}
