// Stand-in for the Agora RTM SDK's io.agora.rtm.RtmClient: an in-process message service; logged-in clients of this process reach each other.
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtmClient {
    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_CHANGE_REASON_LOGIN = 1;
    public static final int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
    public static final int CONNECTION_CHANGE_REASON_LOGOUT = 8;

    static final Object LOCK = new Object();
    static final Map<String, RtmClient> PEERS = new HashMap<>();
    static final Map<String, List<RtmChannel>> CHANNELS = new HashMap<>();

    private final RtmClientListener listener;
    private final List<RtmChannel> channels = new ArrayList<>();
    String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        if (context == null || appId == null || listener == null) {
            throw new IllegalArgumentException("context, appId and listener are required");
        }
        return new RtmClient(listener);
    }

    /**
     * Every RTM callback is posted to the main thread here, while the Agora RTM SDK calls
     * listeners and callbacks on its own thread.
     */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static <T> void succeed(final ResultCallback<T> callback, final T value) {
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    static void fail(final ResultCallback<?> callback, int code, String description) {
        if (callback != null) {
            final ErrorInfo info = new ErrorInfo(code, description);
            post(() -> callback.onFailure(info));
        }
    }

    private void changeState(final int state, final int reason) {
        post(() -> listener.onConnectionStateChanged(state, reason));
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (userId == null || userId.trim().isEmpty()) {
                fail(callback, 3, "invalid user id");
                return;
            }
            if (this.userId != null) {
                fail(callback, 8, "already logged in");
                return;
            }
            this.userId = userId;
            PEERS.put(userId, this);
            changeState(CONNECTION_STATE_CONNECTING, CONNECTION_CHANGE_REASON_LOGIN);
            changeState(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
            succeed(callback, null);
        }
    }

    public void logout(ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (userId == null) {
                fail(callback, 102, "not logged in");
                return;
            }
            for (RtmChannel channel : channels) {
                channel.leaveLocked();
            }
            channels.clear();
            if (PEERS.get(userId) == this) {
                PEERS.remove(userId);
            }
            userId = null;
            changeState(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGE_REASON_LOGOUT);
            succeed(callback, null);
        }
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        synchronized (LOCK) {
            if (userId == null || channelId == null || channelId.isEmpty() || listener == null) {
                return null;
            }
            RtmChannel channel = new RtmChannel(this, channelId, listener);
            channels.add(channel);
            return channel;
        }
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (userId == null) {
                fail(callback, 102, "not logged in");
                return;
            }
            final RtmClient peer = PEERS.get(peerId);
            if (peer == null) {
                fail(callback, 3, "peer unreachable");
                return;
            }
            final RtmMessage copy = new RtmMessage();
            copy.setText(message.getText());
            final String from = userId;
            post(() -> peer.listener.onMessageReceived(copy, from));
            succeed(callback, null);
        }
    }
}
