/*
 * Drives the teacher's course list, the checks that gate course creation, and the create/edit form
 * under Robolectric, then confirms each result against backend data read back through api. Each
 * test logs in by phone number and seeds data through the inherited course helper or direct api
 * calls. It then starts OnlineCourseActivity or SubOnlineCourseActivity and acts on views by id.
 * The private helpers find list rows by title, answer choice dialogs, move the start year, switch
 * the course to paid, submit through the confirm dialog, and feed a picture through the selector
 * and the crop. Steps within a test depend on the screen and backend state left by earlier steps.
 */
package com.telnerel.network.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telnerel.framelibrary.image.entity.ImageEntity;
import com.telnerel.framelibrary.photoview.ImageGalleryActivity;
import com.telnerel.network.R;
import com.telnerel.network.activity.RealNameAuthActivity;
import com.telnerel.network.activity.SettingActivity;
import com.telnerel.network.activity.mine.mineCourse.MineCourseActivity;
import com.telnerel.network.activity.online.OnlineCourseActivity;
import com.telnerel.network.activity.online.SecretLiveRoomActivity;
import com.telnerel.network.activity.online.SubOnlineCourseActivity;
import com.telnerel.network.activity.webview.WebNoRefreshActivity;
import com.telnerel.network.utils.Des;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's own courses and the create gates; creating and editing a course. */
public class TeacherCoursesTest extends LiveTest {

    /**
     * Each call starts a new course list screen for whoever is logged in at that moment.
     */
    private static OnlineCourseActivity mine() {
        return start(OnlineCourseActivity.class);
    }

    /** The list row (adapter position, after the header) whose texts hold the title. */
    private static View rowOf(RecyclerView list, String title) throws Exception {
        // Adapter position 0 is the header, so the scan starts at 1.
        rows(list, 1);
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for positions that are not laid out,
            // so those rows are skipped instead of being passed to row().
            if (list.findViewHolderForAdapterPosition(i) != null && texts(row(list, i)).contains(title)) return row(list, i);
        }
        // The failure lists every text in the list, which shows what the screen held instead.
        throw new AssertionError("no row " + title + " in\n" + texts(list));
    }

    /**
     * Clicking the layout opens a choice dialog. The item is selected first and then confirmed
     * with "确定", because the choice only counts once the dialog is confirmed.
     */
    private static void pick(View layout, String item) {
        layout.performClick();
        View dialog = dialog(item);
        click(dialog, item);
        click(dialog, "确定");
    }

    /**
     * Course 1 is live and public, while the new private course starts 60 minutes ahead. Only the
     * live one lets the teacher into the room.
     */
    @Test
    public void listsMyCoursesAndEntersTheLiveOneAsTeacher() throws Exception {
        smsLogin("13800000001");
        // The room number shown starts with "7" because course() builds roomName as "7" followed
        // by a number.
        course(1, "私密数学", 60, false, "654321", 30);
        // This single purchase is why the room intent later carries ecROOM_PUR_NUM 1.
        api("online/buyOnlineCourse", "userId", 4, "courseId", 1, "isShare", false);
        OnlineCourseActivity mine = mine();
        RecyclerView list = rows(mine.findViewById(R.id.secret_course_recycler_view), 4);
        String priv = texts(rowOf(list, "私密数学"));
        for (String s : new String[]{"房间号：7", "房间密码：654321", "是否公开：否", "30学币", "未开始", "去上课"}) assertTrue(s + " in\n" + priv, priv.contains(s));
        String live = texts(rowOf(list, "分数的加减法"));
        assertTrue(live, live.contains("房间号：100001") && live.contains("房间密码：无") && live.contains("是否公开：是") && live.contains("开课中"));
        // A course that has not started only produces a toast and starts no activity.
        rowOf(list, "私密数学").findViewById(R.id.item_course_go_start).performClick();
        assertEquals("课程未开始！", toast());
        rowOf(list, "分数的加减法").findViewById(R.id.item_course_go_start).performClick();
        // The room is opened with C_Role 1, channel 1 (the live course's id) and one purchaser.
        Intent room = started(mine, SecretLiveRoomActivity.class);
        assertEquals(1, room.getIntExtra("C_Role", 0));
        assertEquals(1, room.getIntExtra("ecHANEL_ID", 0));
        assertEquals(1, room.getIntExtra("ecROOM_PUR_NUM", 0));
    }

    /**
     * A course that someone has signed up for is refused at the edit button. One without sign-ups
     * offers both edit and delete in one dialog.
     */
    @Test
    public void editsOrDeletesOnlyACourseWithoutSignUps() throws Exception {
        smsLogin("13800000001");
        int mathId = course(1, "私密数学", 60, false, "654321", 30);
        // User 4 buys course 4, which gives "鸡兔同笼" a sign-up, so its edit button only shows the
        // refusal toast.
        api("online/buyOnlineCourse", "userId", 4, "courseId", 4, "isShare", false);
        OnlineCourseActivity mine = mine();
        RecyclerView list = rows(mine.findViewById(R.id.secret_course_recycler_view), 4);
        rowOf(list, "鸡兔同笼").findViewById(R.id.item_course_editer).performClick();
        assertEquals("已有人报名课程了，无法编辑哦！", toast());
        rowOf(list, "私密数学").findViewById(R.id.item_course_editer).performClick();
        click(dialog("编辑"), "编辑");
        // Choosing 编辑 opens the form with the course's own id, so the form loads it for editing.
        assertEquals(mathId, started(mine, SubOnlineCourseActivity.class).getIntExtra("id", 0));
        rowOf(list, "私密数学").findViewById(R.id.item_course_editer).performClick();
        click(dialog("删除"), "删除");
        awaitToast("删除成功！");
        // The list reloads after the delete, so the test polls until the title is gone.
        idleUntil(() -> !texts(rows(list, 1)).contains("私密数学"));
        // Once the course is deleted, the backend answers 500 when asked for it by id.
        assertEquals(500, api("online/getSecretCourse", "id", mathId).get("code").getAsInt());
    }

    /**
     * The create button runs a chain of checks. With no real-name record it sends the user to
     * authentication. With a low score the record is rejected; with a high score it passes. It
     * then offers the help images and, after that, asks for a fuller profile. A teacher who has
     * already seen the help goes straight to the form.
     */
    @Test
    public void createIsGatedByRealNameHelpAndProfile() throws Exception {
        smsLogin("13800000001");
        OnlineCourseActivity teacher = mine();
        teacher.findViewById(R.id.secret_course_create).performClick();
        // The dialog only appears after idling, so the test waits for it before answering.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        answer("是否查看使用说明", "取消");
        // The default of -1 shows that the form is really given id 0, which marks a new course.
        assertEquals(0, started(teacher, SubOnlineCourseActivity.class).getIntExtra("id", -1));
        smsLogin("13800000004");
        OnlineCourseActivity mine = mine();
        mine.findViewById(R.id.secret_course_create).performClick();
        awaitToast("未通过实名认证，请先提交！");
        started(mine, RealNameAuthActivity.class);
        // A record scored 0.2 gets "审核不通过", while the 0.9 record set below passes the check.
        api("userV2/setUserStatus", "userId", 4, "name", "小明", "idCard", "330100200001010011", "score", 0.2);
        mine.findViewById(R.id.secret_course_create).performClick();
        awaitToast("审核不通过，请重新提交！");
        started(mine, RealNameAuthActivity.class);
        api("userV2/setUserStatus", "userId", 4, "name", "小明", "idCard", "330100200001010011", "score", 0.9);
        mine.findViewById(R.id.secret_course_create).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        answer("是否查看使用说明", "确定");
        // Once the help dialog is confirmed, the next click shows the profile prompt instead.
        assertTrue(started(mine, ImageGalleryActivity.class).getStringArrayListExtra("images").get(0).endsWith("howToUse1.png"));
        mine.findViewById(R.id.secret_course_create).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        answer("推荐完善简介和性别", "确定");
        started(mine, SettingActivity.class);
        mine.findViewById(R.id.secret_course_create).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        answer("推荐完善简介和性别", "取消");
        started(mine, SubOnlineCourseActivity.class);
        smsLogin("13800000001");
        // The first screen instance is reused after logging back in as teacher 1. Its next click
        // starts the form with no dialog, so the wait is on the started activity.
        teacher.findViewById(R.id.secret_course_create).performClick();
        idleUntil(() -> shadowOf(teacher).peekNextStartedActivity() != null);
        started(teacher, SubOnlineCourseActivity.class);
    }

    /**
     * The become-teacher link and the help image are both built from the server's base URL.
     */
    @Test
    public void opensBecomeATeacherAndTheHelpImage() throws Exception {
        smsLogin("13800000001");
        OnlineCourseActivity mine = mine();
        rows(mine.findViewById(R.id.secret_course_recycler_view), 1);
        mine.findViewById(R.id.secret_course_be_teacher).performClick();
        assertEquals(server.url() + "becomeTeacher", started(mine, WebNoRefreshActivity.class).getStringExtra("Url"));
        mine.findViewById(R.id.textRight).performClick();
        String help = started(mine, ImageGalleryActivity.class).getStringArrayListExtra("images").get(0);
        assertEquals(server.url() + "img/helpCenter/howToUse1.png", help);
        // Fetching the URL shows that the server actually serves the help image.
        assertTrue(new OkHttpClient().newCall(new Request.Builder().url(help).build()).execute().body().bytes().length > 0);
    }

    /**
     * Waits until the room-name field is filled, by a new room number or by the loaded course,
     * before the form is used.
     */
    private SubOnlineCourseActivity form(int id) throws Exception {
        SubOnlineCourseActivity sub = start(SubOnlineCourseActivity.class, "id", id);
        EditText room = sub.findViewById(R.id.course_room_name);
        idleUntil(() -> room.length() > 0);
        settle();
        return sub;
    }

    /**
     * Sets the first NumberPicker in the time dialog to this year plus years. A value of -1 gives
     * a past start, which the form rejects.
     */
    private static void startNextYear(SubOnlineCourseActivity sub, int years) {
        sub.findViewById(R.id.course_start_time_layout).performClick();
        View picker = dialog("请选择开课时间");
        first(picker, NumberPicker.class).setValue(Calendar.getInstance().get(Calendar.YEAR) + years);
        click(picker, "确认");
    }

    /** Turns the course paid once the free/paid config has arrived (the screen ignores the switch before). */
    private static void paid(SubOnlineCourseActivity sub) throws Exception {
        Switch free = sub.findViewById(R.id.course_is_free);
        // The switch is ignored until the config arrives, so each poll switches it on and off
        // again to fire a change. The loop ends once the price layout is visible.
        idleUntil(() -> {
            free.setChecked(true);
            free.setChecked(false);
            return sub.findViewById(R.id.course_course_price_layout).getVisibility() == View.VISIBLE;
        });
    }

    /**
     * The confirm dialog appears before the fields are checked. Even a failing submit first shows
     * the dialog, and the toast comes only after "确定".
     */
    private static void submit(SubOnlineCourseActivity sub, String confirm) {
        sub.findViewById(R.id.course_create).performClick();
        answer(confirm, "确定");
    }

    /** Picks a picture through the image selector and the 5:2 crop, as the screen asks for them. */
    private static void picture(SubOnlineCourseActivity sub) throws Exception {
        // Writes a 500×400 PNG to the cache directory as the file the selector hands back.
        File file = new File(app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        sub.findViewById(R.id.class_img_layout).performClick();
        ShadowActivity shadow = shadowOf(sub);
        // The first activity started for a result is the image selector. Its reply carries the
        // chosen ImageEntity list under EXTRA_RESULT.
        ShadowActivity.IntentForResult select = shadow.getNextStartedActivityForResult();
        ArrayList<ImageEntity> chosen = new ArrayList<>();
        chosen.add(new ImageEntity("photo.png", file.getPath(), System.currentTimeMillis()));
        shadow.receiveResult(select.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT", chosen));
        // The selector's result makes the form start the crop for a result. A real UCropActivity
        // is built from that intent, finished with "完成", and its result code and intent are passed
        // back to the form.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        click(cropper.getWindow().getDecorView(), "完成");
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void createsAPrivatePaidCourseWithACroppedPicture() throws Exception {
        smsLogin("13800000001");
        SubOnlineCourseActivity sub = form(0);
        // The room number is generated by the form. It is read before submitting so the new course
        // can be found by room name and password.
        String roomName = ((EditText) sub.findViewById(R.id.course_room_name)).getText().toString();
        ((EditText) sub.findViewById(R.id.course_title)).setText("周末奥数");
        pick(sub.findViewById(R.id.course_grade_layout), "五年级");
        pick(sub.findViewById(R.id.course_subject_layout), "数学");
        pick(sub.findViewById(R.id.course_duration_layout), "100分钟");
        startNextYear(sub, 1);
        paid(sub);
        ((EditText) sub.findViewById(R.id.course_course_price)).setText("30");
        ((Switch) sub.findViewById(R.id.course_is_public)).setChecked(false);
        ((EditText) sub.findViewById(R.id.course_password)).setText("246810");
        picture(sub);
        // A paid course's confirm text names the platform's 10 学币 cut.
        submit(sub, "平台将从报名者支付的学币中收取10学币");
        awaitToast("创建成功！");
        started(sub, MineCourseActivity.class);
        assertTrue(sub.isFinishing());
        // The course is found as user 4, using the room number from the form and the password set
        // above.
        JsonObject made = api("courses/findSecretRoom", "userId", 4, "roomName", roomName, "password", "246810").getAsJsonObject("data");
        assertEquals("周末奥数", made.get("title").getAsString());
        assertEquals(100, made.get("duration").getAsInt());
        assertEquals(30, made.get("price").getAsInt());
        assertFalse(made.get("isPublic").getAsBoolean());
        assertEquals(2, made.get("subjectId").getAsInt());
        // The start was moved a year ahead, so the stored end time begins with next year's number.
        assertTrue(made.get("endTime").getAsString(), made.get("endTime").getAsString().startsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1)));
        String pic = made.get("picture").getAsString();
        assertTrue(pic, pic.startsWith("/upload/"));
        // The stored path starts with "/", which is dropped before it is joined to the server's
        // base URL.
        assertTrue(new OkHttpClient().newCall(new Request.Builder().url(server.url() + pic.substring(1)).build()).execute().body().bytes().length > 0);
    }

    /**
     * Editing loads the course into the form, and a submit without a new picture keeps the stored
     * one.
     */
    @Test
    public void editsACourseKeepingItsPicture() throws Exception {
        smsLogin("13800000001");
        int id = course(1, "私密数学", 60, false, "654321", 30);
        SubOnlineCourseActivity sub = start(SubOnlineCourseActivity.class, "id", id);
        EditText title = sub.findViewById(R.id.course_title);
        // Waits for the loaded title instead of the room number, which form() would wait on.
        idleUntil(() -> title.length() > 0);
        // The form shows the password in clear text.
        assertEquals("654321", ((EditText) sub.findViewById(R.id.course_password)).getText().toString());
        assertEquals("修改课程", ((TextView) sub.findViewById(R.id.textTitle)).getText().toString());
        title.setText("私密数学（改）");
        submit(sub, "修改课程，确认修改？");
        awaitToast("修改成功！");
        assertTrue(sub.isFinishing());
        JsonObject c = api("online/getSecretCourse", "id", id).getAsJsonObject("data");
        assertEquals("私密数学（改）", c.get("title").getAsString());
        assertEquals("/upload/pic.png", c.get("picture").getAsString());
        assertEquals(30, c.get("price").getAsInt());
        // The backend returns the password encrypted, and Des.pwdDecrypt gives back the plain
        // text.
        assertEquals("654321", Des.pwdDecrypt(c.get("password").getAsString()));
    }

    /**
     * Fields are checked one at a time. The order is title, then duration before start time, a
     * start that is not in the past, a price of at least 20, a password of at least 6 characters,
     * and finally a picture.
     */
    @Test
    public void theFormChecksEachFieldBeforeSending() throws Exception {
        smsLogin("13800000001");
        SubOnlineCourseActivity sub = form(0);
        // Nothing is filled in and the course is still free, so the confirm text is the
        // free-course one. The check then stops at the missing title.
        submit(sub, "开设免费课程");
        awaitToast("请输入房间标题！");
        ((EditText) sub.findViewById(R.id.course_title)).setText("周末奥数");
        pick(sub.findViewById(R.id.course_grade_layout), "五年级");
        pick(sub.findViewById(R.id.course_subject_layout), "数学");
        sub.findViewById(R.id.course_start_time_layout).performClick();
        // The start-time picker does not open before a duration is chosen.
        assertEquals("请先选择开课时长！", toast());
        pick(sub.findViewById(R.id.course_duration_layout), "45分钟");
        startNextYear(sub, -1);
        assertEquals("开课时间不能小于当前时间", toast());
        startNextYear(sub, 1);
        paid(sub);
        ((EditText) sub.findViewById(R.id.course_course_price)).setText("15");
        // A price of 15 is rejected and 20 passes, so the minimum is 20.
        submit(sub, "收取10学币");
        awaitToast("课程价格不能少于20学币！");
        ((EditText) sub.findViewById(R.id.course_course_price)).setText("20");
        ((Switch) sub.findViewById(R.id.course_is_public)).setChecked(false);
        ((EditText) sub.findViewById(R.id.course_password)).setText("123");
        submit(sub, "收取10学币");
        awaitToast("房间密码不能少于6位数！");
        ((EditText) sub.findViewById(R.id.course_password)).setText("123456");
        submit(sub, "收取10学币");
        awaitToast("请选择课程图片！");
        ((Switch) sub.findViewById(R.id.course_is_free)).setChecked(true);
        assertTrue(((Switch) sub.findViewById(R.id.course_is_public)).isChecked());
        assertFalse(sub.findViewById(R.id.course_is_public).isEnabled());
        // The teacher's course total is still 2, so none of the rejected submits created a course.
        assertEquals(2, api("courses/secretCourse", "userId", 1).getAsJsonObject("data").get("totalRow").getAsInt());
    }
}
