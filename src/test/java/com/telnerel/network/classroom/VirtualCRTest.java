/*
 * Covers the virtual classroom list and the courseware upload screen: login redirect, paging,
 * create, delete, help page, entering a room and the solo whiteboard room. Rooms are seeded on the
 * server before the list opens, and uploads build a .pptx on disk with pptx and hand it back
 * through the picker result, as choose does. Results are checked on views, in toasts and through
 * server calls such as the scene list of a whiteboard uuid. The solo room test steps through
 * scenes, the palette and the video views one by one.
 */
package com.telnerel.network.classroom;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.ess.filepicker.model.EssFile;
import com.telnerel.network.R;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.webview.WebActivity;
import com.telnerel.network.activity.mine.UploadPPTActivity;
import com.telnerel.network.activity.mine.vcr.VirtualCRActivity;
import com.telnerel.network.activity.mine.vcr.VirtualClassRoomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The virtual classrooms list and the courseware upload. */
public class VirtualCRTest extends ClassroomTest {

    /**
     * Logs in as the teacher and creates each named room on the server before starting the list,
     * so the first load already contains them.
     */
    private VirtualCRActivity open(String... rooms) throws Exception {
        smsLogin(TEACHER);
        for (String title : rooms) call("vcr/create", "userId", TEACHER, "title", title);
        return start(VirtualCRActivity.class);
    }

    private static String rows(RecyclerView r) throws Exception {
        idleUntil(() -> r.getAdapter().getItemCount() > 0);
        r.measure(0, 0);
        r.layout(0, 0, 1080, 20000);
        return texts(r);
    }

    /**
     * Always acts on the first row, after waiting until the list has loaded.
     */
    private static void clickRow(Activity a, int id) throws Exception {
        RecyclerView r = a.findViewById(R.id.virtual_cr_recycler_view);
        rows(r);
        r.findViewHolderForAdapterPosition(0).itemView.findViewById(id).performClick();
    }

    /** A .pptx of the given number of slides. */
    static File pptx(int slides) throws Exception {
        File f = new File(app().getCacheDir(), "课件.pptx");
        // Builds a zip with presentation.xml holding a slide size, then one empty entry per slide;
        // slides 0 gives no slide entries.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            zip.putNextEntry(new ZipEntry("ppt/presentation.xml"));
            zip.write("<p:presentation><p:sldSz cx=\"12192000\" cy=\"6858000\"/></p:presentation>".getBytes("UTF-8"));
            for (int i = 1; i <= slides; i++) zip.putNextEntry(new ZipEntry("ppt/slides/slide" + i + ".xml"));
        }
        return f;
    }

    /** Picks the file in UploadPPTActivity, uploads it and waits for the conversion to finish. */
    static void upload(UploadPPTActivity up, File file) throws Exception {
        choose(up, file);
        // After choosing, the start button uploads, and the wait ends when the activity finishes
        // itself.
        up.findViewById(R.id.upload_ppt_start).performClick();
        idleUntil(up::isFinishing);
    }

    /** Picks the file in UploadPPTActivity, as the file picker hands it back. */
    static void choose(UploadPPTActivity up, File file) {
        // Permissions are granted first so that the choose button opens the picker.
        grant();
        up.findViewById(R.id.upload_ppt_choose).performClick();
        Intent picker = shadowOf(up).getNextStartedActivity();
        ArrayList<EssFile> picked = new ArrayList<>();
        picked.add(new EssFile(file));
        // The picked file is returned under the extra the upload screen reads, as a list of one.
        shadowOf(up).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_result_selection", picked));
    }

    @Test
    public void listBehindLoginPagedByTen() throws Exception {
        Activity main = start(Activity.class);
        // Without a login, showing the list starts the phone login screen instead.
        VirtualCRActivity.show(main);
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        String[] titles = new String[11];
        for (int i = 0; i < 11; i++) titles[i] = "虚拟" + (i + 1) + "号";
        VirtualCRActivity a = open(titles);
        RecyclerView r = a.findViewById(R.id.virtual_cr_recycler_view);
        String shown = rows(r);
        // Eleven rooms with the newest first: the eleventh is on page one and the first only after
        // the next page loads; "虚拟1号" is not a substring of "虚拟11号", so the check is exact.
        assertTrue(shown, shown.contains("虚拟11号\n创建于：") && !shown.contains("虚拟1号"));
        idleUntil(() -> rows(r).contains("虚拟1号"));
    }

    @Test
    public void createByName() throws Exception {
        VirtualCRActivity a = open();
        a.findViewById(R.id.virtual_cr_create).performClick();
        assertEquals("请输入教室名称", toast());
        ((EditText) a.findViewById(R.id.virtual_cr_name)).setText("我的虚拟教室");
        a.findViewById(R.id.virtual_cr_create).performClick();
        idleUntil(() -> "创建成功".equals(toast()));
        idleUntil(() -> rows(a.findViewById(R.id.virtual_cr_recycler_view)).contains("我的虚拟教室"));
        // After a successful create the name field is emptied.
        assertEquals("", ((EditText) a.findViewById(R.id.virtual_cr_name)).getText().toString());
    }

    @Test
    public void delete() throws Exception {
        VirtualCRActivity a = open("要删的教室");
        clickRow(a, R.id.tem_virtual_cr_del);
        idleUntil(() -> !rows(a.findViewById(R.id.virtual_cr_recycler_view)).contains("要删的教室"));
        // The server must hold no rooms after the delete.
        assertEquals(0, call("vcr/list", "userId", TEACHER, "page", 1, "pageSize", 10).getAsJsonObject("data").get("totalRow").getAsInt());
    }

    @Test
    public void coursewareUploadConvertsThePpt() throws Exception {
        VirtualCRActivity a = open("课件教室");
        clickRow(a, R.id.item_virtual_cr_upload_ppt);
        UploadPPTActivity up = next(a, UploadPPTActivity.class);
        // The upload screen receives the room's whiteboard uuid, later used to read its scenes.
        String uuid = up.getIntent().getStringExtra("uuid");
        assertTrue(uuid.length() > 0);
        upload(up, pptx(3));
        assertEquals("PPT已上传完成！", toast());
        // A three-slide file must become three scenes in the room's whiteboard.
        assertEquals(3, call("stub/white/scenes", "uuid", uuid).getAsJsonArray("data").size());
        idle();
        // After a further idle the progress bar must stand at 100.
        assertEquals(100, ((com.daimajia.numberprogressbar.NumberProgressBar) up.findViewById(R.id.upload_ppt_number_progress_bar)).getProgress());
    }

    @Test
    public void aPptUploadThatFailedCanBeStartedAgain() throws Exception {
        smsLogin(TEACHER);
        UploadPPTActivity up = Robolectric.buildActivity(UploadPPTActivity.class,
                new Intent().putExtra("uuid", "u1").putExtra("roomToken", "t1")).setup().get();
        // The chosen file does not exist, so the upload fails and the screen must let the user
        // start again.
        choose(up, new File(app().getCacheDir(), "不在了.pptx"));
        TextView start = up.findViewById(R.id.upload_ppt_start);
        start.performClick();
        idleUntil(start::isEnabled);
        assertEquals("上传失败，请重试！", toast());
        assertEquals("开始上传", start.getText().toString());
        assertTrue(up.findViewById(R.id.upload_ppt_choose).isEnabled());
    }

    @Test
    public void uploadOfAFileThatIsNoPptFails() throws Exception {
        smsLogin(TEACHER);
        ActivityController<UploadPPTActivity> c = Robolectric.buildActivity(UploadPPTActivity.class,
                new Intent().putExtra("uuid", "u1").putExtra("roomToken", "t1")).setup();
        UploadPPTActivity up = c.get();
        File bad = new File(app().getCacheDir(), "坏的.pptx");
        // A zero-byte file uploads but fails conversion.
        new FileOutputStream(bad).close();
        upload(up, bad);
        assertEquals("PPT转换失败，请重试！", toast());
        // The controller is destroyed here, as this activity is not tracked elsewhere.
        c.destroy();
    }

    @Test
    public void helpPage() throws Exception {
        VirtualCRActivity a = open();
        a.findViewById(R.id.rightClickLayout).performClick();
        // The help page opens the server's intro path in the web screen.
        assertEquals(server.url() + "v2/vcrIntroA", next(a, WebActivity.class).getIntent().getStringExtra("Url"));
    }

    @Test
    public void enterAfterPermissions() throws Exception {
        VirtualCRActivity a = open("进入的教室");
        grant();
        clickRow(a, R.id.item_virtual_cr_join);
        Intent room = shadowOf(a).getNextStartedActivity();
        assertEquals(VirtualClassRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("进入的教室", room.getStringExtra("ecHANEL_TITLE"));
        // The whiteboard uuid and token passed to the room must be non-empty.
        assertTrue(room.getStringExtra("ecUUID").length() > 0 && room.getStringExtra("ecROOM_TOKEN").length() > 0);
    }

    @Test
    public void soloWhiteboardWithOwnCamera() throws Exception {
        smsLogin(TEACHER);
        call("vcr/create", "userId", TEACHER, "title", "独自的教室");
        JsonObject row = call("vcr/list", "userId", TEACHER, "page", 1, "pageSize", 10).getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        String uuid = row.get("whiteRoomUuid").getAsString(), token = row.get("whiteRoomToken").getAsString();
        // Three slides are added to the room's whiteboard before it opens.
        ppt(uuid, token, 3);
        VirtualClassRoomActivity a = Robolectric.buildActivity(VirtualClassRoomActivity.class, new Intent().putExtra("ecHANEL_TITLE", "独自的教室")
                .putExtra("ecUUID", uuid).putExtra("ecROOM_TOKEN", token)).setup().visible().get();
        TextView counts = a.findViewById(R.id.room_scene_counts), current = a.findViewById(R.id.room_scene_current);
        // With three slides added the count reads 4, so the room holds one more scene besides
        // them.
        idleUntil(() -> "4".equals(counts.getText().toString()));
        assertEquals("《独自的教室》", ((TextView) a.findViewById(R.id.secret_live_title)).getText().toString());
        a.findViewById(R.id.next).performClick();
        idle();
        // Next moves from scene 1 to 2; the deletion below then drops the count from 4 to 3, and
        // previous goes back to scene 1.
        assertEquals("2", current.getText().toString());
        a.findViewById(R.id.delete_ppt).performClick();
        idle();
        assertEquals("3", counts.getText().toString());
        a.findViewById(R.id.previous).performClick();
        idle();
        assertEquals("1", current.getText().toString());
        a.findViewById(R.id.iv_pencil_icon).performClick();
        // The pencil slides the palette out; 700 ms lets the animation move it before its offset
        // is checked, and the following idle lets it end.
        idleFor(700);
        assertTrue(a.findViewById(R.id.ll_palette).getTranslationX() > 0);
        idleFor(1000);
        a.findViewById(R.id.btn_1).performClick();
        // Clicking btn_1 must leave its tag null.
        assertEquals(null, a.findViewById(R.id.btn_1).getTag());
        a.findViewById(R.id.video_to_big_view).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.big_video_view_layout).getVisibility());
        // The big video view holds one child, the user's own camera.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.teacher_big_video)).getChildCount());
        a.findViewById(R.id.btn_hide).performClick();
        // Hiding the controls also hides the pencil button.
        assertEquals(View.GONE, a.findViewById(R.id.iv_pencil_icon).getVisibility());
        a.findViewById(R.id.close_room).performClick();
        assertTrue(a.isFinishing());
    }
}
