// Stand-in for the Agora RTC SDK's io.agora.rtc.mediaio.TextureSource: a custom video source fed with GL textures.
package io.agora.rtc.mediaio;

import android.opengl.EGLContext;

public abstract class TextureSource {
    protected EGLContext sharedContext;
    protected int width;
    protected int height;
    protected IVideoFrameConsumer consumer;

    public TextureSource(EGLContext sharedContext, int width, int height) {
        this.sharedContext = sharedContext;
        this.width = width;
        this.height = height;
    }

    /**
     * Empty here, so no texture ever reaches the consumer, whereas the SDK's TextureSource passes
     * each frame on to it.
     */
    public void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs) {
    }

    protected abstract boolean onCapturerOpened();

    protected abstract void onCapturerClosed();

    protected abstract boolean onCapturerStarted();

    protected abstract void onCapturerStopped();

    public int getBufferType() {
        return MediaIO.BufferType.TEXTURE.intValue();
    }

    public boolean onInitialize(IVideoFrameConsumer consumer) {
        this.consumer = consumer;
        return onCapturerOpened();
    }

    public boolean onStart() {
        return onCapturerStarted();
    }

    public void onStop() {
        onCapturerStopped();
    }

    public void onDispose() {
        consumer = null;
        onCapturerClosed();
    }
}
