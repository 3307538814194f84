/*
 * Shrinks bitmaps in two ways. compressBitmap re-encodes to JPEG at falling quality until the
 * bytes fit the limit, then decodes them again. getSmallBitmap decodes a file at a power-of-two
 * sample size.
 */
package com.telnerel.framelibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class PictureUtil {
    private static final int MAX_KB = 200;

    /**
     * 按 JPEG 质量逐步压缩，直到不超过 200KB（最低质量 10）
     */
    public static Bitmap compressBitmap(Bitmap image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps 100, 90 and so on down to 10: 250KB at 100 and 180KB at 90 stops at 90.
        // Integer division means up to 205823 bytes still counts as 200KB.
        while (out.size() / 1024 > MAX_KB && quality > 10) {
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        out.close();
        if (bitmap == null) {
            throw new IOException("decode failed");
        }
        return bitmap;
    }

    /**
     * 按 2 的幂采样读取，宽高不小于 reqWidth x reqHeight 的最小采样
     */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int inSampleSize = 1;
        // Example: a 4000x3000 file with 1024x1024 requested moves to 2, since 2000x1500 still
        // covers it, and stops before 4, since 1000 < 1024. The file decodes at 2000x1500.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(filePath, options);
    }
}
