/*
 * Camera size helpers for the android.hardware.Camera API. One picks a recording size close to a
 * requested width and height; the other logs the supported sizes and the screen size.
 */
package com.telnerel.network.cdpauth;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/**
 * 相机尺寸选择
 */
public class CameraHelper {

    private static final String TAG = "CameraHelper";

    /**
     * 在视频尺寸（为空时用预览尺寸）中选宽高比接近 w/h、预览也支持、高度最接近 h 的一个；没有时只比高度
     */
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> supportedVideoSizes, List<Camera.Size> previewSizes, int w, int h) {
        // Falls back to preview sizes when the camera reports no separate video sizes (null).
        List<Camera.Size> videoSizes = supportedVideoSizes != null ? supportedVideoSizes : previewSizes;
        if (videoSizes == null || h == 0) {
            return null;
        }
        // The first pass keeps only sizes within 0.1 of the target ratio that the preview also
        // supports. For example, for 1280x720 (1.778), 1920x1080 passes with a height gap of 360,
        // 1280x720 wins with a gap of 0, and 640x480 (1.333) is skipped.
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : videoSizes) {
            double ratio = (double) size.width / size.height;
            // contains relies on Camera.Size equality, which compares width and height.
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE || !previewSizes.contains(size)) {
                continue;
            }
            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }
        // Runs only if nothing matched. minDiff is still MAX_VALUE, so this pass takes the size
        // whose height is nearest h, whatever its ratio.
        if (optimalSize == null) {
            for (Camera.Size size : videoSizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 把相机支持的预览、照片、视频尺寸写入日志
     */
    public static void getAllSizeLog(Activity activity, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        log("preview", parameters.getSupportedPreviewSizes());
        log("picture", parameters.getSupportedPictureSizes());
        log("video", parameters.getSupportedVideoSizes());
        Log.d(TAG, activity.getClass().getSimpleName() + " screen " + DisplayUtil.getScreenWidthPixel() + "x" + DisplayUtil.getScreenHeightPixel());
    }

    private static void log(String kind, List<Camera.Size> sizes) {
        // getSupportedVideoSizes can return null, and a null list is skipped here.
        if (sizes == null) {
            return;
        }
        for (Camera.Size size : sizes) {
            Log.d(TAG, kind + " " + size.width + "x" + size.height);
        }
    }
}
