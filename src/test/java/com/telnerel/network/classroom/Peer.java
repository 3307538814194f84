/*
 * Simulates another device in a room: it logs into RTM under its own id, can join the chat channel
 * and the RTC channel, and sends peer or channel messages as JSON built with Gson. Every incoming
 * message or RTC join and leave is turned into a short string and appended to got, which tests
 * search or count. Calls must come in order: construct, then channel before toChannel and rtc
 * before expecting RTC events; leave undoes both.
 */
package com.telnerel.network.classroom;

import com.google.gson.Gson;
import com.telnerel.network.live.model.ChannelMessageModel;
import com.telnerel.network.live.model.MessageModel;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

/** The other device in a room: its own RTM client, channel and RTC engine on the stand-ins; it records what reaches it. */
class Peer {
    /**
     * Records in arrival order, as "peer <type> from <sender>", "channel <type> <text>", "rtc
     * joined <uid>" or "rtc left <uid>"; tests match these exact formats.
     */
    final List<String> got = new ArrayList<>();
    final int id;
    private final RtmClient rtm;
    private RtmChannel channel;
    private RtcEngine engine;

    Peer(int id) {
        this.id = id;
        rtm = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "test", new RtmClientListener() {
            public void onConnectionStateChanged(int state, int reason) {
            }

            public void onMessageReceived(RtmMessage message, String peerId) {
                got.add("peer " + new Gson().fromJson(message.getText(), MessageModel.class).getType() + " from " + peerId);
            }

            public void onTokenExpired() {
            }
        });
        // Logs in under the numeric id as a string, which is the id other peers and the app
        // address messages to.
        rtm.login(null, String.valueOf(id), null);
    }

    /**
     * Creates and joins the named channel and returns this so a peer can be built and joined in
     * one expression; toChannel needs this call first since channel stays null until then.
     */
    Peer channel(String name) {
        channel = rtm.createChannel(name, new RtmChannelListener() {
            public void onMessageReceived(RtmMessage message, RtmChannelMember from) {
                // Channel messages are parsed as ChannelMessageModel and only type and text are
                // kept.
                ChannelMessageModel m = new Gson().fromJson(message.getText(), ChannelMessageModel.class);
                got.add("channel " + m.getType() + " " + m.getMsg());
            }

            public void onMemberJoined(RtmChannelMember member) {
            }

            public void onMemberLeft(RtmChannelMember member) {
            }
        });
        channel.join(null);
        return this;
    }

    /**
     * Joins the RTC channel as a broadcaster in live-broadcasting mode with video on, so other
     * users' joins and leaves reach got.
     */
    Peer rtc(String name, int uid) {
        engine = RtcEngine.create(RuntimeEnvironment.getApplication(), "test", new IRtcEngineEventHandler() {
            public void onUserJoined(int uid, int elapsed) {
                got.add("rtc joined " + uid);
            }

            public void onUserOffline(int uid, int reason) {
                got.add("rtc left " + uid);
            }
        });
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        engine.enableVideo();
        engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        engine.joinChannel(null, name, "", uid);
        return this;
    }

    void toPeer(int to, int type, String msg) {
        RtmMessage m = rtm.createMessage();
        // Peer messages carry this peer's id as sender, the target id and a display name built
        // from the id.
        m.setText(new Gson().toJson(new MessageModel(type, id, to, msg, "2024-01-01 10:00:00", "学生" + id, "")));
        rtm.sendMessageToPeer(String.valueOf(to), m, null);
    }

    void toChannel(int type, String msg) {
        RtmMessage m = rtm.createMessage();
        // The display name is built from the peer's id, which is how the room's chat labels this
        // peer's lines.
        m.setText(new Gson().toJson(new ChannelMessageModel(type, msg, "2024-01-01 10:00:00", "同学" + id, "", id)));
        channel.sendMessage(m, null);
    }

    void leave() {
        // The engine is null when rtc was never called, so only peers that joined RTC leave it;
        // RTM logout is done for all.
        if (engine != null) engine.leaveChannel();
        rtm.logout(null);
    }
}
