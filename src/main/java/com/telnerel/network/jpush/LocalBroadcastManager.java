/*
 * In-process broadcast hub, with one instance per process. Receivers register with an
 * IntentFilter. sendBroadcast matches the Intent against every filter and queues delivery to the
 * matches on the main looper. Registration, removal and matching share the instance lock; delivery
 * runs later.
 */
package com.telnerel.network.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进程内广播：只发给本应用里注册的接收者，在主线程投递
 */
public class LocalBroadcastManager {

    private static LocalBroadcastManager sInstance;

    private final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by receiver, so registering the same receiver again replaces its filter.
     */
    private final Map<BroadcastReceiver, IntentFilter> mReceivers = new HashMap<>();

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application Context rather than the caller's, so an Activity passed here
            // is not retained.
            sInstance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mReceivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        mReceivers.remove(receiver);
    }

    public synchronized boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<>();
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : mReceivers.entrySet()) {
            // IntentFilter.match returns a negative code on a mismatch. With resolve set to false,
            // only the Intent's own type is used.
            if (entry.getValue().match(mAppContext.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                targets.add(entry.getKey());
            }
        }
        // Returns false with nothing queued when no filter matches.
        if (targets.isEmpty()) {
            return false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    synchronized (LocalBroadcastManager.this) {
                        // A receiver unregistered between send and delivery is skipped. The lock
                        // is released before onReceive, so a receiver can call back into this
                        // manager.
                        if (!mReceivers.containsKey(receiver)) {
                            continue;
                        }
                    }
                    receiver.onReceive(mAppContext, intent);
                }
            }
        });
        return true;
    }
}
