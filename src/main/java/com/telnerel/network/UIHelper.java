/*
 * Static launch helpers that each build an explicit Intent for a web page, an image gallery or an
 * image picker, fill its extras and start the screen from the given Activity. Web and gallery
 * screens use plain startActivity. The pickers use startActivityForResult, so the caller's
 * onActivityResult receives the selection under the given request code. showImageGallery filters
 * its entries first and then delegates to showImageGalleryByString.
 */
package com.telnerel.network;

import android.app.Activity;
import android.content.Intent;

import com.telnerel.framelibrary.image.ImageSelectActivity;
import com.telnerel.framelibrary.image.entity.ImageEntity;
import com.telnerel.framelibrary.photoview.ImageGalleryActivity;
import com.telnerel.network.activity.webview.WebActivity;
import com.telnerel.network.activity.webview.WebNoRefreshActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面跳转帮助类
 */
public class UIHelper {

    public static void showWebView(Activity activity, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        // The key "Url" is case-sensitive and is the same for both web screens.
        intent.putExtra("Url", url);
        activity.startActivity(intent);
    }

    public static void showWebViewNoFresh(Activity activity, String url) {
        Intent intent = new Intent(activity, WebNoRefreshActivity.class);
        intent.putExtra("Url", url);
        activity.startActivity(intent);
    }

    /**
     * 查看大图，images 为图片地址
     */
    public static void showImageGalleryByString(Activity activity, List<String> images, int position) {
        Intent intent = new Intent(activity, ImageGalleryActivity.class);
        // The list is copied into an ArrayList because putStringArrayListExtra accepts only
        // ArrayList. position is passed on unchecked, so it must index into this list.
        intent.putStringArrayListExtra("images", new ArrayList<>(images));
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    /**
     * 查看大图，时间为 0 的"添加"项不显示
     */
    public static void showImageGallery(Activity activity, ArrayList<ImageEntity> images, int position) {
        List<String> paths = new ArrayList<>();
        for (ImageEntity image : images) {
            // position applies to the filtered list. For entries [add, A, B], paths becomes [A,
            // B], and position 1 opens B.
            if (image.getTime() != 0) {
                paths.add(image.getPath());
            }
        }
        showImageGalleryByString(activity, paths, position);
    }

    /**
     * 多选图片，结果在 "EXTRA_RESULT"
     */
    public static void showImageSelect(Activity activity, int maxCount, ArrayList<ImageEntity> selected, boolean showCamera, int requestCode) {
        Intent intent = new Intent(activity, ImageSelectActivity.class);
        // Multi mode uses maxCount as the limit, while the single-select variant fixes the count
        // at 1.
        intent.putExtra(ImageSelectActivity.EXTRA_SELECT_MODE, ImageSelectActivity.MODE_MULTI);
        intent.putExtra(ImageSelectActivity.EXTRA_SELECT_COUNT, maxCount);
        intent.putExtra(ImageSelectActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(ImageSelectActivity.EXTRA_DEFAULT_SELECTED_LIST, selected);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showImageSelectOnlyOne(Activity activity, boolean showCamera, int requestCode) {
        // showGif defaults to false.
        showImageSelectOnlyOne(activity, showCamera, requestCode, false);
    }

    /**
     * 单选图片，结果在 "EXTRA_RESULT"
     */
    public static void showImageSelectOnlyOne(Activity activity, boolean showCamera, int requestCode, boolean showGif) {
        Intent intent = new Intent(activity, ImageSelectActivity.class);
        intent.putExtra(ImageSelectActivity.EXTRA_SELECT_MODE, ImageSelectActivity.MODE_SINGLE);
        intent.putExtra(ImageSelectActivity.EXTRA_SELECT_COUNT, 1);
        intent.putExtra(ImageSelectActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(ImageSelectActivity.EXTRA_SHOW_GIF, showGif);
        activity.startActivityForResult(intent, requestCode);
    }
}
