/*
 * Reads a local video's duration in whole seconds through MediaMetadataRetriever.
 */
package com.telnerel.network.utils;

import android.media.MediaMetadataRetriever;

public class FileUtils {

    /**
     * 本地视频时长（秒），读取失败返回 0
     */
    public static int getLocalVideoDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata duration is in milliseconds, and integer division truncates it: 125900
            // ms gives 125 seconds.
            return duration == null ? 0 : (int) (Long.parseLong(duration) / 1000);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // release is attempted on every path, and any exception it throws is ignored so the
            // computed value is still returned.
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
