/*
 * Drives the drafts screen and the offline-course form through Robolectric, checking both what the
 * screen shows and what the backend holds after each tap. Each test logs in as a seeded user,
 * seeds rows through the api helper where it needs them, starts the activity, and taps views by id
 * or by text. It waits with shows or idleUntil for the asynchronous loads, then compares toasts,
 * started intents or backend rows. The backend is the check on persistence: deleted or taken-down
 * rows are confirmed by an error code or a missing data field.
 */
package com.telnerel.network.creating;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telnerel.network.R;
import com.telnerel.network.activity.RealNameAuthActivity;
import com.telnerel.network.activity.SettingActivity;
import com.telnerel.network.activity.mine.CreateOffCActivity;
import com.telnerel.network.activity.mine.DraftsActivity;
import com.telnerel.network.activity.mine.series.CreateSeriesActivity;
import com.telnerel.network.activity.mine.series.SeriesDraftEditActivity;
import com.telnerel.network.activity.online.SubOnlineCourseActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The "create course" screen with its drafts, and the offline course. */
public class DraftsTest extends CreatingTest {

    /**
     * Starts a fresh drafts screen; every caller logs in first, so the screen loads that user's
     * drafts.
     */
    private DraftsActivity open() {
        return start(DraftsActivity.class);
    }

    @Test
    public void draftsAreListedDeletedAndOpened() throws Exception {
        login(1);
        // Two drafts are made for the same user; only the second id is kept, because the delete
        // step removes that row and the open step derives the first id from it.
        api("userV2/createSeries", "userId", 1, "title", "草稿甲", "gradeId", 4, "subjectId", 2);
        int second = api("userV2/createSeries", "userId", 1, "title", "草稿乙", "gradeId", 4, "subjectId", 2).get("data").getAsInt();
        DraftsActivity drafts = open();
        // The list loads asynchronously, so the test waits for the first title before reading the
        // whole screen.
        shows(drafts, "草稿甲");
        settle();
        String screen = screen(drafts);
        // The seeded released series of user 1 must not appear among the drafts.
        assertFalse("released series are no drafts", screen.contains("小学数学思维训练"));
        // The offline-course entry reports that this user already has a published offline course.
        assertTrue(screen, screen.contains("线下课已发布，点击可查看编辑下架"));

        RecyclerView list = drafts.findViewById(R.id.drafts_recycler_view);
        // Row 0 is the newer draft: after its delete is confirmed, the second title disappears and
        // the first stays.
        row(list, 0).findViewById(R.id.item_series_draft_del).performClick();
        tap(dialog(), "确定");
        idleUntil(() -> !screen(drafts).contains("草稿乙"));
        // Reading a deleted draft from the backend answers with code 500, not with an empty row.
        assertEquals(500, api("userV2/getSeriesDraft", "seriesCourseId", second).get("code").getAsInt());
        assertTrue(screen(drafts).contains("草稿甲"));

        // Now row 0 is the first draft. The two createSeries calls gave consecutive ids, so if the
        // second was 7, the editor must receive seriesCourseId 6.
        row(list, 0).performClick();
        assertEquals(second - 1, started(drafts, SeriesDraftEditActivity.class).getIntExtra("seriesCourseId", 0));
    }

    @Test
    public void onlineCourseStartsOnlyForVerifiedUsers() throws Exception {
        // User 4 starts unverified, so the first tap only toasts and sends the user to real-name
        // verification.
        login(4);
        DraftsActivity drafts = open();
        drafts.findViewById(R.id.create_online_lay).performClick();
        idleUntil(() -> "未通过实名认证，请先提交！".equals(toast()));
        started(drafts, RealNameAuthActivity.class);

        // A stored verification with score 0.5 is treated as rejected, giving a different toast
        // but the same target screen.
        api("userV2/setUserStatus", "userId", 4, "name", "小明", "idCard", "33070219900101123X", "score", 0.5);
        drafts.findViewById(R.id.create_online_lay).performClick();
        idleUntil(() -> "审核不通过，请重新提交！".equals(toast()));
        started(drafts, RealNameAuthActivity.class);

        // With score 0.9 the check passes, and a dialog about completing the profile appears
        // before the course form.
        api("userV2/setUserStatus", "userId", 4, "name", "小明", "idCard", "33070219900101123X", "score", 0.9);
        drafts.findViewById(R.id.create_online_lay).performClick();
        dialogShows("推荐完善简介和性别，课程详情展示更美观哦，是否前往设置！");
        tap(dialog(), "确定");
        started(drafts, SettingActivity.class);
        // The dialog shows again on every tap. Confirm leads to settings, while cancel goes on to
        // the course form with id 0; the default of -1 proves the extra is present.
        drafts.findViewById(R.id.create_online_lay).performClick();
        dialogShows("推荐完善简介和性别，课程详情展示更美观哦，是否前往设置！");
        tap(dialog(), "取消");
        assertEquals(0, started(drafts, SubOnlineCourseActivity.class).getIntExtra("id", -1));

        // For user 1 no dialog is waited for. starts polls until an activity is launched, and the
        // intent must again carry id 0 for a new course.
        login(1);
        drafts.findViewById(R.id.create_online_lay).performClick();
        assertEquals(0, starts(drafts, SubOnlineCourseActivity.class).getIntExtra("id", -1));
    }

    @Test
    public void seriesAndOfflineCourseAreStartedFromHere() throws Exception {
        login(4);
        DraftsActivity drafts = open();
        // Waiting for this entry text ensures the screen has loaded before its entries are tapped.
        shows(drafts, "发布线下课程，让学生快速匹配到你");
        drafts.findViewById(R.id.create_series_lay).performClick();
        started(drafts, CreateSeriesActivity.class);
        drafts.findViewById(R.id.create_offline_lay).performClick();
        started(drafts, CreateOffCActivity.class);
    }

    @Test
    public void offlineCourseIsPublishedEditedAndTakenDown() throws Exception {
        login(4);
        CreateOffCActivity off = start(CreateOffCActivity.class);
        // A grade label appearing shows the subject and grade lists have loaded.
        shows(off, "四年级");
        TextView button = off.findViewById(R.id.create_off_c_create);
        assertEquals("确认发布", button.getText().toString());
        // Validation runs in a fixed order (contact, subject, grade), and each empty field stops
        // the publish with its own toast.
        button.performClick();
        assertEquals("请输入联系方式！", toast());
        ((EditText) off.findViewById(R.id.create_off_c_contact_et)).setText("xiaoming_wx");
        button.performClick();
        assertEquals("请选择学科分类！", toast());
        // Tapping math, then English, then math again toggles math back off, so only English is
        // stored: subjectIds "3,".
        tap(off.findViewById(R.id.create_off_c_subjects_recycler_view), "数学");
        tap(off.findViewById(R.id.create_off_c_subjects_recycler_view), "英语");
        tap(off.findViewById(R.id.create_off_c_subjects_recycler_view), "数学");
        button.performClick();
        assertEquals("请选择课程学段！", toast());
        // One grade gives gradeIds "8,". Ids are stored each followed by a comma.
        tap(off.findViewById(R.id.create_off_c_grades_recycler_view), "初二");
        button.performClick();
        idleUntil(() -> "发布成功".equals(toast()));
        JsonObject mine = data("offline/getMineOfflineCourse", "userId", 4);
        assertEquals("xiaoming_wx", mine.get("contact").getAsString());
        assertEquals("3,", mine.get("subjectIds").getAsString());
        assertEquals("8,", mine.get("gradeIds").getAsString());
        // After publishing, the same button switches from publish to edit wording.
        idleUntil(() -> "确认编辑".equals(button.getText().toString()));

        // A second instance reloads the stored course, so its button starts in edit mode and the
        // saved choices are shown pre-selected.
        CreateOffCActivity again = start(CreateOffCActivity.class);
        idleUntil(() -> "确认编辑".equals(((TextView) again.findViewById(R.id.create_off_c_create)).getText().toString()));
        shows(again, "高三");
        int orange = again.getResources().getColor(R.color.colorAccentOrange);
        // Selected chips are drawn in the accent orange; this is how the reloaded selection is
        // checked.
        assertEquals(orange, ((TextView) find(again.findViewById(R.id.create_off_c_subjects_recycler_view), "英语")).getCurrentTextColor());
        assertEquals(orange, ((TextView) find(again.findViewById(R.id.create_off_c_grades_recycler_view), "初二")).getCurrentTextColor());
        assertEquals("xiaoming_wx", ((EditText) again.findViewById(R.id.create_off_c_contact_et)).getText().toString());
        // Adding a grade in edit mode appends it, turning "8," into "8,9,".
        tap(again.findViewById(R.id.create_off_c_grades_recycler_view), "初三");
        again.findViewById(R.id.create_off_c_create).performClick();
        idleUntil(() -> "编辑成功".equals(toast()));
        assertEquals("8,9,", data("offline/getMineOfflineCourse", "userId", 4).get("gradeIds").getAsString());

        // The right header button takes the course down and closes the form; afterwards the
        // backend answer has no data field.
        again.findViewById(R.id.rightClickLayout).performClick();
        idleUntil(again::isFinishing);
        assertFalse(api("offline/getMineOfflineCourse", "userId", 4).has("data"));
    }
}
