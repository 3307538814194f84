// Stand-in for the Herewhite whiteboard SDK's com.herewhite.sdk.RoomCallbacks.
package com.herewhite.sdk;

import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;

public interface RoomCallbacks {
    void onPhaseChanged(RoomPhase phase);

    void onDisconnectWithError(Exception e);

    void onKickedWithReason(String reason);

    void onRoomStateChanged(RoomState modifyState);

    void onBeingAbleToCommitChange(boolean isAbleToCommit);

    void onCatchErrorWhenAppendFrame(long userId, Exception error);
}
