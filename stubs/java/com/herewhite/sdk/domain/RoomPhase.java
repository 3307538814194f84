// Stand-in for the Herewhite whiteboard SDK's com.herewhite.sdk.domain.RoomPhase.
package com.herewhite.sdk.domain;

public enum RoomPhase {
    connecting, connected, reconnecting, disconnecting, disconnected
}
