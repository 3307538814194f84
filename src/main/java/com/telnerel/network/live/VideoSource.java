/*
 * Texture video source for Agora's media IO that passes each frame from the base TextureSource to
 * the consumer given in onInitialize. Frames go through only between onStart and onStop and while
 * a consumer is set; onDispose clears it. Each frame is sent with the constructor's width and
 * height, a fixed rotation of 90 and a wall-clock millisecond timestamp.
 */
package com.telnerel.network.live;

import android.content.Context;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.mediaio.TextureSource;

public class VideoSource extends TextureSource {
    VirtualDisplay display;

    boolean mHasStarted;

    IVideoFrameConsumer mConsumer;

    MediaProjection projection;

    /**
     * The constructor replaces these default sizes; the rotation stays 90 for every frame.
     */
    private int width = 1280;
    private int height = 720;
    private int rotation = 90;
    private Context mContext;

    public VideoSource(Context context, int width, int height) {
        super(null, width, height);
        this.mContext = context;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs) {
        // The base class handles the frame first; the consumer then gets the same texture id and
        // matrix, with the nanosecond timestamp replaced by System.currentTimeMillis().
        super.onTextureFrameAvailable(oesTextureId, transformMatrix, timestampNs);
        if (mHasStarted && mConsumer != null) {
            mConsumer.consumeTextureFrame(oesTextureId,
                    MediaIO.PixelFormat.TEXTURE_OES.intValue(),
                    width,
                    height,
                    rotation,
                    System.currentTimeMillis(),
                    transformMatrix);
        }
    }

    @Override
    protected boolean onCapturerOpened() {
        return false;
    }

    @Override
    protected void onCapturerClosed() {

    }

    @Override
    protected boolean onCapturerStarted() {
        return false;
    }

    @Override
    protected void onCapturerStopped() {

    }
    @Override
    public int getBufferType() {
        return MediaIO.BufferType.TEXTURE.intValue();
    }

    @Override
    public boolean onInitialize(IVideoFrameConsumer consumer) {
        this.mConsumer = consumer;
        return super.onInitialize(consumer);
    }

    @Override
    public boolean onStart() {
        // Always reports success; start and stop only toggle the flag that gates frame delivery.
        mHasStarted = true;
        return mHasStarted;
    }

    @Override
    public void onStop() {
        mHasStarted = false;
    }

    @Override
    public void onDispose() {
        mConsumer = null;
    }

}
