/*
 * Covers the two pages of the "my created" screen for seeded user 1, live courses and series,
 * together with the whiteboard viewer. list picks a page's RecyclerView by fragment type, and row
 * waits for the adapter and returns the first row showing a title. Tests check row texts, the
 * intents a row's buttons start, or backend state after an edit or delete.
 */
package com.telnerel.network.creating;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telnerel.network.R;

import com.telnerel.network.activity.mine.UploadPPTActivity;
import com.telnerel.network.activity.mine.mineCourse.MineCourseActivity;
import com.telnerel.network.activity.mine.mineCourse.OnlineCourseFragment;
import com.telnerel.network.activity.mine.mineCourse.WhiteRoomActivity;
import com.telnerel.network.activity.mine.series.SeriesDraftEditActivity;
import com.telnerel.network.activity.online.SecretLiveRoomActivity;
import com.telnerel.network.activity.online.SubOnlineCourseActivity;
import com.telnerel.network.activity.series.SeriesDetActivity;
import com.telnerel.network.event.InsertPPTEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** "My created" with its live and series tabs, and the whiteboard viewer. */
public class MineCourseTest extends CreatingTest {

    private MineCourseActivity open() throws Exception {
        login(1);
        return start(MineCourseActivity.class);
    }

    /**
     * Page 0 matches the live-course fragment, and any other page number matches the first
     * fragment that is not one. If no fragment matches, an AssertionError is thrown.
     */
    private static RecyclerView list(MineCourseActivity a, int page) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if ((page == 0) == (f instanceof OnlineCourseFragment)) return f.getView().findViewById(R.id.recycler_view);
        }
        throw new AssertionError("no page " + page);
    }

    /** The row of the list that shows the title. */
    private static View row(RecyclerView list, String title) throws Exception {
        // The adapter must hold at least two items before searching, so a list that has not
        // finished loading is not scanned.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (find(row, title) != null) return row;
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void bothTabsListWhatIMade() throws Exception {
        MineCourseActivity mine = open();
        assertTrue(screen(mine).contains("我的创建"));
        assertTrue(screen(mine).contains("直播课"));
        // Texts of two rows are joined so one assertion can check the running and the not-started
        // states together.
        String live = texts(row(list(mine, 0), "分数的加减法")) + texts(row(list(mine, 0), "鸡兔同笼"));
        // Another teacher's seeded live course must not be listed.
        assertFalse("only my own live courses", texts(list(mine, 0)).contains("一般过去时"));
        assertTrue(live, live.contains("房间号：100001") && live.contains("房间密码：无") && live.contains("开课中") && live.contains("未开始"));
        ((ViewPager) mine.findViewById(R.id.mine_course_viewpager)).setCurrentItem(1);
        String series = texts(row(list(mine, 1), "小学数学思维训练"));
        assertTrue(series, series.contains("王老师") && series.contains("25学币"));
        assertFalse("only my own series", texts(list(mine, 1)).contains("初中英语语法精讲"));
    }

    @Test
    public void runningLiveCourseOpensTheClassroomAsTeacher() throws Exception {
        MineCourseActivity mine = open();
        grant();
        // A course that has not started only toasts.
        row(list(mine, 0), "鸡兔同笼").findViewById(R.id.item_course_go_start).performClick();
        assertEquals("课程未开始！", toast());
        row(list(mine, 0), "分数的加减法").findViewById(R.id.item_course_go_start).performClick();
        Intent room = started(mine, SecretLiveRoomActivity.class);
        // The running course opens the classroom with role 1 and passes the course's room name,
        // title, id, teacher id and room uuid as extras.
        assertEquals(1, room.getIntExtra("C_Role", 0));
        assertEquals("100001", room.getStringExtra("ecHANEL"));
        assertEquals("分数的加减法", room.getStringExtra("ecHANEL_TITLE"));
        assertEquals(1, room.getIntExtra("ecHANEL_ID", 0));
        assertEquals(1, room.getIntExtra("ecTEACHER_ID", 0));
        assertEquals("seedroom1", room.getStringExtra("ecUUID"));
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(mine).getInt("pref_profile_index", 0));

        // The same row's slide button opens the whiteboard for that course's room uuid.
        row(list(mine, 0), "分数的加减法").findViewById(R.id.item_course_upload_ppt).performClick();
        Intent board = started(mine, WhiteRoomActivity.class);
        assertEquals("seedroom1", board.getStringExtra("uuid"));
    }

    @Test
    public void liveCourseIsEditedOrDeletedOnlyBeforeSignUps() throws Exception {
        MineCourseActivity mine = open();
        // The start time is two hours ahead (7200000 ms), so the new secret course has not started
        // and has no sign-ups.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 7200000L));
        api("online/createSecretCourse", "userId", 1, "title", "密室课", "roomName", "200001", "password", "8866", "duration", 30,
                "startTime", start, "isFree", true, "isPublic", false, "gradeId", 4, "subjectId", 2);
        api("online/buyOnlineCourse", "userId", 4, "courseId", 4, "isShare", false);
        // Posting the reload event makes the live list fetch the new secret course.
        EventBus.getDefault().post(new com.telnerel.network.event.ReloadSecretCourseEvent());
        String secret = texts(row(list(mine, 0), "密室课"));
        assertTrue(secret, secret.contains("房间密码：8866") && secret.contains("是否公开：否"));

        // A course with sign-ups refuses editing with a toast and shows no dialog.
        row(list(mine, 0), "鸡兔同笼").findViewById(R.id.item_course_editer).performClick();
        assertEquals("已有人报名课程了，无法编辑哦！", toast());

        row(list(mine, 0), "密室课").findViewById(R.id.item_course_editer).performClick();
        tap(dialog(), "编辑");
        // The secret course id is read as the first entry of user 1's secret-course list.
        int id = data("courses/secretCourse", "userId", 1, "page", 1, "pageSize", 10).getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsInt();
        assertEquals(id, started(mine, SubOnlineCourseActivity.class).getIntExtra("id", 0));
        row(list(mine, 0), "密室课").findViewById(R.id.item_course_editer).performClick();
        tap(dialog(), "删除");
        idleUntil(() -> "删除成功！".equals(toast()));
        idleUntil(() -> !texts(list(mine, 0)).contains("密室课"));
        // After deletion the backend answers code 500 for that id.
        assertEquals(500, api("online/getSecretCourse", "id", id).get("code").getAsInt());
    }

    @Test
    public void mySeriesOpensItsDetailOrItsEditor() throws Exception {
        MineCourseActivity mine = open();
        ((ViewPager) mine.findViewById(R.id.mine_course_viewpager)).setCurrentItem(1);
        // Tapping the series row opens its detail with id 1 and type 2, while its edit button
        // opens the draft editor for series 1.
        row(list(mine, 1), "小学数学思维训练").performClick();
        Intent det = started(mine, SeriesDetActivity.class);
        assertEquals(1, det.getIntExtra("id", 0));
        assertEquals(2, det.getIntExtra("type", 0));
        row(list(mine, 1), "小学数学思维训练").findViewById(R.id.item_series_order_edit).performClick();
        assertEquals(1, started(mine, SeriesDraftEditActivity.class).getIntExtra("seriesCourseId", 0));
    }

    @Test
    public void whiteboardViewerPagesClearsAndInsertsPpt() throws Exception {
        login(1);
        Intent intent = new Intent(app(), WhiteRoomActivity.class).putExtra("uuid", "seedroom1").putExtra("roomToken", "t1");
        WhiteRoomActivity board = Robolectric.buildActivity(WhiteRoomActivity.class, intent).setup().get();
        // The private whiteRoom field is read by reflection, because it becomes non-null only once
        // the room has been joined.
        java.lang.reflect.Field room = WhiteRoomActivity.class.getDeclaredField("whiteRoom");
        room.setAccessible(true);
        idleUntil(() -> room.get(board) != null);
        TextView counts = board.findViewById(R.id.room_scene_counts), current = board.findViewById(R.id.room_scene_current);
        assertEquals("1", counts.getText().toString());
        assertEquals("1", current.getText().toString());
        // Stepping forward and back and then clearing leaves the viewer on scene 1 of 1.
        board.findViewById(R.id.room_page_next).performClick();
        board.findViewById(R.id.room_page_pre).performClick();
        board.findViewById(R.id.room_clear_ppt).performClick();
        idle();
        assertEquals("1", current.getText().toString());
        // Inserting slides opens the upload screen with the same uuid and token.
        board.findViewById(R.id.room_insert_ppt).performClick();
        Intent upload = started(board, UploadPPTActivity.class);
        assertEquals("seedroom1", upload.getStringExtra("uuid"));
        assertEquals("t1", upload.getStringExtra("roomToken"));
        // After the insert event the scene count is still 1.
        EventBus.getDefault().post(new InsertPPTEvent());
        idle();
        assertEquals("1", counts.getText().toString());
        board.findViewById(R.id.btn_close).performClick();
        assertTrue(board.isFinishing());

        // An empty uuid and token make the viewer toast that both are required.
        WhiteRoomActivity broken = Robolectric.buildActivity(WhiteRoomActivity.class,
                new Intent(app(), WhiteRoomActivity.class).putExtra("uuid", "").putExtra("roomToken", "")).setup().get();
        idleUntil(() -> "room uuid and token are required".equals(toast()));
    }
}
