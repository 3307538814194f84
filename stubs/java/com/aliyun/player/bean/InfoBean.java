// Stand-in for the Aliyun player SDK's com.aliyun.player.bean.InfoBean (a player info event).
package com.aliyun.player.bean;

public class InfoBean {
    private final int code;
    private final String extraMsg;

    public InfoBean(int code, String extraMsg) {
        this.code = code;
        this.extraMsg = extraMsg;
    }

    public int getCode() {
        return code;
    }

    public String getExtraMsg() {
        return extraMsg;
    }
}
