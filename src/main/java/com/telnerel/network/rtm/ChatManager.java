/*
 * Creates one RtmClient in init and fans its connection-state, message and token-expiry callbacks
 * out to the registered listeners. The listener list is guarded by the instance lock. Every
 * callback first takes a copy of the list under that lock and then calls the listeners outside it.
 * getRtmClient returns null until init has run.
 */
package com.telnerel.network.rtm;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

/**
 * 持有全局唯一的 RTM 客户端，并把客户端事件分发给已登记的监听者
 */
public class ChatManager {

    private static final String TAG = "ChatManager";

    private final Context mContext;
    private RtmClient mRtmClient;
    /**
     * An ArrayList allows duplicates, so a listener registered twice is called twice for every
     * event.
     */
    private final List<RtmClientListener> mListenerList = new ArrayList<>();

    public ChatManager(Context context) {
        mContext = context;
    }

    public void init() {
        try {
            // Any exception from client creation is logged and then rethrown as a RuntimeException
            // whose message holds the stack trace text. A creation error therefore ends init
            // abruptly rather than being swallowed.
            mRtmClient = RtmClient.createInstance(mContext, "YOUR_AGORA_APP_ID", new RtmClientListener() {
                @Override
                public void onConnectionStateChanged(int state, int reason) {
                    for (RtmClientListener listener : listeners()) {
                        listener.onConnectionStateChanged(state, reason);
                    }
                }

                @Override
                public void onMessageReceived(RtmMessage rtmMessage, String peerId) {
                    for (RtmClientListener listener : listeners()) {
                        listener.onMessageReceived(rtmMessage, peerId);
                    }
                }

                @Override
                public void onTokenExpired() {
                    for (RtmClientListener listener : listeners()) {
                        listener.onTokenExpired();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtm sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * The copy is taken under the lock. A listener that registers or unregisters during dispatch
     * changes the set for the next event, not the loop already running, so no
     * ConcurrentModificationException occurs.
     */
    private synchronized List<RtmClientListener> listeners() {
        return new ArrayList<>(mListenerList);
    }

    public RtmClient getRtmClient() {
        return mRtmClient;
    }

    public synchronized void registerListener(RtmClientListener listener) {
        mListenerList.add(listener);
    }

    /**
     * ArrayList.remove drops only the first matching entry, and does nothing if the listener was
     * never added.
     */
    public synchronized void unregisterListener(RtmClientListener listener) {
        mListenerList.remove(listener);
    }
}
