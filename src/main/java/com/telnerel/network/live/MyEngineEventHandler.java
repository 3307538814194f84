/*
 * Bridges the RTC engine's single callback object to any number of listeners. RtcWorker passes
 * mRtcEventHandler to the engine. The four channel callbacks are fanned out to every registered
 * AGEventHandler. Connection and RTMP publishing changes go out on the default EventBus instead.
 */
package com.telnerel.network.live;

import com.telnerel.network.event.ConnectionChangeEvent;
import com.telnerel.network.event.ConnectionLostEvent;
import com.telnerel.network.event.StreamPublishedSuccessEvent;
import com.telnerel.network.event.StreamRecoveringPublishedEvent;
import com.telnerel.network.live.model.AGEventHandler;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 把 RTC 引擎回调转给已登记的 AGEventHandler，连接和推流状态以 EventBus 事件发出
 */
public class MyEngineEventHandler {

    /**
     * A concurrent set, so handlers can be added or removed while a callback iterates without
     * ConcurrentModificationException. Adding the same handler twice keeps one entry.
     */
    private final Set<AGEventHandler> mEventHandlers = Collections.newSetFromMap(new ConcurrentHashMap<AGEventHandler, Boolean>());

    public void addEventHandler(AGEventHandler handler) {
        mEventHandlers.add(handler);
    }

    public void removeEventHandler(AGEventHandler handler) {
        mEventHandlers.remove(handler);
    }

    /**
     * Package-private so RtcWorker can hand it to RtcEngine.create.
     */
    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            // With no handlers registered, the callback is simply dropped.
            for (AGEventHandler handler : mEventHandlers) {
                handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (AGEventHandler handler : mEventHandlers) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (AGEventHandler handler : mEventHandlers) {
                handler.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AGEventHandler handler : mEventHandlers) {
                handler.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // Only the state is forwarded; the reason code is discarded.
            EventBus.getDefault().post(new ConnectionChangeEvent(state));
        }

        @Override
        public void onConnectionLost() {
            EventBus.getDefault().post(new ConnectionLostEvent());
        }

        @Override
        public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
            // Only the running and recovering states post events; every other publishing state,
            // the url and errCode are ignored.
            if (state == Constants.RTMP_STREAM_PUBLISH_STATE_RUNNING) {
                EventBus.getDefault().post(new StreamPublishedSuccessEvent());
            } else if (state == Constants.RTMP_STREAM_PUBLISH_STATE_RECOVERING) {
                EventBus.getDefault().post(new StreamRecoveringPublishedEvent());
            }
        }
    };
}
