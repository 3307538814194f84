/*
 * Checks the classroom detail screen as the teacher: what it shows, removing a student, opening
 * courseware, sharing, and starting a class for coins. Each test builds a room on the server,
 * opens the screen through open, and drives dialogs found with dialog and pick. Results are
 * confirmed both on the screen and through server calls such as the wallet balance and room
 * detail. Coin amounts follow from the price tip of 3 coins per person per hour.
 */
package com.telnerel.network.classroom;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telnerel.network.R;
import com.telnerel.network.activity.mine.RechargeActivity;
import com.telnerel.network.activity.mine.mineCourse.WhiteRoomActivity;
import com.telnerel.network.activity.mine.scr.SCRInteractRoomActivity;
import com.telnerel.network.activity.mine.scr.SCRLiveRoomActivity;
import com.telnerel.network.activity.mine.scr.SharedCRDetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A created classroom's detail page. */
public class SharedCRDetTest extends ClassroomTest {

    /**
     * Logs in as the teacher, opens the detail for the room id, and waits until the member count
     * shows and at least 300 ms have passed so the prices can load.
     */
    private SharedCRDetActivity open(int roomId) throws Exception {
        smsLogin(TEACHER);
        SharedCRDetActivity a = Robolectric.buildActivity(SharedCRDetActivity.class,
                new Intent().putExtra("roomId", roomId)).setup().get();
        long prices = System.currentTimeMillis() + 300;
        idleUntil(() -> text(a, R.id.scr_det_user_num).length() > 0 && System.currentTimeMillis() > prices);
        return a;
    }

    private double balance() throws Exception {
        // Reads the teacher's wallet balance from the server as a double.
        return call("user/mineWallet", "userId", TEACHER).getAsJsonObject("data").getAsJsonObject("fr").get("balance").getAsDouble();
    }

    /** Opens the start dialog and picks hours and type; returns the dialog. */
    private Dialog choose(SharedCRDetActivity a, String hours, String type) throws Exception {
        a.findViewById(R.id.scr_det_start).performClick();
        Dialog d = dialog();
        // A null hours or type skips that picker, so tests can leave a choice unmade.
        if (hours != null) {
            d.findViewById(R.id.dialog_start_shared_cr_time_lay).performClick();
            pick(hours);
        }
        if (type != null) {
            d.findViewById(R.id.dialog_start_shared_cr_type_lay).performClick();
            pick(type);
        }
        return d;
    }

    @Test
    public void detailShowsTitleCountAndStudents() throws Exception {
        SharedCRDetActivity a = open(room("物理小组", 1, 2));
        assertEquals("物理小组", text(a, R.id.textTitle));
        assertEquals("教室人数：2", text(a, R.id.scr_det_user_num));
        assertEquals("开始上课", text(a, R.id.scr_det_start));
        RecyclerView grid = a.findViewById(R.id.scr_det_users_recycler_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2000);
        assertTrue(texts(grid), texts(grid).contains("王老师") && texts(grid).contains("李老师"));
    }

    @Test
    public void removeStudent() throws Exception {
        int id = room("物理小组", 1, 2);
        SharedCRDetActivity a = open(id);
        RecyclerView grid = a.findViewById(R.id.scr_det_users_recycler_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 2000);
        // Position 0 is the first student's row; its button opens a confirmation naming that
        // student.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.scr_btn).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("确认将王老师移出教室吗？"));
        click(dialog(), "确定");
        idleUntil(() -> text(a, R.id.scr_det_user_num).equals("教室人数：1"));
        // The server must also list one remaining member, not only the screen.
        assertEquals(1, call("scr/roomDet", "roomId", id).getAsJsonObject("data").getAsJsonArray("roomUsers").size());
    }

    @Test
    public void coursewareOpensTheRoomsWhiteboard() throws Exception {
        int id = room("课件教室");
        SharedCRDetActivity a = open(id);
        a.findViewById(R.id.scr_det_upload_ppt_lay).performClick();
        String uuid = call("scr/roomDet", "roomId", id).getAsJsonObject("data").getAsJsonObject("room").get("whiteRoomUuid").getAsString();
        // The whiteboard screen must receive the same uuid the server holds for the room.
        assertEquals(uuid, next(a, WhiteRoomActivity.class).getIntent().getStringExtra("uuid"));
    }

    @Test
    public void inviteBySharingWeChatLink() throws Exception {
        SharedCRDetActivity a = open(room("分享教室"));
        a.findViewById(R.id.scr_det_shared).performClick();
        // Sharing ends in a failure toast here, as no sharing client is installed under the test.
        idleUntil(() -> ("失败没有安装微信客户端").equals(toast()));
    }

    @Test
    public void startClassSpendsCoins() throws Exception {
        SharedCRDetActivity a = open(room("开课教室", 1, 2));
        // Permissions are granted first so that starting the class can open the room.
        grant();
        Dialog d = choose(a, "2小时", "互动");
        // Two students for two hours at three coins each: 2 × 2 × 3 = 12.
        assertEquals("12学币", ((TextView) d.findViewById(R.id.dialog_start_shared_cr_pay)).getText().toString());
        assertEquals("*收费标准：3学币/人/小时", ((TextView) d.findViewById(R.id.dialog_start_shared_cr_money_tip)).getText().toString());
        d.findViewById(R.id.dialog_start_shared_cr_do).performClick();
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("去上课", text(a, R.id.scr_det_start));
        // 88 remain after the 12 paid, so the balance was 100 before starting.
        assertEquals(88.0, balance(), 0.001);
        Intent room = shadowOf(a).getNextStartedActivity();
        assertEquals(SCRInteractRoomActivity.class.getName(), room.getComponent().getClassName());
        // The teacher enters the interactive room with role 1.
        assertEquals(1, room.getIntExtra("C_Role", 0));
    }

    @Test
    public void startNeedsStudentsDurationTypeAndEnoughCoins() throws Exception {
        SharedCRDetActivity empty = open(room("空教室"));
        empty.findViewById(R.id.scr_det_start).performClick();
        assertEquals("请先邀请学生加入教室！", toast());
        // Two other rooms with three students are started for four hours first, each costing 3 × 3
        // × 4 = 36 coins.
        start(room("甲", 1, 2, 3), 4, 2, 3, 36);
        start(room("乙", 1, 2, 3), 4, 2, 3, 36);
        SharedCRDetActivity a = open(room("丙", 1, 2, 3));
        Dialog d = choose(a, null, "直播");
        d.findViewById(R.id.dialog_start_shared_cr_do).performClick();
        assertEquals("请选择开课时长！", toast());
        d = choose(a, "4小时", "互动");
        // The third room has the same three students and four hours, so it shows the same 36.
        assertEquals("36学币", ((TextView) d.findViewById(R.id.dialog_start_shared_cr_pay)).getText().toString());
        d.findViewById(R.id.dialog_start_shared_cr_do).performClick();
        idleUntil(() -> find(dialog().getWindow().getDecorView(), "学币不足是否前往充值！") != null);
        click(dialog(), "确定");
        next(a, RechargeActivity.class);
        // 28 = 100 − 36 − 36: the two earlier starts were charged and the refused start took
        // nothing, so the button still offers to start.
        assertEquals(28.0, balance(), 0.001);
        assertEquals("开始上课", text(a, R.id.scr_det_start));
    }

    @Test
    public void goToClassOpensTheLiveRoom() throws Exception {
        int id = room("直播教室", 1);
        // The start call must return 200 for the room to count as in session.
        assertEquals(200, start(id, 1, 1, 1, 2));
        SharedCRDetActivity a = open(id);
        grant();
        assertEquals("去上课", text(a, R.id.scr_det_start));
        a.findViewById(R.id.scr_det_start).performClick();
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent room = shadowOf(a).getNextStartedActivity();
        assertEquals(SCRLiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("scr_" + id, room.getStringExtra("ecHANEL"));
        assertEquals("直播教室", room.getStringExtra("ecHANEL_TITLE"));
        assertEquals(id, room.getIntExtra("ecHANEL_ID", 0));
        assertEquals(TEACHER, room.getIntExtra("ecTEACHER_ID", 0));
        assertTrue(room.getStringExtra("ecUUID").length() > 0 && room.getStringExtra("ecROOM_TOKEN").length() > 0);
        // Entering the live room also writes a profile index into default preferences, checked
        // here as 5.
        assertEquals(5, android.preference.PreferenceManager.getDefaultSharedPreferences(a).getInt("pref_profile_index", 0));
    }
}
