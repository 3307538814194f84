/*
 * Checks the screen with created and joined classroom tabs: paging, row status, dissolving or
 * leaving after confirmation, opening details, entering a class and creating a classroom. Each
 * test seeds rooms on the server, logs in as the teacher or as user 2, opens the activity and
 * reads the fragment's list with rows. Server totals confirm deletions, and started intents or
 * permission results confirm how entering a room goes.
 */
package com.telnerel.network.classroom;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.telnerel.network.R;
import com.telnerel.network.activity.mine.scr.MineJoinedFragment;
import com.telnerel.network.activity.mine.scr.SCRInteractRoomActivity;
import com.telnerel.network.activity.mine.scr.SCRLiveRoomActivity;
import com.telnerel.network.activity.mine.scr.SharedCRActivity;
import com.telnerel.network.activity.mine.scr.SharedCRDetActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared classrooms screen: the created and joined tabs. */
public class SharedCRTest extends ClassroomTest {

    private SharedCRActivity open() {
        return start(SharedCRActivity.class);
    }

    /**
     * The list inside the created tab's fragment.
     */
    private RecyclerView created(SharedCRActivity a) {
        return list(a, com.telnerel.network.activity.mine.scr.MineCreatedFragment.class);
    }

    /**
     * Waits until the list has rows, then lays it out very tall so every row is bound and its text
     * can be read.
     */
    private static String rows(RecyclerView r) throws Exception {
        idleUntil(() -> r.getAdapter().getItemCount() > 0);
        r.measure(0, 0);
        r.layout(0, 0, 1080, 20000);
        return texts(r);
    }

    private static void clickRow(RecyclerView r, int position, int id) {
        r.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    @Test
    public void createdListPagesByTenWithStatus() throws Exception {
        smsLogin(TEACHER);
        // Ten plain rooms plus one started room make eleven, one more than a page of ten.
        for (int i = 1; i <= 10; i++) room("教室" + i);
        start(room("开课的教室", 1), 1, 2, 1, 3);
        RecyclerView r = created(open());
        String shown = rows(r);
        assertTrue(shown, shown.contains("开课的教室\n开课中\n教室人数：1") && shown.contains("未开课"));
        // The oldest room is not on the first page; the next line waits until it shows up once the
        // second page is loaded.
        assertTrue(shown, shown.contains("解散") && !shown.contains("教室1\n"));
        idleUntil(() -> rows(r).contains("教室1\n"));
    }

    @Test
    public void dissolveAfterConfirmation() throws Exception {
        smsLogin(TEACHER);
        room("要解散的教室", 1);
        RecyclerView r = created(open());
        rows(r);
        clickRow(r, 0, R.id.item_mine_scr_del);
        click(dialog(), "确定");
        // Waits until the server lists no created rooms, then until the row is gone from the
        // screen.
        idleUntil(() -> call("scr/mineCreated", "userId", TEACHER, "page", 1, "pageSize", 10).getAsJsonObject("data").get("totalRow").getAsInt() == 0);
        idleUntil(() -> !rows(r).contains("要解散的教室"));
    }

    @Test
    public void rowOpensDetail() throws Exception {
        smsLogin(TEACHER);
        int id = room("详情教室");
        SharedCRActivity a = open();
        RecyclerView r = created(a);
        rows(r);
        clickRow(r, 0, R.id.item_mine_scr_layout);
        assertEquals(id, next(a, SharedCRDetActivity.class).getIntent().getIntExtra("roomId", 0));
    }

    @Test
    public void joinedListAndTabs() throws Exception {
        // Eleven rooms with user 2 as member, so the joined list also needs a second page.
        for (int i = 1; i <= 11; i++) room("加入的教室" + i, 2);
        smsLogin(2);
        SharedCRActivity a = open();
        ViewPager pager = a.findViewById(R.id.mine_scr_viewpager);
        // Clicking the second tab moves the pager to index 1.
        find(a.findViewById(R.id.mine_scr_indicator), "我加入的").performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        RecyclerView r = list(a, MineJoinedFragment.class);
        String shown = rows(r);
        assertTrue(shown, shown.contains("加入的教室11\n未开课\n教室人数：1") && shown.contains("退出") && !shown.contains("加入的教室1\n"));
        idleUntil(() -> rows(r).contains("加入的教室1\n"));
    }

    @Test
    public void leaveAfterConfirmation() throws Exception {
        room("要退出的教室", 2);
        smsLogin(2);
        SharedCRActivity a = open();
        RecyclerView r = list(a, MineJoinedFragment.class);
        rows(r);
        clickRow(r, 0, R.id.item_mine_scr_del);
        click(dialog(), "确定");
        // Leaving is confirmed on the server first, through the joined list's total, then on
        // screen.
        idleUntil(() -> call("scr/mineJoined", "userId", 2, "page", 1, "pageSize", 10).getAsJsonObject("data").get("totalRow").getAsInt() == 0);
        idleUntil(() -> !rows(r).contains("要退出的教室"));
    }

    @Test
    public void enterJoinedClassInSession() throws Exception {
        int id = room("直播中的教室", 2);
        // A type 1 class started for the room, so the joined row opens the live room.
        assertEquals(200, start(id, 1, 1, 1, 2));
        smsLogin(2);
        grant();
        SharedCRActivity a = open();
        RecyclerView r = list(a, MineJoinedFragment.class);
        rows(r);
        clickRow(r, 0, R.id.item_mine_scr_layout);
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent room = shadowOf(a).getNextStartedActivity();
        assertEquals(SCRLiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(2, room.getIntExtra("C_Role", 0));
        assertEquals("scr_" + id, room.getStringExtra("ecHANEL"));
        assertEquals(TEACHER, room.getIntExtra("ecTEACHER_ID", 0));
        // The countdown passed to the room must be above 3500000 ms, so most of the class time is
        // still left.
        assertTrue(room.getIntExtra("ecROOM_COUNT_DOWN", 0) > 3500000);
    }

    @Test
    public void joinedClassNotInSessionOrPermissionRefusedOpensNoRoom() throws Exception {
        int id = room("未开课的教室", 2);
        smsLogin(2);
        SharedCRActivity a = open();
        RecyclerView r = list(a, MineJoinedFragment.class);
        rows(r);
        clickRow(r, 0, R.id.item_mine_scr_layout);
        // A row whose room has no class running gives a toast and starts nothing.
        assertEquals("当前教室没有开设课程！", toast());
        start(id, 1, 2, 1, 3);
        SharedCRActivity b = open();
        RecyclerView r2 = list(b, MineJoinedFragment.class);
        rows(r2);
        clickRow(r2, 0, R.id.item_mine_scr_layout);
        // Starting a type 2 class makes the row ask for permissions, and the test waits for that
        // request.
        idleUntil(() -> shadowOf(b).getLastRequestedPermission() != null);
        // Clears any started intent so the assertion below sees only what the permission result
        // starts.
        shadowOf(b).getNextStartedActivity();
        // Request code 0x203 with all four results denied (-1 is PERMISSION_DENIED) must give a
        // toast and start no room.
        b.onRequestPermissionsResult(0x203, shadowOf(b).getLastRequestedPermission().requestedPermissions, new int[]{-1, -1, -1, -1});
        assertEquals("需要您允许一些权限才能开启课堂，请前往设置权限管理打开权限", toast());
        assertNull(shadowOf(b).getNextStartedActivity());
        grant();
        // With all four granted (0 is PERMISSION_GRANTED) the interactive room opens, as the class
        // has type 2.
        b.onRequestPermissionsResult(0x203, shadowOf(b).getLastRequestedPermission().requestedPermissions, new int[]{0, 0, 0, 0});
        assertEquals(SCRInteractRoomActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createFromTitleDialog() throws Exception {
        smsLogin(TEACHER);
        SharedCRActivity a = open();
        a.findViewById(R.id.rightClickLayout).performClick();
        android.app.Dialog d = dialog();
        d.findViewById(R.id.dialog_create_shared_cr_do).performClick();
        idleUntil(() -> "请输入教室名称".equals(toast()));
        // An empty title gives a toast and leaves the dialog open.
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.dialog_create_shared_cr_title)).setText("新建的教室");
        d.findViewById(R.id.dialog_create_shared_cr_do).performClick();
        idleUntil(() -> "创建成功！".equals(toast()));
        RecyclerView r = created(a);
        idleUntil(() -> rows(r).contains("新建的教室"));
    }
}
