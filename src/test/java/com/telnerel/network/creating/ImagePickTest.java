/*
 * Tests the image picker against a fake media store, then the cover step of the series draft
 * editor. Media is a ContentProvider registered under the media-store authority; it answers every
 * query with rows for the PNG files that the setup method writes to external storage. Grid
 * position 0 holds the camera tile, and the images follow newest first. The tests tap tiles, then
 * read the picker's result intent. In the cover test each result is handed back by hand with
 * receiveResult, first from picker to editor, then from the cropper to the editor. The uploaded
 * file is then fetched from the test server to check its 5:2 shape.
 */
package com.telnerel.network.creating;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telnerel.framelibrary.image.ImageSelectActivity;
import com.telnerel.framelibrary.image.entity.ImageEntity;
import com.telnerel.framelibrary.photoview.ImageGalleryActivity;
import com.telnerel.network.R;
import com.telnerel.network.UIHelper;
import com.telnerel.network.activity.mine.series.SeriesDraftEditActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local image picker, and the cover step of editing a series draft (pick, crop 5:2, compress, upload). */
public class ImagePickTest extends CreatingTest {

    /** The phone's media store: the images the test put on its storage, newest first. */
    public static class Media extends ContentProvider {
        /**
         * Files in the order they were written; it is static, so the setup method clears it before
         * each test.
         */
        static final List<File> IMAGES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Rows are added from the last file back to the first, so the newest image comes
            // first. Selection, arguments and sort order are ignored.
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = IMAGES.size() - 1; i >= 0; i--) {
                File f = IMAGES.get(i);
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    String col = projection[k];
                    // Columns are filled by name. Any column not matched gets the position plus
                    // one, so p1 gets 1 and p3 gets 3. Every row claims image/png as its MIME
                    // type.
                    row[k] = col.equals(MediaStore.Images.Media.DATA) ? f.getPath() : col.equals(MediaStore.Images.Media.DISPLAY_NAME) ? f.getName()
                            : col.equals(MediaStore.Images.Media.MIME_TYPE) ? "image/png" : col.equals(MediaStore.Images.Media.SIZE) ? f.length() : i + 1;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever the method, the argument is taken as a file path and returned as a file Uri
            // under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File img1, img2, img3;

    @Before
    public void photos() throws Exception {
        // Clearing first keeps files from an earlier test out of the grid.
        Media.IMAGES.clear();
        img1 = photo("p1.png", 1000, 800);
        img2 = photo("p2.png", 600, 600);
        img3 = photo("p3.png", 400, 300);
        // Registering under the media-store authority sends the picker's queries to Media.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        // Granting both permissions up front lets the picker load without asking for them.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Writes a solid red PNG of the given size into DCIM and registers it with Media. With three
     * images the grid holds: 1 is p3, 2 is p2 and 3 is p1.
     */
    private static File photo(String name, int w, int h) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Media.IMAGES.add(f);
        return f;
    }

    private static ImageSelectActivity picker(Intent intent) throws Exception {
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.image_select_rv);
        // The grid adapter is set after an asynchronous load, so tiles can only be tapped once it
        // exists.
        idleUntil(() -> grid.getAdapter() != null);
        return picker;
    }

    private static void tile(ImageSelectActivity picker, int position) {
        row((RecyclerView) picker.findViewById(R.id.image_select_rv), position).findViewById(R.id.item_image_select_image).performClick();
    }

    @SuppressWarnings("unchecked")
    private static List<String> result(Activity picker) {
        List<String> paths = new ArrayList<>();
        // The result is the list of selected ImageEntity objects under EXTRA_RESULT; only their
        // paths are compared.
        for (ImageEntity e : (ArrayList<ImageEntity>) shadowOf(picker).getResultIntent().getSerializableExtra(ImageSelectActivity.EXTRA_RESULT)) {
            paths.add(e.getPath());
        }
        return paths;
    }

    @Test
    public void imagesArePickedUpToTheLimitPreviewedAndReturned() throws Exception {
        Activity host = start(Activity.class);
        ArrayList<ImageEntity> selected = new ArrayList<>(Arrays.asList(new ImageEntity("p1.png", img1.getPath(), 0)));
        // Limit 2, with p1 already selected.
        UIHelper.showImageSelect(host, 2, selected, true, 7);
        ImageSelectActivity picker = picker(started(host, ImageSelectActivity.class));
        TextView num = picker.findViewById(R.id.image_select_num_tv);
        assertTrue(screen(picker).contains("所有图片"));
        // Four items: the camera tile plus three images.
        assertEquals(4, ((RecyclerView) picker.findViewById(R.id.image_select_rv)).getAdapter().getItemCount());
        assertEquals("1 / 2", num.getText().toString());

        // Tile 3 is the preselected p1, so tapping it deselects it: 0 / 2. Tiles 2 and 1 then add
        // p2 and p3.
        tile(picker, 3);
        assertEquals("0 / 2", num.getText().toString());
        tile(picker, 2);
        tile(picker, 1);
        assertEquals("2 / 2", num.getText().toString());
        // A third selection is refused with the limit toast, and the count stays at 2 / 2.
        tile(picker, 3);
        assertEquals("您最多只能选2张！", toast());
        assertEquals("2 / 2", num.getText().toString());

        picker.findViewById(R.id.image_select_preview_tv).performClick();
        Intent gallery = started(picker, ImageGalleryActivity.class);
        // The preview gets the selected paths in the order they were tapped, starting at position
        // 0.
        assertEquals(Arrays.asList(img2.getPath(), img3.getPath()), gallery.getStringArrayListExtra("images"));
        assertEquals(0, gallery.getIntExtra("position", -1));

        picker.findViewById(R.id.image_select_finish_tv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList(img2.getPath(), img3.getPath()), result(picker));
    }

    @Test
    public void cameraShowsWithoutImagesAndItsPhotoIsReturnedAtOnce() throws Exception {
        // With no images the grid holds only the camera tile at position 0.
        Media.IMAGES.clear();
        Activity host = start(Activity.class);
        UIHelper.showImageSelectOnlyOne(host, true, 7);
        ImageSelectActivity picker = picker(started(host, ImageSelectActivity.class));
        row((RecyclerView) picker.findViewById(R.id.image_select_rv), 0).findViewById(R.id.item_image_select_camera).performClick();
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The test writes the photo to the file named in EXTRA_OUTPUT, since that file is what the
        // picker reads back.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(shot));
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // In this single-pick mode the camera result finishes the picker at once with the shot as
        // its only path.
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList(shot.getPath()), result(picker));

    }

    @Test
    public void coverIsPickedCroppedFiveToTwoCompressedAndUploaded() throws Exception {
        login(1);
        int id = api("userV2/createSeries", "userId", 1, "title", "草稿", "gradeId", 4, "subjectId", 2).get("data").getAsInt();
        SeriesDraftEditActivity edit = Robolectric.buildActivity(SeriesDraftEditActivity.class,
                new Intent(app(), SeriesDraftEditActivity.class).putExtra("seriesCourseId", id)).setup().get();
        // Lets the draft load before the cover view is tapped.
        idle();
        edit.findViewById(R.id.series_draft_edit_picture).performClick();
        Intent pick = started(edit, ImageSelectActivity.class);
        ImageSelectActivity picker = picker(pick);
        // Tile 1 is the newest image, p3 (400 by 300).
        tile(picker, 1);
        picker.findViewById(R.id.image_select_finish_tv).performClick();
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        Intent crop = started(edit, UCropActivity.class);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        tap(cropper.getWindow().getDecorView(), "完成");
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // Cropping and upload run asynchronously; the success toast marks their end.
        idleUntil(() -> "上传成功!".equals(toast()));

        String picture = series(id).get("picture").getAsString();
        assertTrue(picture, picture.startsWith("/upload/"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Only the bounds are decoded. The leading slash of the stored path is dropped before it
        // is appended to the server base URL.
        BitmapFactory.decodeStream(new URL(server.url() + picture.substring(1)).openStream(), null, bounds);
        // 5 times height equals 2 times width means a 5:2 ratio; for example, 400 by 160 gives 800
        // on both sides.
        assertEquals(5 * bounds.outHeight, 2 * bounds.outWidth);
    }
}
