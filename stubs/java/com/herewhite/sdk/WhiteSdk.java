// Stand-in for the Herewhite whiteboard SDK's com.herewhite.sdk.WhiteSdk: joins rooms kept in memory in this process, with the scenes the backend replacement's task service put into them.
package com.herewhite.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.SDKError;
import com.herewhite.sdk.domain.Scene;

import java.util.List;

public class WhiteSdk {
    private final WhiteBroadView view;
    private final WhiteSdkConfiguration configuration;

    public WhiteSdk(WhiteBroadView view, Context context, WhiteSdkConfiguration configuration) {
        this.view = view;
        this.configuration = configuration;
    }

    /**
     * Any non-empty uuid and token are accepted without being checked anywhere, and the context is
     * ignored. The SDK's joinRoom has the service verify the token and fails the promise when the
     * token is bad.
     */
    public void joinRoom(final RoomParams params, final RoomCallbacks callbacks, final Promise<Room> promise) {
        new Thread(() -> {
            final List<Scene> stored = Room.storedScenes(params.getUuid());
            new Handler(Looper.getMainLooper()).post(() -> {
                if (params.getUuid() == null || params.getUuid().isEmpty() || params.getRoomToken() == null || params.getRoomToken().isEmpty()) {
                    promise.catchEx(new SDKError("room uuid and token are required"));
                } else {
                    Room room = new Room(params.getUuid(), view, configuration, callbacks);
                    room.addScenes(stored);
                    promise.then(room);
                }
            });
        }).start();
    }
}
