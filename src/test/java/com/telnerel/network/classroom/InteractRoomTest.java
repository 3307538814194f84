package com.telnerel.network.classroom;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telnerel.network.R;
import com.telnerel.network.activity.mine.scr.SCRInteractRoomActivity;

import com.telnerel.framelibrary.image.entity.ImageEntity;
import com.telnerel.network.activity.mine.scr.ShareService;
import com.telnerel.network.event.ConnectionChangeEvent;
import com.telnerel.network.live.GridVideoViewContainer;

import android.widget.RadioButton;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The interactive room of a shared classroom (C15-C22), with the other devices played by peers on the stand-ins. */
public class InteractRoomTest extends ClassroomTest {
    final List<Peer> peers = new ArrayList<>();
    final List<ActivityController<?>> rooms = new ArrayList<>();
    int roomId, slides;
    String channel;

    @After
    public void leave() {
        for (ActivityController<?> c : rooms) c.pause().stop().destroy();
        for (Peer p : peers) p.leave();
        idle();
    }

    Peer peer(int id) {
        Peer p = new Peer(id);
        peers.add(p);
        return p;
    }

    /** Starts an interactive class of the teacher with students 1 and 2, and opens its room as the given user. */
    <T extends Activity> T open(Class<T> type, int me, int classType, int millis) throws Exception {
        roomId = room("互动课堂", 1, 2);
        start(roomId, 1, classType, 2, classType == 1 ? 4 : 6);
        channel = "scr_" + roomId;
        login(me);
        JsonObject r = call("scr/roomDet", "roomId", roomId).getAsJsonObject("data").getAsJsonObject("room");
        if (slides > 0) ppt(r.get("whiteRoomUuid").getAsString(), r.get("whiteRoomToken").getAsString(), slides);
        Intent i = new Intent().putExtra("C_Role", me == TEACHER ? 1 : 2).putExtra("ecHANEL", channel).putExtra("ecHANEL_TITLE", "互动课堂")
                .putExtra("ecHANEL_ID", roomId).putExtra("ecTEACHER_ID", TEACHER).putExtra("ecUUID", r.get("whiteRoomUuid").getAsString())
                .putExtra("ecROOM_TOKEN", r.get("whiteRoomToken").getAsString()).putExtra("ecROOM_COUNT_DOWN", millis);
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup().visible();
        rooms.add(c);
        idleFor(100);
        return c.get();
    }

    static int tiles(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.grid_video_view_container)).getAdapter().getItemCount();
    }

    @Test
    public void c16VideoGridFollowsTheChannel() throws Exception {
        SCRInteractRoomActivity a = open(SCRInteractRoomActivity.class, TEACHER, 2, 3600000);
        assertEquals(1, tiles(a));
        Peer student = peer(1).rtc(channel, 1);
        idleUntil(() -> tiles(a) == 2);
        assertTrue(student.got.contains("rtc joined " + TEACHER));
        student.leave();
        idleUntil(() -> tiles(a) == 1);
        assertEquals("《互动课堂》", ((TextView) a.findViewById(R.id.secret_live_title)).getText().toString());
    }

    /** Waits for the room's own profile (needed to send channel messages) and RTM channel. */
    static void settle() throws Exception {
        long t = System.currentTimeMillis() + 400;
        idleUntil(() -> System.currentTimeMillis() > t);
    }

    static void tileButton(Activity a, int position, int id) {
        RecyclerView grid = a.findViewById(R.id.grid_video_view_container);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    static int tileOf(Activity a, int uid) {
        GridVideoViewContainer grid = a.findViewById(R.id.grid_video_view_container);
        for (int i = 0; i < tiles(a); i++) if (grid.getItem(i).mUid == uid) return i;
        throw new AssertionError("no tile of " + uid);
    }

    @Test
    public void c15ScreenShareJoinsTheChannelAsTeacherPlusMillion() throws Exception {
        SCRInteractRoomActivity a = open(SCRInteractRoomActivity.class, TEACHER, 2, 3600000);
        grant();
        Peer student = peer(1).rtc(channel, 1);
        a.findViewById(R.id.btn_share).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ShareService.class.getName(), start.getComponent().getClassName());
        ServiceController<ShareService> share = Robolectric.buildService(ShareService.class, start).create().startCommand(0, 1);
        idleUntil(() -> student.got.contains("rtc joined " + (TEACHER + 1000000)));
        assertEquals("已开启屏幕共享", toast());
        a.findViewById(R.id.btn_share).performClick();
        assertEquals(ShareService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        share.destroy();
        idleUntil(() -> student.got.contains("rtc left " + (TEACHER + 1000000)));
    }

    @Test
    public void c17SharedWhiteboardWithToolsAndPptPages() throws Exception {
        slides = 2;
        SCRInteractRoomActivity b = open(SCRInteractRoomActivity.class, TEACHER, 2, 3600000);
        TextView counts2 = b.findViewById(R.id.room_scene_counts), current2 = b.findViewById(R.id.room_scene_current);
        idleUntil(() -> "3".equals(counts2.getText().toString()));
        b.findViewById(R.id.next).performClick();
        idle();
        assertEquals("2", current2.getText().toString());
        b.findViewById(R.id.delete_ppt).performClick();
        idle();
        assertEquals("2", counts2.getText().toString());
        b.findViewById(R.id.iv_pencil_icon).performClick();
        idleFor(700);
        assertTrue(b.findViewById(R.id.ll_palette).getTranslationX() > 0);
        ((RadioButton) b.findViewById(R.id.rb_blue)).setChecked(true);
        b.findViewById(R.id.iv_text_icon).performClick();
        b.findViewById(R.id.iv_eraser_icon).performClick();
        b.findViewById(R.id.iv_clear_icon).performClick();
        b.findViewById(R.id.iv_picture_icon).performClick();
        Intent picker = shadowOf(b).getNextStartedActivity();
        ArrayList<ImageEntity> images = new ArrayList<>();
        images.add(new ImageEntity("图片.png", image().getPath(), 0));
        shadowOf(b).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT", images));
        idleUntil(() -> "开始上传图片！".equals(toast()));
        idleFor(2000);
        assertEquals("开始上传图片！", toast());
    }
}
