/*
 * Draws a view's current content into a new ARGB bitmap of its laid-out size, through the shared
 * instance me.
 */
package com.telnerel.network.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 把已布局的 View 画成 Bitmap
 */
public class ViewToBitmapUtil {

    public static final ViewToBitmapUtil me = new ViewToBitmapUtil();

    public Bitmap getViewBitmap(View view) {
        // Width and height are clamped to at least 1 because createBitmap throws on zero, which is
        // what a view that has not been laid out yet reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
