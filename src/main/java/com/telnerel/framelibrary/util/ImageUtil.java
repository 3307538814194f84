/*
 * Reads image files downsampled through PictureUtil and uploads them with a blocking multipart
 * POST through UploadUtil.
 */
package com.telnerel.framelibrary.util;

import android.graphics.Bitmap;

import com.telnerel.framelibrary.service.BaseService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageUtil {

    /**
     * 以不超过 1024x1024 的采样读取图片
     */
    public static Bitmap decodeFile(String path) {
        return PictureUtil.getSmallBitmap(path, 1024, 1024);
    }

    /**
     * 上传图片到服务器 dir 目录，返回服务器 JSON
     */
    public static String upImgByPost(String path, String dir) {
        Map<String, String> params = new HashMap<>();
        params.put("dir", dir);
        Map<String, File> files = new HashMap<>();
        files.put("Img", new File(path));
        // Sends a text field "dir" and a file field "Img". A failed or unsuccessful request
        // returns an empty string.
        return UploadUtil.doPostWithFile(BaseService.BaseUrl + "comm/UploadImage", params, files);
    }
}
