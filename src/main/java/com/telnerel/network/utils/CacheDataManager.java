/*
 * Measures and empties the app's internal cache directory, and its external cache directory only
 * while external storage is mounted. getTotalCacheSize sums both trees with the recursive
 * getFolderSize and turns the byte count into a label with getFormatSize. clearAllCache walks the
 * same directories with deleteDir. getFolderSize is package-visible so FileSizeUtil can reuse it.
 */
package com.telnerel.network.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存（内部与外部缓存目录）的大小与清理
 */
public class CacheDataManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can return null, and getFolderSize turns that into 0.
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Empties dir depth-first: each subdirectory is emptied before its own delete call, because
     * File.delete fails on a non-empty directory. The top directory itself is kept, and only its
     * contents are removed.
     */
    private static void deleteDir(File dir) {
        if (dir == null) {
            return;
        }
        // listFiles returns null for a non-directory or on an I/O error, so such an entry is left
        // untouched.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                }
                child.delete();
            }
        }
    }

    /**
     * A plain file reports its length, and a directory sums its children recursively. An empty or
     * unreadable directory therefore counts as 0, and a directory's own entry size is never added.
     */
    static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 不足 1KB 显示 "0K"
     */
    private static String getFormatSize(double size) {
        // Example: 1,572,864 bytes is 1536 KB, one division by 1024 gives 1.5, and the result is
        // 1.50MB. Values beyond the TB step stay in TB.
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = 0;
        double value = kiloByte;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
