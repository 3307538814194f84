/*
 * Tests the homework-check flow under Robolectric: shooting a page, uploading it, recognition, the
 * result screen, and the paged history of checks. PhoneCamera replaces the camera so that opening
 * it depends on the CAMERA permission and a shot synchronously delivers a prepared JPEG. Before
 * each test the photo directory is moved to a temporary folder, a back camera is registered, a
 * noise image is encoded as the photo and user 4 is logged in. After each test the directory and
 * the "backend.ocrErrorCount" property are reset. That property sets how many wrong answers the
 * backend reports, and the test that leaves it unset expects recognition to be unavailable.
 */
package com.telnerel.network.homework;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.telnerel.framelibrary.image.util.FileUtils;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.photoview.ImageGalleryActivity;
import com.telnerel.network.R;
import com.telnerel.network.activity.CheckHomeworkActivity;
import com.telnerel.network.activity.CheckRecordActivity;
import com.telnerel.network.activity.CheckResultActivity;
import com.telnerel.network.activity.TakePicActivity;
import com.telnerel.network.browse.JobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Homework check: photograph, upload, recognition, result, report and history. */
@Config(shadows = HomeworkTest.PhoneCamera.class)
public class HomeworkTest extends JobTest {
    /**
     * Requested and granted together. The same order is echoed to onRequestPermissionsResult.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Rule
    public TemporaryFolder sd = new TemporaryFolder();
    private final String sdPath = FileUtils.SDPATH;

    /** The phone's back camera: it needs the permission, focuses as told and shoots the given JPEG. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        /**
         * Static so a test can set them before the shadowed camera exists. phone() resets both
         * before each test.
         */
        static boolean focuses;
        static byte[] photo;
        @RealObject
        private Camera self;

        /**
         * Without the CAMERA permission, opening throws as a failed camera connection would.
         * Otherwise it delegates to the standard shadow.
         */
        @Implementation
        protected static Camera open() {
            if (ContextCompat.checkSelfPermission(app(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open();
        }

        /**
         * Reports the focus result synchronously, with no delay.
         */
        @Override
        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            callback.onAutoFocus(focuses, self);
        }

        /**
         * Ignores the shutter and raw callbacks and hands the prepared photo only to the JPEG
         * callback.
         */
        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(photo, self);
        }
    }

    @Before
    public void phone() throws Exception {
        FileUtils.SDPATH = sd.getRoot() + "/TelneRel/";
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        BufferedImage page = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        Random noise = new Random(1);
        for (int x = 0; x < 600; x++) for (int y = 0; y < 800; y++) page.setRGB(x, y, noise.nextInt());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(page, "jpg", jpeg);
        PhoneCamera.photo = jpeg.toByteArray();
        PhoneCamera.focuses = true;
        login(4);
    }

    @After
    public void noRecognition() {
        System.clearProperty("backend.ocrErrorCount");
        FileUtils.SDPATH = sdPath;
    }

    /**
     * Grants the permissions, shoots once, and waits until either a next activity has been started
     * or the upload-error toast appears.
     */
    private TakePicActivity shoot() throws Exception {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        TakePicActivity take = start(TakePicActivity.class);
        take.findViewById(R.id.picture).performClick();
        idleUntil(() -> shadowOf(take).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast().equals("图片上传错误!"));
        return take;
    }

    /**
     * Returns null instead of throwing when the server answers with a non-success status.
     */
    private byte[] fetch(String url) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.isSuccessful() ? r.body().bytes() : null;
        }
    }

    @Test
    public void photoIsUploadedCheckedShownAndKeptInTheHistory() throws Exception {
        System.setProperty("backend.ocrErrorCount", "2");
        TakePicActivity take = shoot();
        assertTrue(take.findViewById(R.id.picture).isEnabled());
        CheckHomeworkActivity checking = next(take, CheckHomeworkActivity.class);
        String uploaded = checking.getIntent().getStringExtra("picUrl");
        byte[] stored = fetch(server.url() + uploaded.substring(1));
        // The stored image must be non-empty and no larger than 103423 bytes.
        assertTrue(stored.length > 0 && stored.length <= 103423);
        // While waiting, the scan line repeats an endless 1500 ms translate animation.
        Animation scan = checking.findViewById(R.id.scan_line).getAnimation();
        assertTrue(scan instanceof TranslateAnimation);
        assertEquals(Animation.INFINITE, scan.getRepeatCount());
        assertEquals(1500, scan.getDuration());

        settle();
        assertTrue(checking.isFinishing());
        CheckResultActivity result = next(checking, CheckResultActivity.class);
        assertEquals("请认真检查红色方框中的题目!", ((TextView) result.findViewById(R.id.check_result_tv)).getText().toString());
        result.findViewById(R.id.check_result_iv).performClick();
        Intent gallery = shadowOf(result).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(stored.length, fetch(gallery.getStringArrayListExtra("images").get(0)).length);
        // Reads the backend's stored check records to confirm exactly one was kept, with the
        // reported count and the user.
        List<Map<String, Object>> checks = rows("checks");
        assertEquals(1, checks.size());
        assertEquals(2, ((Number) checks.get(0).get("errorCount")).intValue());
        assertEquals(4, ((Number) checks.get(0).get("userId")).intValue());
        result.findViewById(R.id.check_result_retake).performClick();
        assertTrue(result.isFinishing());

        take.findViewById(R.id.textRight).performClick();
        CheckRecordActivity history = next(take, CheckRecordActivity.class);
        settle();
        RecyclerView grid = history.findViewById(R.id.check_record_recycler_view);
        assertEquals("太粗心了有2道题目没有做对哦！", column(grid, R.id.item_check_record_tv));
        row(grid, 0).findViewById(R.id.item_check_record_img).performClick();
        gallery = shadowOf(history).getNextStartedActivity();
        assertEquals(stored.length, fetch(gallery.getStringArrayListExtra("images").get(0)).length);
    }

    @Test
    public void allCorrectHomeworkIsPraised() throws Exception {
        System.setProperty("backend.ocrErrorCount", "0");
        CheckHomeworkActivity checking = next(shoot(), CheckHomeworkActivity.class);
        settle();
        CheckResultActivity result = next(checking, CheckResultActivity.class);
        assertEquals("全部正确，太棒了，继续保持哦！", ((TextView) result.findViewById(R.id.check_result_tv)).getText().toString());
    }

    @Test
    public void withoutRecognitionTheCheckEndsWithTheReasonAndIsNotKept() throws Exception {
        CheckHomeworkActivity checking = next(shoot(), CheckHomeworkActivity.class);
        settle();
        assertEquals("识别服务不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(checking.isFinishing());
        assertNull(shadowOf(checking).getNextStartedActivity());
        assertTrue(rows("checks").isEmpty());
    }

    @Test
    public void failedFocusOrUploadLetsTheUserShootAgain() throws Exception {
        // A failed focus shows "对焦失败!" and re-enables the shutter without taking a picture.
        PhoneCamera.focuses = false;
        shadowOf(app()).grantPermissions(PERMISSIONS);
        TakePicActivity take = start(TakePicActivity.class);
        take.findViewById(R.id.picture).performClick();
        assertEquals("对焦失败!", ShadowToast.getTextOfLatestToast());
        assertTrue(take.findViewById(R.id.picture).isEnabled());

        PhoneCamera.focuses = true;
        // Points the photo directory at a folder that does not exist, so the shot cannot be
        // stored. The screen then reports an upload error and opens nothing.
        FileUtils.SDPATH = sd.getRoot() + "/missing/TelneRel/";
        take.findViewById(R.id.picture).performClick();
        awaitToast("图片上传错误!");
        assertTrue(take.findViewById(R.id.picture).isEnabled());
        assertNull(shadowOf(take).getNextStartedActivity());
    }

    @Test
    public void cameraOpensOnceThePermissionIsGranted() throws Exception {
        TakePicActivity take = start(TakePicActivity.class);
        // Without the permissions, starting the screen issues the system permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(take).getNextStartedActivity().getAction());
        shadowOf(app()).grantPermissions(PERMISSIONS);
        // Replays the grant with the request code 213, where 0 equals PERMISSION_GRANTED. After
        // that the shutter works and one check is stored.
        take.onRequestPermissionsResult(213, PERMISSIONS, new int[]{0, 0});
        System.setProperty("backend.ocrErrorCount", "1");
        take.findViewById(R.id.picture).performClick();
        idleUntil(() -> shadowOf(take).peekNextStartedActivity() != null);
        next(take, CheckHomeworkActivity.class);
        settle();
        assertEquals(1, rows("checks").size());
    }

    @Test
    public void historyPagesTheUsersChecksNewestFirst() throws Exception {
        // User 4 gets 12 checks with errorCount i % 3, so the newest, i = 11, 10 and 9, read 2, 1
        // and 0. User 1's check with 5 errors must not appear.
        for (int i = 0; i < 12; i++) post("youtu/checkHomework", "imgPath", "/h" + i + ".jpg", "userId", 4, "errorCount", i % 3);
        post("youtu/checkHomework", "imgPath", "/other.jpg", "userId", 1, "errorCount", 5);
        CheckRecordActivity history = start(CheckRecordActivity.class);
        settle();
        RecyclerView grid = history.findViewById(R.id.check_record_recycler_view);
        assertEquals(10, dataRows(grid));
        // Reaching position 10, just past the ten loaded rows, makes the list fetch the next page,
        // which brings the total to 12.
        row(grid, 10);
        settle();
        assertEquals(12, dataRows(grid));
        String verdicts = column(grid, R.id.item_check_record_tv);
        assertTrue(verdicts, verdicts.startsWith("太粗心了有2道题目没有做对哦！,太粗心了有1道题目没有做对哦！,全部正确，太棒了，继续保持哦！"));
        assertFalse(verdicts.contains("5道"));
        row(grid, 11).findViewById(R.id.item_check_record_img).performClick();
        // The last row is the oldest check, h0.
        assertEquals(server.url() + "upload/h0.jpg", shadowOf(history).getNextStartedActivity().getStringArrayListExtra("images").get(0));

        login(2);
        history = start(CheckRecordActivity.class);
        settle();
        // A user with no checks sees only the empty-state row.
        assertEquals("暂无数据|\n", rowTexts((RecyclerView) history.findViewById(R.id.check_record_recycler_view)));
    }

    @Test
    public void aHistoryPageThatFailedIsAskedForAgainOnATap() throws Exception {
        for (int i = 0; i < 12; i++) post("youtu/checkHomework", "imgPath", "/h" + i + ".jpg", "userId", 4, "errorCount", i % 3);
        CheckRecordActivity history = start(CheckRecordActivity.class);
        settle();
        RecyclerView grid = history.findViewById(R.id.check_record_recycler_view);
        String backend = BaseService.BaseUrl;
        // The second page is requested while the backend is unreachable, so its footer turns into
        // the retry prompt. After a tap on it and another pass past row 10, the page loads
        // normally.
        BaseService.BaseUrl = "http://127.0.0.1:1/";
        row(grid, 10);
        settle();
        BaseService.BaseUrl = backend;
        assertEquals("加载失败，点击重试\n", texts(row(grid, 10)));
        row(grid, 10).performClick();
        row(grid, 10);
        settle();
        assertEquals(12, dataRows(grid));
        row(grid, 11).findViewById(R.id.item_check_record_img).performClick();
        assertEquals(server.url() + "upload/h0.jpg", shadowOf(history).getNextStartedActivity().getStringArrayListExtra("images").get(0));
    }
}
