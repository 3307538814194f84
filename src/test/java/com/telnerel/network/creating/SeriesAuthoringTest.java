/*
 * Tests that drive the series-authoring screens under Robolectric against the backend reached
 * through the base class's helpers. The scenarios cover draft creation and its validation toasts,
 * price, promotion and deduction editing, publishing and unpublishing, intro editing through a
 * WebView's JavaScript callbacks, reordering and deleting lessons by drag and tap, and uploading a
 * lesson video on both the success and failure paths. The private helpers seed state by calling
 * the backend directly, so each test starts from a known series id. Activities are then opened
 * with that id as the "seriesCourseId" extra. Assertions check both what the screen shows and the
 * stored series record.
 */
package com.telnerel.network.creating;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.ess.filepicker.FilePickerActivity;
import com.ess.filepicker.model.EssFile;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.network.R;
import com.telnerel.network.activity.mine.series.CourseEditActivity;
import com.telnerel.network.activity.mine.series.CreateCourseItemActivity;
import com.telnerel.network.activity.mine.series.CreateSeriesActivity;
import com.telnerel.network.activity.mine.series.SeriesDraftEditActivity;
import com.telnerel.network.activity.mine.series.SeriesEditIntroActivity;
import com.telnerel.network.activity.series.SeriesDetActivity;
import com.telnerel.network.event.ReloadSeriesEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a series draft, editing it, its intro and its lessons, and uploading a lesson video. */
public class SeriesAuthoringTest extends CreatingTest {

    /**
     * Creates a draft for user 1 with grade 4 and subject 2 straight through the backend, and
     * returns the new series id read from the response's "data" field.
     */
    private int draft(String title) throws Exception {
        return api("userV2/createSeries", "userId", 1, "title", title, "gradeId", 4, "subjectId", 2).get("data").getAsInt();
    }

    /**
     * Runs two backend calls in a fixed order: vod/getAuth first yields a videoId for the name,
     * and createCourseItem then binds a paid, type-1, 60-second lesson to that id. The second call
     * cannot run first because it needs the videoId.
     */
    private void lesson(int series, String name) throws Exception {
        String videoId = data("vod/getAuth", "title", name, "fileName", "a.mp4").get("videoId").getAsString();
        api("userV2/createCourseItem", "seriesCourseId", series, "name", name, "type", 1, "isFree", false, "videoId", videoId, "duration", 60);
    }

    /**
     * The series screens take their series id from the "seriesCourseId" extra, so every test opens
     * them through this helper.
     */
    private static <T extends Activity> T open(Class<T> type, int seriesCourseId) {
        return start(type, "seriesCourseId", seriesCourseId);
    }

    /**
     * Clicks the field's layout until its picker dialog lists the wanted item, dismissing each
     * dialog that lacks it before the next try. Once the item is present, it taps the item and
     * then the confirm button "确定".
     */
    private static void pick(Activity a, int layout, String item) throws Exception {
        idleUntil(() -> {
            a.findViewById(layout).performClick();
            if (find(dialog(), item) != null) return true;
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
        tap(dialog(), item);
        tap(dialog(), "确定");
    }

    /**
     * Setting the text alone does not submit a value. Firing IME_ACTION_DONE is what triggers the
     * screen's check-and-save handling, and that handling produces the toasts asserted after each
     * call.
     */
    private static void done(Activity a, int field, String value) {
        EditText et = a.findViewById(field);
        et.setText(value);
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void draftSeriesIsCreated() throws Exception {
        login(1);
        CreateSeriesActivity create = start(CreateSeriesActivity.class);
        create.findViewById(R.id.series_create).performClick();
        idleUntil(() -> "请输入课程标题！".equals(toast()));
        ((EditText) create.findViewById(R.id.series_title_et)).setText("分数入门");
        create.findViewById(R.id.series_create).performClick();
        idleUntil(() -> "请选择课程学段！".equals(toast()));
        pick(create, R.id.series_grade_lay, "五年级");
        create.findViewById(R.id.series_create).performClick();
        idleUntil(() -> "请选择学科分类！".equals(toast()));
        pick(create, R.id.series_subject_lay, "数学");
        // The chosen grade label must appear as its own line of the screen text, which shows the
        // picker wrote it back to the form.
        assertTrue(screen(create).contains("五年级\n"));
        create.findViewById(R.id.series_create).performClick();
        idleUntil(create::isFinishing);
        assertEquals("创建成功了，你可以在草稿箱找到我！", toast());
        // Reads the first entry on page one of user 1's drafts. The test expects the draft it just
        // created to be listed first.
        JsonObject made = data("userV2/userDrafts", "userId", 1, "page", 1, "pageSize", 10).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("分数入门", made.get("title").getAsString());
        assertEquals(5, num(made, "gradeId"));
        assertEquals(2, num(made, "subjectId"));
        assertEquals(1, num(made, "status"));
    }

    @Test
    public void draftPricesDeductionPromotionAndPublishing() throws Exception {
        login(1);
        int id = draft("草稿");
        SeriesDraftEditActivity edit = open(SeriesDraftEditActivity.class, id);
        // The button reading "发布" means the draft has loaded in its unpublished state. A new draft
        // has no lessons, so the empty-course placeholder is shown.
        idleUntil(() -> "发布".equals(((TextView) edit.findViewById(R.id.draft_option_btn)).getText().toString()));
        assertTrue(edit.findViewById(R.id.series_draft_edit_no_course).isShown());

        done(edit, R.id.series_draft_edit_price, "5");
        assertEquals("课程价格最低不能少于10学币！", toast());
        done(edit, R.id.series_draft_edit_price, "50");
        idleUntil(() -> num(series(id), "price") == 50 && num(series(id), "originalPrice") == 50);

        ((Switch) edit.findViewById(R.id.series_draft_edit_is_promote)).setChecked(true);
        done(edit, R.id.series_draft_edit_old_price, "60");
        assertEquals("促销价格要低于课程价格", toast());
        done(edit, R.id.series_draft_edit_old_price, "40");
        idleUntil(() -> num(series(id), "price") == 40 && num(series(id), "originalPrice") == 50);

        ((Switch) edit.findViewById(R.id.series_draft_edit_is_share_deduct)).setChecked(true);
        done(edit, R.id.series_draft_edit_deduct_price, "5");
        assertEquals("抵扣学币最低不能少于10学币！", toast());
        done(edit, R.id.series_draft_edit_deduct_price, "45");
        assertEquals("抵扣学币不能大于促销价格！", toast());
        done(edit, R.id.series_draft_edit_deduct_price, "20");
        idleUntil(() -> num(series(id), "deductPrice") == 20 && series(id).get("isShareDeduct").getAsBoolean());
        done(edit, R.id.series_draft_edit_old_price, "15");
        assertEquals("促销价格不能小于抵扣学币！", toast());

        ((Switch) edit.findViewById(R.id.series_draft_edit_is_join_promotion)).setChecked(true);
        idleUntil(() -> series(id).get("isJoinPromotion").getAsBoolean());
        edit.findViewById(R.id.series_draft_edit_promotion_role).performClick();
        // The rules dialog's WebView is filled with loadDataWithBaseURL rather than a URL, so the
        // shadow's last loaded data is checked for the rules text.
        assertTrue(find(dialog(), "推广活动规则") != null);
        WebView rules = dialog().findViewById(R.id.dialog_promote_role_web);
        assertTrue(shadowOf(rules).getLastLoadDataWithBaseURL().data.contains("奖学金"));
        dialog().findViewById(R.id.dialog_promote_role_close).performClick();

        edit.findViewById(R.id.rightClickLayout).performClick();
        // The preview opens the series detail with the series id and type 2.
        Intent preview = started(edit, SeriesDetActivity.class);
        assertEquals(id, preview.getIntExtra("id", 0));
        assertEquals(2, preview.getIntExtra("type", 0));

        edit.findViewById(R.id.draft_option_btn).performClick();
        // Publishing with zero lessons still asks for confirmation, naming a count of 0. The
        // backend then refuses with "请先上传课程" and the status stays unchanged.
        dialogShows("本套课程总共包含0节视频课程，确认发布？");
        tap(dialog(), "确定");
        idleUntil(() -> "请先上传课程".equals(toast()));

        // Gives the series a lesson and a cover through the backend. Posting ReloadSeriesEvent
        // makes the open editor refetch, so the lesson shows without reopening the screen.
        lesson(id, "第一讲");
        api("userV2/editSeriesPic", "seriesCourseId", id, "picture", "/upload/cover.png");
        EventBus.getDefault().post(new ReloadSeriesEvent());
        shows(edit, "第一讲");
        edit.findViewById(R.id.draft_option_btn).performClick();
        dialogShows("本套课程总共包含1节视频课程，确认发布？");
        tap(dialog(), "确定");
        idleUntil(() -> "发布成功".equals(toast()));
        // A successful publish moves the status from 1 to 2 and turns the button into "下架", which
        // unpublishes. Confirming that returns the status to 1.
        assertEquals(2, num(series(id), "status"));
        idleUntil(() -> "下架".equals(((TextView) edit.findViewById(R.id.draft_option_btn)).getText().toString()));
        settle();

        edit.findViewById(R.id.draft_option_btn).performClick();
        dialogShows("确认下架？");
        tap(dialog(), "确定");
        idleUntil(() -> "下架成功".equals(toast()));
        assertEquals(1, num(series(id), "status"));
    }

    @Test
    public void turningPromotionAndDeductionOffSavesThePlainPrice() throws Exception {
        login(1);
        SeriesDraftEditActivity edit = open(SeriesDraftEditActivity.class, 1);
        // The deduction field showing "5" marks the end of loading, so the other fields are
        // asserted only after it.
        idleUntil(() -> "5".equals(((EditText) edit.findViewById(R.id.series_draft_edit_deduct_price)).getText().toString()));
        assertTrue(((Switch) edit.findViewById(R.id.series_draft_edit_is_promote)).isChecked());
        assertEquals("50", ((EditText) edit.findViewById(R.id.series_draft_edit_price)).getText().toString());
        assertEquals("30", ((EditText) edit.findViewById(R.id.series_draft_edit_old_price)).getText().toString());
        ((Switch) edit.findViewById(R.id.series_draft_edit_is_share_deduct)).setChecked(false);
        idleUntil(() -> !series(1).get("isShareDeduct").getAsBoolean());
        assertEquals(0, num(series(1), "deductPrice"));
        ((Switch) edit.findViewById(R.id.series_draft_edit_is_promote)).setChecked(false);
        idleUntil(() -> num(series(1), "price") == 50);
        assertEquals(50, num(series(1), "originalPrice"));
        assertFalse(edit.findViewById(R.id.series_draft_edit_old_price).isShown());
    }

    @Test
    public void introIsEditedInTheWebEditorAndUnsavedExitAsks() throws Exception {
        login(1);
        SeriesEditIntroActivity intro = open(SeriesEditIntroActivity.class, 1);
        WebView web = first(intro.findViewById(R.id.series_edit_intro_lay), WebView.class);
        ShadowWebView page = shadowOf(web);
        assertEquals(server.url() + "v2/user/editSeriesIntro?seriesCourseId=1", page.getLastLoadedUrl());
        // Fetches the same editor page the WebView loaded, to confirm it embeds the escaped
        // current intro and defines reIsSave.
        String html = post(page.getLastLoadedUrl().replace(server.url(), ""));
        assertTrue(html, html.contains("&lt;p&gt;从数感到逻辑推理。&lt;/p&gt;") && html.contains("function reIsSave()"));

        intro.findViewById(R.id.textRight).performClick();
        assertEquals("javascript:reIsSave()", page.getLastEvaluatedJavascript());
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals("未作修改无须保存！", toast());
        intro.findViewById(R.id.textRight).performClick();
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        // With unsaved edits the save button calls autoSave(). Since that script never runs here,
        // the save endpoint is called directly and the stored intro is checked.
        assertEquals("javascript:autoSave()", page.getLastEvaluatedJavascript());
        api("v2/user/saveSeriesIntro", "seriesCourseId", 1, "introduce", "<p>新的介绍</p>");
        assertEquals("<p>新的介绍</p>", series(1).get("introduce").getAsString());

        intro.findViewById(R.id.leftBackLayout).performClick();
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        // With unsaved edits, back only asks for confirmation. The activity finishes only after
        // "确定" is tapped.
        dialogShows("有修改的内容未保存，退出将不保存内容，确认退出？");
        assertFalse(intro.isFinishing());
        tap(dialog(), "确定");
        assertTrue(intro.isFinishing());

        SeriesEditIntroActivity saved = open(SeriesEditIntroActivity.class, 1);
        // The hardware back key goes through the same reIsSave check. Answering "true" finishes
        // the activity at once, without a dialog.
        saved.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        WebView web2 = first(saved.findViewById(R.id.series_edit_intro_lay), WebView.class);
        shadowOf(web2).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertTrue(saved.isFinishing());
    }

    @Test
    public void lessonsAreListedReorderedDeletedAndAdded() throws Exception {
        login(1);
        int id = draft("草稿");
        lesson(id, "甲");
        lesson(id, "乙");
        lesson(id, "丙");
        CourseEditActivity edit = open(CourseEditActivity.class, id);
        shows(edit, "丙");
        assertTrue(screen(edit).contains("01\n甲\n"));
        edit.findViewById(R.id.rightClickLayout).performClick();
        assertEquals("长按箭头拖动可修改排序哦！", toast());
        assertEquals("取消", ((TextView) edit.findViewById(R.id.textRight)).getText().toString());

        RecyclerView list = edit.findViewById(R.id.course_edit_recycler_view);
        View first = row(list, 0);
        View handle = first.findViewById(R.id.item_edit_course_move);
        assertEquals(View.VISIBLE, handle.getVisibility());
        // Picks a point one pixel inside the first row's drag handle, in the list's coordinates
        // (handle offset plus row offset), at the row's vertical middle.
        float x = handle.getLeft() + first.getLeft() + 1, y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The DOWN event gives the list a gesture in progress, and the long click on the handle
        // starts the drag within it.
        handle.performLongClick();
        for (int i = 1; i <= 2; i++) {
            // Moving to 1.2 row heights below the first row's middle lands inside the second row,
            // so 甲 and 乙 swap. The lift then ends the drag.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 1.2f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.2f, 0));
        // The new order reaches the backend asynchronously, so the server's list is polled every
        // 100 ms until 乙 is first.
        idleUntil(() -> {
            idleFor(100);
            JsonArray l = data("userV2/getCourseList", "seriesCourseId", id).getAsJsonArray("list");
            return l.get(0).getAsJsonObject().get("name").getAsString().equals("乙");
        });
        shows(edit, "01\n乙\n");

        // Deletes the third row, 丙. Two lessons remain both on screen and on the server.
        row(list, 2).findViewById(R.id.item_edit_course_del).performClick();
        idleUntil(() -> "删除成功".equals(toast()));
        idleUntil(() -> !screen(edit).contains("丙"));
        assertEquals(2, data("userV2/getCourseList", "seriesCourseId", id).getAsJsonArray("list").size());

        edit.findViewById(R.id.course_edit_upload).performClick();
        assertEquals(id, started(edit, CreateCourseItemActivity.class).getIntExtra("seriesCourseId", 0));
    }

    @Test
    public void lessonVideoIsUploadedWithProgressAndTheLessonCreated() throws Exception {
        login(1);
        int id = draft("草稿");
        File video = new File(Environment.getExternalStorageDirectory(), "lesson1.mp4");
        byte[] bytes = new byte[300000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(bytes);
        }
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateCourseItemActivity item = open(CreateCourseItemActivity.class, id);
        // The upload button stays hidden until a file is picked.
        assertFalse(item.findViewById(R.id.start_upload).isShown());
        item.findViewById(R.id.course_item_create).performClick();
        assertEquals("请输入课程标题！", toast());
        ((EditText) item.findViewById(R.id.course_item_title)).setText("第一讲 认识分数");
        ((Switch) item.findViewById(R.id.course_item_is_free)).setChecked(true);
        // With a title set, the create button opens the file picker instead of saving directly.
        item.findViewById(R.id.course_item_create).performClick();

        Intent pick = started(item, FilePickerActivity.class);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        // The picker's file list is located by position: the first child of the first child of the
        // content view.
        ListView files = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        idleUntil(() -> files.getAdapter().getCount() > 0);
        files.performItemClick(null, 0, 0);
        // Hands the picker's own result back to the lesson screen as the answer to the intent it
        // started.
        shadowOf(item).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(item.findViewById(R.id.start_upload).isShown());

        item.findViewById(R.id.start_upload).performClick();
        assertEquals("上传中", ((TextView) item.findViewById(R.id.start_upload)).getText().toString());
        // Once uploading, the button reads "上传中". A successful upload leaves the progress bar at
        // 100 and finishes the screen.
        idleUntil(item::isFinishing);
        assertEquals("上传成功！", toast());
        assertEquals(100, ((NumberProgressBar) item.findViewById(R.id.number_progress_bar)).getProgress());

        JsonObject det = data("series/det", "id", id, "userId", 1).getAsJsonArray("lists").get(0).getAsJsonObject();
        assertEquals("第一讲 认识分数", det.get("name").getAsString());
        assertTrue(det.get("isFree").getAsBoolean());
        // The lesson stored on the series keeps the title and the free flag. Its video, fetched
        // through its play URL, equals the written bytes.
        assertArrayEquals(bytes, readBytes(api("vod/getPlayUrl", "videoId", det.get("videoUrl").getAsString()).get("data").getAsString()));
    }

    @Test
    public void aLessonVideoWhoseAuthOrUploadFailedCanBeSentAgain() throws Exception {
        login(1);
        int id = draft("草稿");
        File video = new File(Environment.getExternalStorageDirectory(), "lesson2.mp4");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateCourseItemActivity item = open(CreateCourseItemActivity.class, id);
        ((EditText) item.findViewById(R.id.course_item_title)).setText("第二讲");
        item.findViewById(R.id.course_item_create).performClick();
        ArrayList<EssFile> picked = new ArrayList<>();
        picked.add(new EssFile(video));
        shadowOf(item).receiveResult(started(item, FilePickerActivity.class), Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_result_selection", picked));
        TextView start = item.findViewById(R.id.start_upload);
        String backend = BaseService.BaseUrl;
        // Port 1 on loopback refuses connections, so the first request for upload auth fails with
        // the network-error toast and the button returns to "开始上传".
        BaseService.BaseUrl = "http://127.0.0.1:1/";
        start.performClick();
        idleUntil(start::isEnabled);
        // The real URL is put back only after the failure has been handled, so the retry and later
        // tests reach the backend.
        BaseService.BaseUrl = backend;
        assertEquals(app().getString(R.string.net_error), toast());
        assertEquals("开始上传", start.getText().toString());
        start.performClick(); // the picked file does not exist, so the upload itself fails
        // The button stays disabled while a send is in flight and is enabled again when it ends,
        // here with "上传失败!". The create button is enabled again too.
        assertFalse(start.isEnabled());
        idleUntil(start::isEnabled);
        assertEquals("上传失败!", toast());
        assertTrue(item.findViewById(R.id.course_item_create).isEnabled());
    }

    /**
     * Downloads the URL into a temp file and reads it whole. REPLACE_EXISTING is needed because
     * createTempFile has already created the file, and Files.copy would otherwise throw
     * FileAlreadyExistsException.
     */
    private static byte[] readBytes(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        File tmp = File.createTempFile("video", ".mp4");
        Files.copy(c.getInputStream(), tmp.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return Files.readAllBytes(tmp.toPath());
    }
}
