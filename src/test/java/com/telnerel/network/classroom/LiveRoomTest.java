/*
 * Drives the live classroom screen as the teacher or as a student and checks what other devices
 * see, using Peer objects that record each RTC or RTM event reaching them. Each test opens the
 * room through the inherited open, and most wait on live so that the room can settle before peers
 * act. Assertions are made either on views of the activity or on the peers' got lists, waiting
 * with idleUntil for asynchronous deliveries. Gift counts are read back from the server to confirm
 * that only the sent gift was stored.
 */
package com.telnerel.network.classroom;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telnerel.framelibrary.image.entity.ImageEntity;
import com.telnerel.network.R;
import com.telnerel.network.activity.mine.scr.SCRLiveRoomActivity;
import com.telnerel.network.event.ConnectionLostEvent;
import com.telnerel.network.event.StreamRecoveringPublishedEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live room of a shared classroom: the teacher publishes, students watch and chat over RTM. */
public class LiveRoomTest extends RoomTest {

    /**
     * Opens the live room as the given user with one hour (3600000 ms) of countdown, then waits
     * for the room to settle so that channel messages can be sent and received.
     */
    private SCRLiveRoomActivity live(int me) throws Exception {
        SCRLiveRoomActivity a = open(SCRLiveRoomActivity.class, me, 1, 3600000);
        roomSettles();
        return a;
    }

    /**
     * Channel name the room's chat runs on, matching the name open gives the early peer, so
     * Peer.channel(chat()) lands in the same chat as the activity.
     */
    private String chat() {
        return "secret-room-scr_" + roomId;
    }

    @Test
    public void teacherJoinsAndPublishes() throws Exception {
        // Makes open create peer 1 before the activity starts, already joined to the RTC channel
        // and the chat, so it can see the teacher join.
        early = 1;
        SCRLiveRoomActivity a = live(TEACHER);
        Peer student = peers.get(0);
        idleUntil(() -> student.got.contains("rtc joined " + TEACHER));
        idleFor(1000);
        idleUntil(() -> student.got.contains("channel 1 加入房间"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_1).getVisibility());
        // Recovering and a lost connection both push the stream again, and the stand-in reports it running anew.
        EventBus.getDefault().post(new StreamRecoveringPublishedEvent());
        EventBus.getDefault().post(new ConnectionLostEvent());
        idleFor(1000);
        // Three announcements are expected: one from the first publish plus one for each of the
        // two posted events (1 + 1 + 1 = 3).
        idleUntil(() -> Collections.frequency(student.got, "channel 1 加入房间") == 3);
    }

    @Test
    public void studentWatchesAndFollowsTheTeachersVideo() throws Exception {
        SCRLiveRoomActivity a = live(1);
        Peer teacher = peer(TEACHER).channel(chat()), other = peer(2).channel(chat());
        // A type 7 message from a student must not enlarge the video; the assertion below shows
        // that only the teacher's identical message does.
        other.toChannel(7, "放大视频");
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.big_video_view_layout).getVisibility());
        teacher.toChannel(7, "放大视频");
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.big_video_view_layout).getVisibility());
        teacher.toChannel(11, "屏幕共享");
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.screen_share_layout).getVisibility());
        teacher.toChannel(12, "结束共享");
        // Ending the share and restoring the default video are sent together, so both layouts must
        // be hidden after a single idle.
        teacher.toChannel(8, "默认视频");
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.screen_share_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.big_video_view_layout).getVisibility());
    }

    @Test
    public void chatWithOnlineCount() throws Exception {
        SCRLiveRoomActivity a = live(1);
        Peer teacher = peer(TEACHER).channel(chat());
        // The count shows two only after the teacher peer joins the chat; it drops back to one
        // after teacher.leave() further down.
        idleUntil(() -> "2人".equals(((TextView) a.findViewById(R.id.room_num)).getText().toString()));
        EditText input = a.findViewById(R.id.et_input);
        input.setText("老师好");
        // Sending happens through the keyboard's send action, not a button, so the editor action
        // itself is triggered.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idleUntil(() -> teacher.got.contains("channel 3 老师好"));
        teacher.toChannel(3, "同学们好");
        RecyclerView msgs = a.findViewById(R.id.msg_recycler_view);
        // Waits for three adapter items; the assertion below checks the two chat lines among them.
        idleUntil(() -> msgs.getAdapter().getItemCount() == 3);
        // Measuring and laying out the list makes it bind view holders, without which texts would
        // find no row text.
        msgs.measure(0, 0);
        msgs.layout(0, 0, 1080, 2000);
        assertTrue(texts(msgs), texts(msgs).contains("王老师：老师好") && texts(msgs).contains("同学4：同学们好"));
        teacher.leave();
        idleUntil(() -> "1人".equals(((TextView) a.findViewById(R.id.room_num)).getText().toString()));
    }

    @Test
    public void giftsAreSentAndShown() throws Exception {
        SCRLiveRoomActivity a = live(1);
        Peer teacher = peer(TEACHER).channel(chat());
        a.findViewById(R.id.gift_btn_layout).performClick();
        a.findViewById(R.id.gift_xh).performClick();
        idleUntil(() -> teacher.got.contains("channel 6 鲜花"));
        teacher.toChannel(4, "点赞");
        RecyclerView msgs = a.findViewById(R.id.msg_recycler_view);
        idleUntil(() -> msgs.getAdapter().getItemCount() == 3);
        msgs.measure(0, 0);
        msgs.layout(0, 0, 1080, 2000);
        assertTrue(texts(msgs), texts(msgs).endsWith("王老师：\n同学4：\n"));
        // Only the teacher's record grows: one flower sent by student 1 gives flower 1, while the
        // teacher's type 4 message shown in the chat leaves student 1's record at zero.
        assertEquals("{\"fabulous\":0,\"claps\":0,\"flower\":1}", gifts(TEACHER));
        assertEquals("{\"fabulous\":0,\"claps\":0,\"flower\":0}", gifts(1));
    }

    /**
     * Reads a user's gift totals from the server's user detail as a JSON string, so the tests
     * compare field order and values together.
     */
    private String gifts(int userId) throws Exception {
        return call("userV2/getUserDet", "userId", userId).getAsJsonObject("data").getAsJsonObject("userGifts").toString();
    }

    @Test
    public void homeworkPhotoIsAnnounced() throws Exception {
        SCRLiveRoomActivity a = live(1);
        Peer teacher = peer(TEACHER).channel(chat());
        a.findViewById(R.id.sub_work_layout).performClick();
        // The click starts the image picker; its intent is taken here so a result can be handed
        // back as if the user had picked one file.
        Intent picker = shadowOf(a).getNextStartedActivity();
        ArrayList<ImageEntity> images = new ArrayList<>();
        images.add(new ImageEntity("作业.png", image().getPath(), 0));
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT", images));
        // The announcement is a type 13 channel message whose text carries the uploaded file's
        // path.
        await(() -> teacher.got.stream().anyMatch(m -> m.startsWith("channel 13 ") && m.contains("/upload/")));
    }

    @Test
    public void liveCountdownEndsTheClass() throws Exception {
        // Only 31000 ms of countdown are given, so the close warning and end of class come within
        // the test.
        SCRLiveRoomActivity a = open(SCRLiveRoomActivity.class, 1, 1, 31000);
        idleFor(1000);
        // One second after opening with 31000 ms left, the warning reads thirty seconds.
        assertEquals("房间将在30秒后关闭", toast());
        idleFor(31000);
        // Once the countdown runs out a dialog appears; confirming it must finish the activity.
        click(dialog(), "确定");
        idleFor(300);
        assertTrue(a.isFinishing());
    }
}
