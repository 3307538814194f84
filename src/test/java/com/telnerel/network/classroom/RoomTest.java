/*
 * Gives room tests a shared way to create a class on the server, start it, log in and open a room
 * activity with the intent extras the room screens read. Every opened activity and created peer is
 * tracked, and after each test the activities are torn down before the peers leave. Subclasses set
 * slides or early before calling open to add courseware or a peer that is already in the room.
 * Static helpers read and click the video tile grid after laying it out.
 */
package com.telnerel.network.classroom;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telnerel.network.R;

import com.telnerel.network.live.GridVideoViewContainer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Rooms of a shared classroom, with the other devices played by peers on the stand-ins. */
abstract class RoomTest extends ClassroomTest {
    final List<Peer> peers = new ArrayList<>();
    final List<ActivityController<?>> rooms = new ArrayList<>();
    /**
     * Set by open (roomId) or by a test before open: slides above zero loads that many courseware
     * slides, early above zero makes a peer of that id join before the room opens.
     */
    int roomId, slides, early;
    String channel;

    @After
    public void leave() {
        // Activities go through pause, stop and destroy before peers leave, and a final idle lets
        // the resulting callbacks run.
        for (ActivityController<?> c : rooms) c.pause().stop().destroy();
        for (Peer p : peers) p.leave();
        idle();
    }

    Peer peer(int id) {
        Peer p = new Peer(id);
        peers.add(p);
        return p;
    }

    /** Starts a class of the type for the teacher with students 1 and 2, and opens its room as the given user. */
    <T extends Activity> T open(Class<T> type, int me, int classType, int millis) throws Exception {
        roomId = room("互动课堂", 1, 2);
        // The last argument depends on the class type: type 1 passes 4, any other type passes 6.
        start(roomId, 1, classType, 2, classType == 1 ? 4 : 6);
        channel = "scr_" + roomId;
        // The early peer joins both the RTC channel and the chat channel named "secret-room-" plus
        // the channel, before the activity exists.
        if (early > 0) peer(early).rtc(channel, early).channel("secret-room-" + channel);
        smsLogin(me);
        JsonObject r = call("scr/roomDet", "roomId", roomId).getAsJsonObject("data").getAsJsonObject("room");
        if (slides > 0) ppt(r.get("whiteRoomUuid").getAsString(), r.get("whiteRoomToken").getAsString(), slides);
        // Role 1 marks the teacher and 2 a student; the whiteboard uuid and token come from the
        // room detail fetched just above.
        Intent i = new Intent().putExtra("C_Role", me == TEACHER ? 1 : 2).putExtra("ecHANEL", channel).putExtra("ecHANEL_TITLE", "互动课堂")
                .putExtra("ecHANEL_ID", roomId).putExtra("ecTEACHER_ID", TEACHER).putExtra("ecUUID", r.get("whiteRoomUuid").getAsString())
                .putExtra("ecROOM_TOKEN", r.get("whiteRoomToken").getAsString()).putExtra("ecROOM_COUNT_DOWN", millis);
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup().visible();
        rooms.add(c);
        // A short idle after setup and visible lets the activity's first callbacks run before the
        // test touches it.
        idleFor(100);
        return c.get();
    }

    static int tiles(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.grid_video_view_container)).getAdapter().getItemCount();
    }

    /** Waits for the room's own profile (needed to send channel messages) and RTM channel. */
    static void roomSettles() throws Exception {
        long t = System.currentTimeMillis() + 400;
        idleUntil(() -> System.currentTimeMillis() > t);
    }

    static void tileButton(Activity a, int position, int id) {
        RecyclerView grid = a.findViewById(R.id.grid_video_view_container);
        grid.measure(0, 0);
        // A tall layout makes the grid bind holders for all tiles so
        // findViewHolderForAdapterPosition does not return null.
        grid.layout(0, 0, 1080, 4000);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    static int tileOf(Activity a, int uid) {
        GridVideoViewContainer grid = a.findViewById(R.id.grid_video_view_container);
        // Scans the tiles in order and returns the first whose uid matches; with no match the test
        // fails with an AssertionError naming the uid.
        for (int i = 0; i < tiles(a); i++) if (grid.getItem(i).mUid == uid) return i;
        throw new AssertionError("no tile of " + uid);
    }
}
