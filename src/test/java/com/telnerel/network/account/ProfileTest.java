/*
 * Robolectric tests that log in as a seeded user, drive the profile screens by clicking views, and
 * check what those screens show, which activities they start, and what the server records through
 * user(...) and post(...). Each test logs in first and then starts or reaches the screen under
 * test. Asynchronous results are awaited with idleUntil or awaitToast before any assertion.
 * Location and identity-check outcomes are steered by stub.location.* and stub.cdp.* system
 * properties, which a test sets before the screen runs. The ID-card test swaps EventBus
 * subscribers to capture the camera's PhotoEvent and then feeds a photo back to the form.
 */
package com.telnerel.network.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnerel.framelibrary.image.ImageSelectActivity;
import com.telnerel.framelibrary.image.entity.ImageEntity;
import com.telnerel.network.R;
import com.telnerel.network.activity.AboutActivity;
import com.telnerel.network.activity.ChangeDataActivity;
import com.telnerel.network.activity.ChooseAreaActivity;
import com.telnerel.network.activity.InviteFriendsActivity;
import com.telnerel.network.activity.MainActivity;
import com.telnerel.network.activity.RealNameAuthActivity;
import com.telnerel.network.activity.SettingActivity;
import com.telnerel.network.activity.TakePicActivity;
import com.telnerel.network.activity.mine.DraftsActivity;
import com.telnerel.network.activity.mine.MineFavSeriesActivity;
import com.telnerel.network.activity.mine.WalletActivity;
import com.telnerel.network.activity.mine.mineCourse.MineCourseActivity;
import com.telnerel.network.activity.mine.mineOrder.MineOrderActivity;
import com.telnerel.network.activity.mine.minePage.UserPageActivity;
import com.telnerel.network.activity.mine.promote.PromoteAdActivity;
import com.telnerel.network.activity.mine.scr.SharedCRActivity;
import com.telnerel.network.activity.mine.vcr.VirtualCRActivity;
import com.telnerel.network.activity.online.JoinSecretCourseActivity;
import com.telnerel.network.activity.online.SecretLiveRoomActivity;
import com.telnerel.network.cdpauth.IDCardTakeActivity;
import com.telnerel.network.cdpauth.PhotoEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import library.cdpdata.com.cdplibrary.InteractiveActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab, settings, one profile field, the area picker, real-name check and the ID-card camera. */
public class ProfileTest extends AccountBase {

    /**
     * Runs after each test and clears every stub.location.* and stub.cdp.* key that the tests here
     * set. System properties are process-wide, so a leftover location fix or check score would
     * otherwise change the next test's outcome.
     */
    @After
    public void clearSettings() {
        for (String key : new String[]{"lat", "lng", "city", "adcode", "province", "district"}) System.clearProperty("stub.location." + key);
        for (String key : new String[]{"name", "idcard", "score", "face"}) System.clearProperty("stub.cdp." + key);
    }

    /**
     * Logs in as userId, starts MainActivity, and clicks the fourth radio button to switch to the
     * me tab. login runs before start so the activity comes up with that user already logged in.
     */
    private MainActivity meTab(int userId) throws Exception {
        login(userId);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.fourth_rb).performClick();
        return main;
    }

    @Test
    public void meTabShowsTheUserAndItsStartedClassGoesLive() throws Exception {
        grant();
        MainActivity main = meTab(1);
        final TextView nick = main.findViewById(R.id.user_cen_nick_name);
        final RecyclerView notices = main.findViewById(R.id.user_cen_live_notice_recycler_view);
        // The nickname and the live-notice list load asynchronously, so the test waits for both
        // before reading the phone label. It expects user 1's nickname and at least one
        // ready-to-start course.
        idleUntil(() -> "王老师".equals(nick.getText().toString()) && notices.getAdapter().getItemCount() > 0);
        assertEquals("13800000001", ((TextView) main.findViewById(R.id.user_cen_phone)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_cen_live_notice).getVisibility());
        View first = row(notices, 0);
        // The row's text is expected as the course title, the lecturer line and the button label,
        // each ending in a newline.
        assertEquals("分数的加减法\n讲师：王老师\n去上课\n", texts(first));

        // The row's go button starts SecretLiveRoomActivity with role 1 for user 1, channel
        // 100001, channel id 1 and room uuid seedroom1. CourseTabsTest expects role 2 when buyer
        // user 4 joins the same course.
        first.findViewById(R.id.item_ready_to_start_go).performClick();
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(SecretLiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(1, room.getIntExtra("C_Role", 0));
        assertEquals("100001", room.getStringExtra("ecHANEL"));
        assertEquals(1, room.getIntExtra("ecHANEL_ID", 0));
        assertEquals("seedroom1", room.getStringExtra("ecUUID"));
    }

    @Test
    public void meTabEntriesOpenTheirScreens() throws Exception {
        MainActivity main = meTab(4);
        int[] ids = {R.id.user_cen_more, R.id.user_cen_create_course, R.id.user_cen_mine_course, R.id.user_cen_order,
                R.id.user_cen_jump_wallet, R.id.user_cen_jump_collect, R.id.user_cen_jump_share, R.id.user_cen_jump_check,
                R.id.user_cen_jump_about, R.id.user_cen_to_secret, R.id.user_cen_jump_promote, R.id.user_cen_virtual_cr, R.id.user_cen_shared_cr};
        Class<?>[] screens = {SettingActivity.class, DraftsActivity.class, MineCourseActivity.class, MineOrderActivity.class,
                WalletActivity.class, MineFavSeriesActivity.class, InviteFriendsActivity.class, TakePicActivity.class,
                AboutActivity.class, JoinSecretCourseActivity.class, PromoteAdActivity.class, VirtualCRActivity.class, SharedCRActivity.class};
        // ids and screens are parallel arrays: clicking ids[i] must start screens[i].
        // getNextStartedActivity consumes the queued intent, so each iteration checks only the
        // activity started by its own click.
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Unlike the other entries, the user card does not start its screen synchronously. The
        // test therefore waits until a started intent with a component is queued before reading
        // it.
        main.findViewById(R.id.user_cen_user_lay).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null && shadowOf(main).peekNextStartedActivity().getComponent() != null);
        assertEquals(UserPageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsShowTheProfileAndChangeSexGradeAndAvatar() throws Exception {
        login(4);
        SettingActivity settings = start(SettingActivity.class);
        final TextView grade = settings.findViewById(R.id.settings_grade_tv);
        final TextView auth = settings.findViewById(R.id.settings_auth);
        // Grade and auth status arrive asynchronously. Waiting on both means the whole profile is
        // bound before the screen text is checked.
        idleUntil(() -> "初二".equals(grade.getText().toString()) && auth.getText().length() > 0);
        String screen = texts(settings);
        // Passing screen as the message prints the full screen text if the check fails.
        assertTrue(screen, screen.contains("小明\n") && screen.contains("男\n") && screen.contains("浙江省 金华市 婺城区\n"));
        assertEquals("未提交", auth.getText().toString());
        // User 4 has the not-submitted status, and tapping that row opens RealNameAuthActivity.
        settings.findViewById(R.id.settings_auth_rl).performClick();
        assertEquals(RealNameAuthActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The sex row opens a dialog. Choosing the 女 option must update both the stored user (sex
        // code 2) and the label.
        settings.findViewById(R.id.settings_sex_ll).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女");
        final TextView sex = settings.findViewById(R.id.settings_sex);
        idleUntil(() -> user(4).getSex() == 2 && "女".equals(sex.getText().toString()));

        settings.findViewById(R.id.settings_grade_rl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final RecyclerView grades = dialog.findViewById(R.id.dialog_set_recycler_view);
        // The grade list fills asynchronously, and more than 2 items are needed so that row 2
        // exists. The row's label is read before confirming, and the stored type name must equal
        // it once the dialog has closed.
        idleUntil(() -> grades.getAdapter().getItemCount() > 2);
        row(grades, 2).performClick();
        String chosen = ((TextView) row(grades, 2).findViewById(R.id.select_category)).getText().toString();
        dialog.findViewById(R.id.dialog_set_confirm).performClick();
        idleUntil(() -> chosen.equals(user(4).getTypeName()) && !dialog.isShowing());

        // Camera and storage permissions are granted before tapping the avatar row, which then
        // starts ImageSelectActivity for a result.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.findViewById(R.id.account_setting_ll).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectActivity.class.getName(), pick.getComponent().getClassName());
        File photo = jpeg("face.jpg");
        ArrayList<ImageEntity> picked = new ArrayList<>();
        picked.add(new ImageEntity("face.jpg", photo.getPath(), photo.lastModified()));
        // The picked file goes back as an ArrayList of ImageEntity under EXTRA_RESULT with
        // RESULT_OK.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT", picked));
        awaitToast("头像修改成功!");
        // After the success toast, the stored avatar path starts with /upload/. Dropping the
        // leading slash gives a path that post(...) returns with a non-empty body, showing the
        // upload reached the server.
        String avatar = user(4).getAvatar();
        assertTrue(avatar, avatar.startsWith("/upload/"));
        assertTrue(post(avatar.substring(1)).length() > 0);
    }

    @Test
    public void settingsClearTheCache() throws Exception {
        login(4);
        // A 4096-byte file is written to the cache dir before the screen starts, so the size label
        // ends in KB. After clearing, the label reads 0K.
        Files.write(new File(app().getCacheDir(), "page.bin").toPath(), new byte[4096]);
        SettingActivity settings = start(SettingActivity.class);
        final TextView cache = settings.findViewById(R.id.settings_cache);
        idleUntil(() -> cache.getText().toString().endsWith("KB"));
        settings.findViewById(R.id.settings_clear_cache_rl).performClick();
        awaitToast("清理完成");
        assertEquals("0K", cache.getText().toString());
    }

    @Test
    public void nicknameAndIntroAreEditedOneFieldAtATime() throws Exception {
        login(4);
        SettingActivity settings = start(SettingActivity.class);
        final TextView nick = settings.findViewById(R.id.settings_nickname);
        idleUntil(() -> nick.getText().length() > 0);
        settings.findViewById(R.id.settings_nickname_ll).performClick();
        ChangeDataActivity change = next(settings, ChangeDataActivity.class);
        EditText name = change.findViewById(R.id.change_data_et2);
        assertEquals("小明", name.getText().toString());
        // A single space counts as empty, so saving it shows the enter-nickname toast instead of
        // saving.
        name.setText(" ");
        change.findViewById(R.id.rightClickLayout).performClick();
        awaitToast("请先输入昵称");
        name.setText("大明");
        change.findViewById(R.id.rightClickLayout).performClick();
        // A valid name finishes the editor, and the settings label then shows the new name.
        idleUntil(change::isFinishing);
        idleUntil(() -> "大明".equals(nick.getText().toString()));

        // The intro row opens the same ChangeDataActivity. It edits change_data_et, whose hint
        // states the 50-character limit, instead of change_data_et2.
        settings.findViewById(R.id.settings_introduce_ll).performClick();
        ChangeDataActivity intro = next(settings, ChangeDataActivity.class);
        EditText text = intro.findViewById(R.id.change_data_et);
        assertEquals("请输入简介（最多50个字）", text.getHint().toString());
        text.setText("爱好数学");
        intro.findViewById(R.id.rightClickLayout).performClick();
        idleUntil(() -> "爱好数学".equals(user(4).getIntroduce()));
    }

    @Test
    public void areaIsPickedLevelByLevelOrFromTheFix() throws Exception {
        login(4);
        // With no stub.location.* properties set, the label starts with the failure text and
        // tapping it leaves the screen open.
        ChooseAreaActivity unlocated = Robolectric.buildActivity(ChooseAreaActivity.class,
                new Intent(app(), ChooseAreaActivity.class).putExtra("pid", 0).putExtra("type", 1)).setup().get();
        final TextView label = unlocated.findViewById(R.id.location_area_name);
        idleUntil(() -> label.getText().toString().startsWith("定位失败"));
        unlocated.findViewById(R.id.location_area_layout).performClick();
        assertFalse(unlocated.isFinishing());

        final RecyclerView areas = unlocated.findViewById(R.id.choose_area_recycler_view);
        // Drills down province, then city, then district. Each level loads asynchronously, so the
        // test waits until the name is listed, then clicks the row at that name's index among the
        // newline-split texts. After the third pick the screen finishes and the names are stored
        // comma-joined.
        for (String name : new String[]{"浙江省", "杭州市", "滨江区"}) {
            idleUntil(() -> areas.getAdapter().getItemCount() > 0 && texts(areas).contains(name + "\n"));
            String[] shown = texts(areas).split("\n");
            row(areas, java.util.Arrays.asList(shown).indexOf(name)).performClick();
        }
        idleUntil(unlocated::isFinishing);
        assertEquals("浙江省,杭州市,滨江区", user(4).getLocation());

        // Setting all six location properties gives this second screen a fix. Its label joins
        // province, city and district with spaces, and tapping it stores them comma-joined without
        // drilling.
        System.setProperty("stub.location.lat", "30.2");
        System.setProperty("stub.location.lng", "120.1");
        System.setProperty("stub.location.province", "浙江省");
        System.setProperty("stub.location.city", "杭州市");
        System.setProperty("stub.location.district", "西湖区");
        System.setProperty("stub.location.adcode", "330106");
        ChooseAreaActivity located = Robolectric.buildActivity(ChooseAreaActivity.class,
                new Intent(app(), ChooseAreaActivity.class).putExtra("pid", 0).putExtra("type", 1)).setup().get();
        final TextView fix = located.findViewById(R.id.location_area_name);
        idleUntil(() -> "浙江省 杭州市 西湖区".equals(fix.getText().toString()));
        located.findViewById(R.id.location_area_layout).performClick();
        idleUntil(located::isFinishing);
        assertEquals("浙江省,杭州市,西湖区", user(4).getLocation());
    }

    /**
     * Opens the real-name form, fills in name and ID number, and presses next. The caller then
     * awaits either a toast or the liveness step.
     */
    private RealNameAuthActivity realNameForm(String name, String idCard) {
        RealNameAuthActivity auth = start(RealNameAuthActivity.class);
        ((EditText) auth.findViewById(R.id.auth_true_name)).setText(name);
        ((EditText) auth.findViewById(R.id.auth_id_card_num)).setText(idCard);
        auth.findViewById(R.id.auth_next).performClick();
        return auth;
    }

    /**
     * Waits for the form to start InteractiveActivity for a result, builds that activity from the
     * same intent, then returns RESULT_OK with no data. The outcome depends on the stub.cdp.*
     * values the caller set.
     */
    private void passLiveness(RealNameAuthActivity auth) throws Exception {
        idleUntil(() -> shadowOf(auth).peekNextStartedActivityForResult() != null);
        Intent liveness = shadowOf(auth).getNextStartedActivityForResult().intent;
        assertEquals(InteractiveActivity.class.getName(), liveness.getComponent().getClassName());
        Robolectric.buildActivity(InteractiveActivity.class, liveness).setup();
        shadowOf(auth).receiveResult(liveness, Activity.RESULT_OK, null);
    }

    @Test
    public void realNameCheckPassesOnAMatchingFaceAndFailsOtherwise() throws Exception {
        login(4);
        System.setProperty("stub.cdp.name", "张小明");
        System.setProperty("stub.cdp.idcard", "330102200801011234");
        System.setProperty("stub.cdp.face", jpeg("live.jpg").getPath());
        System.setProperty("stub.cdp.score", "0.5");

        // A name that differs from stub.cdp.name fails without any liveness step, and next is
        // enabled again.
        RealNameAuthActivity wrong = realNameForm("李四", "330102200801011234");
        awaitToast("实名认证失败");
        assertTrue(wrong.findViewById(R.id.auth_next).isEnabled());

        // With a matching name, a score of 0.5 passes liveness but still fails, and the toast
        // prints the score to two decimals. No status is recorded for user 4.
        RealNameAuthActivity unlike = realNameForm("张小明", "330102200801011234");
        passLiveness(unlike);
        awaitToast("实名认证失败，匹配相似度：0.50");
        assertTrue(unlike.findViewById(R.id.auth_next).isEnabled());
        assertFalse(post("student/stuIsAuth?userId=4").contains("status"));

        // Raising the score to 0.86 lets the same form succeed: the screen finishes and the auth
        // query returns status 1. The passing threshold therefore lies above 0.5 and at or below
        // 0.86.
        System.setProperty("stub.cdp.score", "0.86");
        RealNameAuthActivity auth = realNameForm("张小明", "330102200801011234");
        passLiveness(auth);
        awaitToast("实名认证成功，你可以开设直播课了！");
        assertTrue(auth.isFinishing());
        assertTrue(post("student/stuIsAuth?userId=4").contains("\"status\":1"));
    }

    @Test
    public void rejectedVerificationLetsTheUserTryAgain() throws Exception {
        login(4);
        System.setProperty("stub.cdp.name", "张小明");
        System.setProperty("stub.cdp.idcard", "33010220080101");
        System.setProperty("stub.cdp.face", jpeg("live.jpg").getPath());
        System.setProperty("stub.cdp.score", "0.9");
        // A 14-digit ID number is rejected after liveness with the invalid-name-or-ID toast, even
        // with a matching name and a 0.9 score. The form stays open with next enabled.
        RealNameAuthActivity auth = realNameForm("张小明", "33010220080101");
        passLiveness(auth);
        awaitToast("姓名或身份证号无效");
        assertTrue(auth.findViewById(R.id.auth_next).isEnabled());
        assertFalse(auth.isFinishing());
    }

    /**
     * EventBus subscriber that keeps each PhotoEvent's bytes in arrival order, so the camera test
     * can count how many photos were taken.
     */
    public static class Photos {
        final ArrayList<byte[]> taken = new ArrayList<>();

        @Subscribe
        public void on(PhotoEvent event) {
            taken.add(event.datas);
        }
    }

    @Test
    public void idCardCameraTakesOnePhotoAndTheScanFillsTheForm() throws Exception {
        login(4);
        System.setProperty("stub.cdp.name", "张小明");
        System.setProperty("stub.cdp.idcard", "330102200801011234");
        // Camera permission, one back-facing camera, and a 1280x720 high-quality profile for
        // camera 0 are registered with the shadows before the form starts.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, 0, 0, 0, 0, 0, 1280, 720, 0, 0, 0, 0));
        RealNameAuthActivity auth = start(RealNameAuthActivity.class);
        auth.findViewById(R.id.auth_scan_card).performClick();
        // auth is unregistered while the camera runs, so the photo event reaches only the Photos
        // collector. It is registered again for the scan step.
        EventBus.getDefault().unregister(auth);
        IDCardTakeActivity camera = next(auth, IDCardTakeActivity.class);
        Photos photos = new Photos();
        EventBus.getDefault().register(photos);
        try {
            // A shutter press before the surface exists produces no photo.
            camera.findViewById(R.id.btn_take_photo).performClick();
            assertTrue(photos.taken.isEmpty());
            // The first surfaceCreated call leaves a Camera in mCamera. A 1280x720 preview size is
            // then added and surfaceCreated runs again, yet a press right after still yields
            // nothing.
            SurfaceHolder holder = ((SurfaceView) camera.findViewById(R.id.surface_view)).getHolder();
            camera.surfaceCreated(holder);
            Camera device = ReflectionHelpers.getField(camera, "mCamera");
            Camera.Parameters parameters = device.getParameters();
            shadowOf(parameters).addSupportedPreviewSize(1280, 720);
            device.setParameters(parameters);
            camera.surfaceCreated(holder);
            camera.findViewById(R.id.btn_take_photo).performClick();
            assertTrue(photos.taken.isEmpty());
            // Once more than 1100 ms have passed, the third press captures exactly one photo and
            // finishes the camera screen.
            long ready = System.currentTimeMillis() + 1100;
            idleUntil(() -> System.currentTimeMillis() > ready);
            camera.findViewById(R.id.btn_take_photo).performClick();
            assertEquals(1, photos.taken.size());
            assertTrue(camera.isFinishing());
        } finally {
            // Unregistering in finally keeps the collector off the default bus even if an
            // assertion failed.
            EventBus.getDefault().unregister(photos);
        }

        EventBus.getDefault().register(auth);
        // A PhotoEvent carrying a card JPEG is posted to auth. The scan then fills the name and ID
        // number from stub.cdp.name and stub.cdp.idcard.
        PhotoEvent event = new PhotoEvent();
        event.datas = Files.readAllBytes(jpeg("card.jpg").toPath());
        EventBus.getDefault().post(event);
        final EditText name = auth.findViewById(R.id.auth_true_name);
        idleUntil(() -> "张小明".equals(name.getText().toString()));
        assertEquals("330102200801011234", ((EditText) auth.findViewById(R.id.auth_id_card_num)).getText().toString());
    }
}
