/*
 * Immutable event pairing an action type code with the user id it targets; both are set at
 * construction.
 */
package com.telnerel.network.event;

/**
 * 视频格子上的老师操作：1 结束发言，2 开启画笔，3 关闭画笔，4 放大自己的视频
 */
public class MessageEvent {

    private int type;
    private int userId;

    public MessageEvent(int type, int userId) {
        this.type = type;
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }
}
