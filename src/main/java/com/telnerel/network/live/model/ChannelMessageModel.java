/*
 * Chat message record whose type, text, date string and sender name, avatar and id are fixed at
 * construction. Only some of them have getters.
 */
package com.telnerel.network.live.model;

public class ChannelMessageModel {
    private int type;
    private String msg;
    private String createdDate;
    private String fromUserName;
    private String fromUserAvatar;
    private int fromUserId;
    /**
     * Not a constructor argument; stays 0 until setMemberUserId is called.
     */
    private int memberUserId;

    public ChannelMessageModel(int type, String msg, String createdDate, String fromUserName, String fromUserAvatar, int fromUserId) {
        this.type = type;
        this.msg = msg;
        this.createdDate = createdDate;
        this.fromUserName = fromUserName;
        this.fromUserAvatar = fromUserAvatar;
        this.fromUserId = fromUserId;
    }

    public int getType() { return type; }
    public String getMsg() { return msg; }
    public String getFromUserName() { return fromUserName; }
    public int getMemberUserId() { return memberUserId; }
    public void setMemberUserId(int memberUserId) { this.memberUserId = memberUserId; }
}
