// Stand-in for the Agora RTM SDK's io.agora.rtm.RtmChannel: members of one channel in this process get each other's messages.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

public class RtmChannel {
    private final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    private String memberId;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    private RtmChannelMember me() {
        return new RtmChannelMember(memberId, channelId);
    }

    public void join(ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            if (client.userId == null || memberId != null) {
                RtmClient.fail(callback, client.userId == null ? 102 : 1, client.userId == null ? "not logged in" : "already joined");
                return;
            }
            memberId = client.userId;
            List<RtmChannel> members = RtmClient.CHANNELS.get(channelId);
            if (members == null) {
                members = new ArrayList<>();
                RtmClient.CHANNELS.put(channelId, members);
            }
            final RtmChannelMember joined = me();
            for (final RtmChannel other : members) {
                RtmClient.post(() -> other.listener.onMemberJoined(joined));
            }
            members.add(this);
            RtmClient.succeed(callback, null);
        }
    }

    void leaveLocked() {
        if (memberId == null) {
            return;
        }
        List<RtmChannel> members = RtmClient.CHANNELS.get(channelId);
        members.remove(this);
        if (members.isEmpty()) {
            RtmClient.CHANNELS.remove(channelId);
        }
        final RtmChannelMember left = me();
        for (final RtmChannel other : members) {
            RtmClient.post(() -> other.listener.onMemberLeft(left));
        }
        memberId = null;
    }

    public void leave(ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            if (memberId == null) {
                RtmClient.fail(callback, 1, "not in channel");
                return;
            }
            leaveLocked();
            RtmClient.succeed(callback, null);
        }
    }

    public void release() {
        synchronized (RtmClient.LOCK) {
            leaveLocked();
        }
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            if (memberId == null) {
                RtmClient.fail(callback, 5, "not in channel");
                return;
            }
            final RtmChannelMember from = me();
            for (final RtmChannel other : RtmClient.CHANNELS.get(channelId)) {
                if (other != this) {
                    final RtmMessage copy = new RtmMessage();
                    copy.setText(message.getText());
                    RtmClient.post(() -> other.listener.onMessageReceived(copy, from));
                }
            }
            RtmClient.succeed(callback, null);
        }
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        synchronized (RtmClient.LOCK) {
            if (memberId == null) {
                RtmClient.fail(callback, 1, "not in channel");
                return;
            }
            List<RtmChannelMember> list = new ArrayList<>();
            for (RtmChannel member : RtmClient.CHANNELS.get(channelId)) {
                list.add(member.me());
            }
            RtmClient.succeed(callback, list);
        }
    }
}
