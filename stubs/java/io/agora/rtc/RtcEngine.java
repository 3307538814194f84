// Stand-in for the Agora RTC SDK's io.agora.rtc.RtcEngine: an in-process engine without media; engines joined to one channel in this process see each other.
package io.agora.rtc;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    private static final Object LOCK = new Object();
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();

    private final IRtcEngineEventHandler handler;
    private int profile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int role = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean video, localVideo = true, videoMuted, externalSource, remoteVideoMuted;
    private VideoEncoderConfiguration encoderConfig = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360,
            VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, VideoEncoderConfiguration.STANDARD_BITRATE,
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
    private VideoCanvas localCanvas;
    private String channel;
    private int uid;
    private long joinedAt;
    private int state = Constants.CONNECTION_STATE_DISCONNECTED;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || appId == null || handler == null) {
            throw new IllegalArgumentException("context, appId and handler are required");
        }
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * Every engine callback is posted to the main thread here, while the Agora SDK calls its event
     * handler on its own worker thread.
     */
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private boolean visible() {
        return profile == Constants.CHANNEL_PROFILE_COMMUNICATION || role == Constants.CLIENT_ROLE_BROADCASTER;
    }

    private boolean sendsVideo() {
        return externalSource || (video && localVideo && !videoMuted);
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinedAt);
    }

    private void setState(final int newState, final int reason) {
        state = newState;
        post(() -> handler.onConnectionStateChanged(newState, reason));
    }

    private static void announce(final RtcEngine from, final RtcEngine to) {
        final int fromUid = from.uid;
        final int elapsed = to.elapsed();
        post(() -> to.handler.onUserJoined(fromUid, elapsed));
        // Fires on join or role change with the sender's configured dimensions, though no frame is
        // ever decoded here, whereas the SDK waits for the first decoded frame.
        if (from.sendsVideo() && !to.remoteVideoMuted) {
            final VideoEncoderConfiguration.VideoDimensions d = from.encoderConfig.dimensions;
            post(() -> to.handler.onFirstRemoteVideoDecoded(fromUid, d.width, d.height, elapsed));
        }
    }

    private static void drop(RtcEngine from, final RtcEngine to, final int reason) {
        final int fromUid = from.uid;
        post(() -> to.handler.onUserOffline(fromUid, reason));
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return -2;
        }
        synchronized (LOCK) {
            if (channel != null) {
                return -17;
            }
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
            joinedAt = SystemClock.elapsedRealtime();
            setState(Constants.CONNECTION_STATE_CONNECTING, 0);
            setState(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS);
            final int myUid = uid;
            post(() -> handler.onJoinChannelSuccess(channelName, myUid, 0));
            List<RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channelName, members);
            }
            for (RtcEngine peer : members) {
                if (peer.visible()) {
                    announce(peer, this);
                }
                if (visible()) {
                    announce(this, peer);
                }
            }
            members.add(this);
            return 0;
        }
    }

    public int leaveChannel() {
        synchronized (LOCK) {
            if (channel == null) {
                return 0;
            }
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
            if (visible()) {
                for (RtcEngine peer : members) {
                    drop(this, peer, Constants.USER_OFFLINE_QUIT);
                }
            }
            channel = null;
            setState(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL);
            return 0;
        }
    }

    public int getConnectionState() {
        synchronized (LOCK) {
            return state;
        }
    }

    public int setChannelProfile(int profile) {
        synchronized (LOCK) {
            if (channel != null) {
                return -1;
            }
            this.profile = profile;
            return 0;
        }
    }

    public int setClientRole(int role) {
        synchronized (LOCK) {
            boolean was = visible();
            this.role = role;
            if (channel != null && was != visible()) {
                for (RtcEngine peer : CHANNELS.get(channel)) {
                    if (peer == this) {
                        continue;
                    }
                    if (visible()) {
                        announce(this, peer);
                    } else {
                        drop(this, peer, Constants.USER_OFFLINE_BECOME_AUDIENCE);
                    }
                }
            }
            return 0;
        }
    }

    public int enableVideo() {
        video = true;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideo = enabled;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        videoMuted = muted;
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        remoteVideoMuted = muted;
        return 0;
    }

    /**
     * This and the next three audio methods are accepted and ignored because no audio exists here,
     * whereas the SDK applies them.
     */
    public int enableLocalAudio(boolean enabled) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    /**
     * Ignored here, as are parameters, mirror mode and web interop below, while the SDK applies
     * each.
     */
    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    public int setLocalVideoMirrorMode(int mode) {
        return 0;
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        return 0;
    }

    /**
     * Returns 0 once a local canvas is set but switches nothing, as there is no camera here.
     */
    public int switchCamera() {
        return localCanvas == null ? -1 : 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        encoderConfig = config;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    /**
     * Binds no view, so nothing is drawn for the remote uid.
     */
    public int setupRemoteVideo(VideoCanvas canvas) {
        return canvas == null ? -2 : 0;
    }

    /**
     * Only checks for a local canvas, and no camera opens or draws, unlike the SDK's preview.
     */
    public int startPreview() {
        return localCanvas == null ? -1 : 0;
    }

    public int stopPreview() {
        return 0;
    }

    public boolean isTextureEncodeSupported() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode) {
        externalSource = enable;
    }

    /**
     * The frame is dropped, and the result only says whether the push would be accepted.
     */
    public boolean pushExternalVideoFrame(AgoraVideoFrame frame) {
        return externalSource && channel != null && frame != null;
    }

    public int addPublishStreamUrl(final String url, boolean transcodingEnabled) {
        synchronized (LOCK) {
            if (url == null || !url.matches("rtmp://[^/\\s]+/\\S+") || channel == null || !visible()) {
                return -2;
            }
            // No media flows here: a well-formed push is reported as connecting, then running a moment later.
            post(() -> handler.onRtmpStreamingStateChanged(url, Constants.RTMP_STREAM_PUBLISH_STATE_CONNECTING, 0));
            new Handler(Looper.getMainLooper()).postDelayed(() -> handler.onRtmpStreamingStateChanged(url, Constants.RTMP_STREAM_PUBLISH_STATE_RUNNING, 0), 1000);
            return 0;
        }
    }

    public int removePublishStreamUrl(String url) {
        return url == null ? -2 : 0;
    }
}
