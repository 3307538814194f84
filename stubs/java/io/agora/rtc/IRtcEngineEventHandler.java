// Stand-in for the Agora RTC SDK's io.agora.rtc.IRtcEngineEventHandler (engine callbacks).
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onConnectionLost() {
    }

    public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
    }

    public void onWarning(int warn) {
    }

    public void onError(int err) {
    }

    public void onAudioRouteChanged(int routing) {
    }
}
