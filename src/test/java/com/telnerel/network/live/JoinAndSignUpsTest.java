/*
 * Tests two screens: the search for an encrypted room by room name and password, and the list of
 * live courses the user has signed up for. The find helper fills both fields and clicks search.
 * The server's answer comes back as an info dialog, and its join button leads to a fee prompt, a
 * refusal toast or the live room. roomOf reads the generated room name from the server, because
 * courses made by course() are known here only by id. Balances and the server's purchase counts
 * show whether a join or a cancellation charged or refunded coins.
 */
package com.telnerel.network.live;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.telnerel.network.R;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.mine.RechargeActivity;
import com.telnerel.network.activity.online.JoinSecretCourseActivity;
import com.telnerel.network.activity.online.MineOnlineCourseActivity;
import com.telnerel.network.activity.online.OnlineCourseDetActivity;
import com.telnerel.network.activity.online.SecretLiveRoomActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An encrypted room found by number and password, then joined; my signed-up courses. */
public class JoinAndSignUpsTest extends LiveTest {

    /**
     * Returns right after the click; the search result is asynchronous, so callers wait for the
     * dialog or toast themselves.
     */
    private JoinSecretCourseActivity find(String room, String password) {
        JoinSecretCourseActivity join = start(JoinSecretCourseActivity.class);
        ((EditText) join.findViewById(R.id.join_room_num)).setText(room);
        ((EditText) join.findViewById(R.id.join_password)).setText(password);
        join.findViewById(R.id.findSecretCourse).performClick();
        return join;
    }

    private String roomOf(int courseId) throws Exception {
        return api("online/getSecretCourse", "id", courseId).getAsJsonObject("data").get("roomName").getAsString();
    }

    @Test
    public void findsAPaidRoomAndJoinsItPayingOnce() throws Exception {
        // The price of 30 shows up in the info dialog and in the fee prompt; paying it from 100
        // leaves 70.
        int room = course(2, "私密英语", 0, false, "654321", 30);
        int me = smsLogin("13800000004");
        JoinSecretCourseActivity join = find(roomOf(room), "654321");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        View info = dialog("房间名：私密英语");
        assertTrue(texts(info), texts(info).contains("创建者：李老师") && texts(info).contains("课程价格：30学币"));
        info.findViewById(R.id.dialog_room_join).performClick();
        later();
        // Only after the fee is confirmed does the room activity start, with the student role, the
        // course id as channel id and the joined flag.
        answer("进入房间将收取30学币", "确定");
        idleUntil(() -> shadowOf(join).peekNextStartedActivity() != null);
        Intent room1 = started(join, SecretLiveRoomActivity.class);
        assertEquals(2, room1.getIntExtra("C_Role", 0));
        assertEquals(room, room1.getIntExtra("ecHANEL_ID", 0));
        assertTrue(room1.getBooleanExtra("ecROOM_IS_JOIN", false));
        assertEquals(70, balance(me), 0);
        // A second search and join for the same room goes straight in, with no fee prompt, and the
        // balance stays at 70, so a room is paid for once.
        JoinSecretCourseActivity again = find(roomOf(room), "654321");
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        dialog("课程价格：30学币").findViewById(R.id.dialog_room_join).performClick();
        later();
        assertEquals(room, started(again, SecretLiveRoomActivity.class).getIntExtra("ecHANEL_ID", 0));
        assertEquals(70, balance(me), 0);
    }

    @Test
    public void joinIsRefusedWithAWrongPasswordToTheCreatorAndBeforeTheStart() throws Exception {
        // Called while logged out, the static entry point opens the phone login screen instead of
        // the search.
        JoinSecretCourseActivity.show(app());
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Both rooms share one password; the second is created with a later start and no price, so
        // joining it is refused as not yet started.
        String live = roomOf(course(2, "私密英语", 0, false, "654321", 30)), later = roomOf(course(2, "晚上的课", 60, false, "654321", 0));
        smsLogin("13800000004");
        // A wrong password is refused with a toast before any info dialog.
        find(live, "111111");
        awaitToast("房间密码错误");
        JoinSecretCourseActivity early = find(later, "654321");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        dialog("房间名：晚上的课").findViewById(R.id.dialog_room_join).performClick();
        later();
        assertEquals("房间未开始！", toast());
        // Logged in as the account that created the rooms, the join is refused with a toast
        // telling the creator to enter from the list of rooms they created.
        smsLogin("13800000002");
        find(live, "654321");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        dialog("房间名：私密英语").findViewById(R.id.dialog_room_join).performClick();
        later();
        assertEquals("房间创建者，请由我的创建处进入！", toast());
        // The early screen never started a room either.
        assertNull(shadowOf(early).getNextStartedActivity());
    }

    @Test
    public void tooFewCoinsOffersARechargeAndLetsNobodyIn() throws Exception {
        int room = course(2, "私密英语", 0, false, "654321", 30);
        int poor = smsLogin("13900000009");
        JoinSecretCourseActivity join = find(roomOf(room), "654321");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        dialog("课程价格：30学币").findViewById(R.id.dialog_room_join).performClick();
        later();
        answer("进入房间将收取30学币", "确定");
        // The insufficient-coins dialog follows the fee prompt, so the wait checks for its text
        // rather than for any dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("学币不足"));
        answer("学币不足是否前往充值！", "确定");
        started(join, RechargeActivity.class);
        // Only the recharge screen was started. The room was not entered, no coins were taken, and
        // the course's purchase count stays 0.
        assertNull(shadowOf(join).getNextStartedActivity());
        assertEquals(0, balance(poor), 0);
        assertEquals(0, api("online/getSecretCourse", "id", room).getAsJsonObject("data").get("purchasedNum").getAsInt());
    }

    @Test
    public void listsMySignUpsWithTheirStatusAndEntersTheLiveOne() throws Exception {
        int me = smsLogin("13800000004");
        api("online/buyOnlineCourse", "userId", me, "courseId", 1, "isShare", false);
        api("online/buyOnlineCourse", "userId", me, "courseId", 2, "isShare", false);
        MineOnlineCourseActivity mine = start(MineOnlineCourseActivity.class);
        RecyclerView list = rows(mine.findViewById(R.id.moc_recycler_view), 2);
        // The two rows may come in either order, so the running course is found by the title of
        // course 1.
        int live = texts(row(list, 0)).contains("分数的加减法") ? 0 : 1;
        String liveRow = texts(row(list, live)), laterRow = texts(row(list, 1 - live));
        // The running free course offers entry but no cancel; the upcoming course offers cancel at
        // 20 coins but no entry.
        assertTrue(liveRow, liveRow.contains("开课中") && liveRow.contains("进入课堂") && liveRow.contains("免费") && !liveRow.contains("取消报名"));
        assertTrue(laterRow, laterRow.contains("未开始") && laterRow.contains("取消报名") && laterRow.contains("20学币") && !laterRow.contains("进入课堂"));
        row(list, live).findViewById(R.id.item_online_join).performClick();
        Intent room = started(mine, SecretLiveRoomActivity.class);
        assertEquals(1, room.getIntExtra("ecHANEL_ID", 0));
        // Entering from the list passes course 1's id and its room number.
        assertEquals("100001", room.getStringExtra("ecHANEL"));
        // Clicking the row itself opens the course's detail page.
        row(list, live).performClick();
        assertEquals(1, started(mine, OnlineCourseDetActivity.class).getIntExtra("id", 0));
        // The title bar's right action opens the encrypted-room search.
        mine.findViewById(R.id.textRight).performClick();
        started(mine, JoinSecretCourseActivity.class);
    }

    @Test
    public void cancelsASignUpBeforeTheStartWithARefund() throws Exception {
        int me = smsLogin("13800000004");
        api("online/buyOnlineCourse", "userId", me, "courseId", 2, "isShare", false);
        // Buying course 2 for 20 takes 100 down to 80; cancelling before the start refunds it,
        // back to 100.
        assertEquals(80, balance(me), 0);
        MineOnlineCourseActivity mine = start(MineOnlineCourseActivity.class);
        RecyclerView list = rows(mine.findViewById(R.id.moc_recycler_view), 1);
        row(list, 0).findViewById(R.id.item_online_cancel).performClick();
        awaitToast("取消成功");
        // The row stays in the list, marked cancelled, and no cancel action remains.
        idleUntil(() -> texts(rows(list, 1).getChildAt(0)).contains("已取消"));
        assertFalse(texts(list), texts(list).contains("取消报名"));
        assertEquals(100, balance(me), 0);
    }
}
