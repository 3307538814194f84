/*
 * Writes bitmaps as JPEG at quality 90 to external storage, either under SDPATH or the DCIM
 * Screenshots folder; both public methods go through save().
 */
package com.telnerel.framelibrary.image.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/TelneRel/";

    /**
     * 以 JPEG 保存到 SDPATH 目录
     */
    public static void saveBitmap(Bitmap bm, String fileName) {
        save(bm, new File(SDPATH), fileName);
    }

    /**
     * 保存到相册截图目录（DCIM/Screenshots）
     */
    public static void saveBitmapToScreenshots(Bitmap bm, String fileName) {
        save(bm, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots"), fileName);
    }

    private static void save(Bitmap bm, File dir, String fileName) {
        // Creates missing folders; the result is ignored, so a failure surfaces when the file is
        // opened below.
        dir.mkdirs();
        // The stream is closed by try-with-resources; IO errors are only printed, so the call
        // returns normally.
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            // An existing file with the same name is overwritten.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
