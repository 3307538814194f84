package com.telnerel.network.rtc.ss;

/**
 * 帧的接收端，接到 SrcConnector 上
 */
public abstract class SinkConnector<T> {

    public abstract void onFormatChanged(Object format);

    public abstract void onFrameAvailable(T frame);
}
