/*
 * Plain mutable record with public, unsynchronized fields; RtcWorker writes the role and channel.
 */
package com.telnerel.network.live;

/**
 * 当前 RTC 会话的角色、用户和频道
 */
public class EngineConfig {

    public int mClientRole;
    public int mUid;
    public String mChannel;
}
