/*
 * Holds one chat message between two users, who are identified by int ids, together with the
 * sender's display name and avatar and two per-message flags. The constructor fixes type, sender,
 * receiver, text and time, and these have only getters after that. The sender's name and avatar
 * can be replaced later. The read and speak flags start false and change only through their
 * setters.
 */
package com.telnerel.network.live.model;

public class MessageModel {
    private int type;
    private int fromUser;
    private int toUser;
    private String msg;
    private String time;
    private String fromUserName;
    private String fromUserAvatar;
    private boolean read;
    private boolean speak;

    /**
     * Stores each argument as given with no checks, so a null string passes straight through to
     * its getter.
     */
    public MessageModel(int type, int fromUser, int toUser, String msg, String time, String fromUserName, String fromUserAvatar) {
        this.type = type;
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.msg = msg;
        this.time = time;
        this.fromUserName = fromUserName;
        this.fromUserAvatar = fromUserAvatar;
    }

    public int getType() { return type; }
    public int getFromUser() { return fromUser; }
    public int getToUser() { return toUser; }
    public String getMsg() { return msg; }
    public String getTime() { return time; }
    public String getFromUserName() { return fromUserName; }
    public void setFromUserName(String fromUserName) { this.fromUserName = fromUserName; }
    public String getFromUserAvatar() { return fromUserAvatar; }
    public void setFromUserAvatar(String fromUserAvatar) { this.fromUserAvatar = fromUserAvatar; }
    public boolean isRead() { return read; }
    public void setRead(boolean read) { this.read = read; }
    public boolean isSpeak() { return speak; }
    public void setSpeak(boolean speak) { this.speak = speak; }
}
