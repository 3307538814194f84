/*
 * Reuses CacheDataManager.getFolderSize and divides the byte total by 1024 raised to sizeType
 * minus 1. For example, 2,097,152 bytes with sizeType 3 gives 2.0.
 */
package com.telnerel.network.utils;

import java.io.File;

/**
 * 文件或文件夹大小，sizeType：1 B，2 KB，3 MB，4 GB
 */
public class FileSizeUtil {

    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = CacheDataManager.getFolderSize(new File(filePath));
        return size / Math.pow(1024, sizeType - 1);
    }
}
