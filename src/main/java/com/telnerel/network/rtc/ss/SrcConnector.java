package com.telnerel.network.rtc.ss;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 帧的发送端，把格式和每一帧交给所有已连接的 SinkConnector
 */
public class SrcConnector<T> {

    private final List<SinkConnector<T>> mSinks = new CopyOnWriteArrayList<>();

    public void connect(SinkConnector<T> sink) {
        mSinks.add(sink);
    }

    public void onFormatChanged(Object format) {
        for (SinkConnector<T> sink : mSinks) {
            sink.onFormatChanged(format);
        }
    }

    public void onFrameAvailable(T frame) {
        for (SinkConnector<T> sink : mSinks) {
            sink.onFrameAvailable(frame);
        }
    }
}
