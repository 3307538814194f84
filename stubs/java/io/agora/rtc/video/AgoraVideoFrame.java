// Stand-in for the Agora RTC SDK's io.agora.rtc.video.AgoraVideoFrame (an externally pushed frame).
package io.agora.rtc.video;

import android.opengl.EGLContext;

public class AgoraVideoFrame {
    public int format;
    public long timeStamp;
    public int stride;
    public int height;
    public int textureID;
    public boolean syncMode;
    public EGLContext eglContext14;
    public float[] transform;
}
