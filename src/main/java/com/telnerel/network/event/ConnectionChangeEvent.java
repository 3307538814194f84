/*
 * Immutable event carrying one int state; MyEngineEventHandler posts it on each connection change.
 */
package com.telnerel.network.event;

/**
 * RTC 连接状态变化，state 为 Constants.CONNECTION_STATE_*
 */
public class ConnectionChangeEvent {

    private int state;

    public ConnectionChangeEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
