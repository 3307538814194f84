// Stand-in for the Agora RTC SDK's io.agora.rtc.mediaio.IVideoFrameConsumer (receives frames from a custom source).
package io.agora.rtc.mediaio;

public interface IVideoFrameConsumer {
    void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix);
}
