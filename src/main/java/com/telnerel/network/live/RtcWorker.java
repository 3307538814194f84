/*
 * Owns one RTC engine, created with the event bridge's callback object, set to the live-broadcast
 * profile with video on. Channel join and leave, role and encoder setup, and local preview all go
 * through it. It records the role and current channel in its EngineConfig.
 */
package com.telnerel.network.live;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * 应用内唯一的 RTC 引擎及其频道操作
 */
public class RtcWorker {

    private final RtcEngine mRtcEngine;
    private final EngineConfig mEngineConfig = new EngineConfig();
    private final MyEngineEventHandler mEngineEventHandler = new MyEngineEventHandler();

    public RtcWorker(Context context) {
        try {
            // Any creation failure is rethrown unchecked with its stack trace, so construction
            // never completes with a null engine.
            mRtcEngine = RtcEngine.create(context, "YOUR_AGORA_APP_ID", mEngineEventHandler.mRtcEventHandler);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
        mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        mRtcEngine.enableVideo();
    }

    public final void joinChannel(String channel, int uid) {
        // No token is passed. The channel is recorded as soon as the join call returns, not on the
        // join-success callback.
        mRtcEngine.joinChannel(null, channel, "OpenLive", uid);
        mEngineConfig.mChannel = channel;
    }

    public final void leaveChannel(String channel) {
        mRtcEngine.leaveChannel();
        // A null mChannel marks that no channel is active.
        mEngineConfig.mChannel = null;
    }

    public final void configEngine(int cRole, VideoEncoderConfiguration.VideoDimensions dimension) {
        mEngineConfig.mClientRole = cRole;
        // Frame rate is fixed at 15 fps with adaptive orientation, and only the dimensions vary
        // per call. The role is applied after the encoder setup.
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(dimension,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
        mRtcEngine.setClientRole(cRole);
    }

    public final void preview(boolean start, SurfaceView view, int uid) {
        if (start) {
            // Hidden render mode fills the view and crops whatever overflows. Stopping the preview
            // leaves this canvas in place.
            mRtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            mRtcEngine.startPreview();
        } else {
            mRtcEngine.stopPreview();
        }
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }
}
