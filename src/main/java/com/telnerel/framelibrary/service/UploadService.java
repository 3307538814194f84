/*
 * Uploads images, video files, video thumbnails and error files to the API host as multipart
 * posts, mostly through UploadUtil.doPostWithFile, and returns the raw response text. An image
 * given by path is downsampled by revisionImageSize until each side fits in 2048 px, then
 * compressed. It is then written under FileUtils.SDPATH with a millisecond-timestamp name and
 * posted from there. The UploadImage and UploadImageGetWH endpoints each have three entry points:
 * by path, by an already saved file name, or by File. upImgPathGetWH instead runs its own OkHttp
 * call and parses the reply with Gson.
 */
package com.telnerel.framelibrary.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.google.gson.Gson;
import com.telnerel.framelibrary.image.util.FileUtils;
import com.telnerel.framelibrary.util.ImageUtil;
import com.telnerel.framelibrary.util.PictureUtil;
import com.telnerel.framelibrary.util.UploadUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadService {
    public static UploadService me = new UploadService();



    /**
     * Creates the directory if needed; the mkdirs result is ignored, and the path string is
     * returned either way.
     */
    public String getPath() {
        String pathName = FileUtils.SDPATH;
        File path = new File(pathName);
        path.mkdirs();
        return pathName;
    }

    /**
     * Posts the file at filePath as part "Content", with dir sent as field "PathName", to
     * comm/errorPush.
     */
    public String upErrorByGetWithPath(String filePath, String dir) {
        Map<String, String> params = new HashMap<>();
        params.put("PathName", dir);
        Map<String, File> files = new HashMap<>();
        files.put("Content", new File(filePath));
        String json = UploadUtil.doPostWithFile(BaseService.BaseUrl + "comm/errorPush", params, files);
        return json;
    }

    /**
     * Both branches upload. After an IOException the bitmap is still null, so upImgByGet decodes
     * from the path at up to 1024x1024 instead. The result of ImageUtil.decodeFile is discarded.
     */
    public String uploadImage(String url, String dir) {
        ImageUtil.decodeFile(url);
        Bitmap bitmap = null;
        try {
            bitmap = revisionImageSize(url);
            return upImgByGet(bitmap, url, dir);
        } catch (IOException e) {
            e.printStackTrace();
            return upImgByGet(bitmap, url, dir);
        }
    }

    /**
     * 图片多尺寸提交
     */
    public String upImgByGet(Bitmap bitmap, String url, String dir) {
        Bitmap compressImage = null;
        // A compression failure falls back to decoding straight from url, the same path a null
        // bitmap takes.
        if (bitmap != null) {
            try {
                compressImage = PictureUtil.compressBitmap(bitmap);
            } catch (IOException e) {
                compressImage = PictureUtil.getSmallBitmap(url, 1024,
                        1024);
            }
        } else {
            compressImage = PictureUtil.getSmallBitmap(url, 1024, 1024);
        }
        String Json = "";
        String fileName = String.valueOf(System.currentTimeMillis());
        FileUtils.saveBitmap(compressImage, fileName + ".JPEG");
        Map<String, String> params = new HashMap<>();
        params.put("dir", dir);
        Map<String, File> files = new HashMap<>();
        // The File is rebuilt from SDPATH and the same name, so this relies on saveBitmap writing
        // into SDPATH under exactly that name.
        files.put("Img", new File(FileUtils.SDPATH, fileName + ".JPEG"));
        Json = UploadUtil.doPostWithFile(BaseService.BaseUrl + "comm/UploadImage", params, files);
        return Json;
    }

    /**
     * 图片多尺寸提交
     */
    public String uploadImageGetWH(String url, String dir) {
        ImageUtil.decodeFile(url);
        Bitmap bitmap = null;
        try {
            bitmap = revisionImageSize(url);
            return upImgByGetWhitWH(bitmap, url, dir);
        } catch (IOException e) {
            e.printStackTrace();
            return upImgByGetWhitWH(bitmap, url, dir);
        }

    }

    /**
     * 图片多尺寸提交
     */
    public String upImgByGetWhitWH(Bitmap bitmap, String url, String dir) {
        Bitmap compressImage = null;
        if (bitmap != null) {
            try {
                compressImage = PictureUtil.compressBitmap(bitmap);
            } catch (IOException e) {
                compressImage = PictureUtil.getSmallBitmap(url, 1024,
                        1024);
            }
        } else {
            compressImage = PictureUtil.getSmallBitmap(url, 1024, 1024);
        }
        String json = "";
        String fileName = String.valueOf(System.currentTimeMillis());
        FileUtils.saveBitmap(compressImage, fileName + ".JPEG");
        Map<String, String> params = new HashMap<>();
        params.put("dir", dir);
        Map<String, File> files = new HashMap<>();
        files.put("Img", new File(FileUtils.SDPATH, fileName + ".JPEG"));
        json = UploadUtil.doPostWithFile(BaseService.BaseUrl + "comm/UploadImageGetWH", params, files);
        return json;
    }

    /**
     * Sends the file as part "Img" plus a "dir" field, executing the call on the current thread.
     * An IOException from the call returns null. Otherwise the response body is parsed with Gson
     * into an instance of cl.
     */
    public <T> T upImgPathGetWH(File file,String dir,Class<T> cl){
        OkHttpClient client = new OkHttpClient();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("Img", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .addFormDataPart("dir",dir)
                .build();
        Request request = new Request.Builder()
                .url(BaseService.BaseUrl + "comm/UploadImageGetWH")
                .post(body)
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // A non-2xx status is only logged; the body is still read and parsed below.
        if (!response.isSuccessful()) {
            try {
                throw new IOException("Unexpected code " + response);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String jsonData =null;
        try {
            jsonData = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();

        }
        // Logs the raw body at error level under a fixed tag before parsing.
        Log.e("SecretLiveRoomActivity",jsonData);
        Gson gson = new Gson();
        return gson.fromJson(jsonData,cl);
    }
    /**
     * 图片多尺寸提交
     */
    public String upImgByGetDontSave(String nameId, String dir) {
        String json = "";
        Map<String, String> params = new HashMap<>();
        params.put("dir", dir);
        Map<String, File> files = new HashMap<>();
        files.put("Img", new File(FileUtils.SDPATH, nameId));
        json = UploadUtil.doPostWithFile(BaseService.BaseUrl + "comm/UploadImage", params, files);
        return json;
    }

    /**
     * 图片多尺寸提交
     * 压缩、保存后
     */
    public String upImgFileByGet(File file, String dir) {
        Map<String, String> params = new HashMap<>();
        params.put("dir", dir);
        Map<String, File> files = new HashMap<>();
        files.put("Img", file);
        return UploadUtil.doPostWithFile(BaseService.BaseUrl + "comm/UploadImage", params, files);
    }

    /**
     * Same as upImgFileByGet, but posts to comm/UploadImageGetWH.
     */
    public String upImgFileByGetWH(File file, String dir) {
        Map<String, String> params = new HashMap<>();
        params.put("dir", dir);
        Map<String, File> files = new HashMap<>();
        files.put("Img", file);
        return UploadUtil.doPostWithFile(BaseService.BaseUrl + "comm/UploadImageGetWH", params, files);
    }

    /**
     * 该处为重新获取压缩图片
     *
     * @throws IOException
     */
    private Bitmap revisionImageSize(String path) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(
                new File(path)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int i = 0;
        Bitmap bitmap = null;
        while (true) {
            if ((options.outWidth >> i <= 2048)
                    && (options.outHeight >> i <= 2048)) {
                in = new BufferedInputStream(
                        new FileInputStream(new File(path)));
                options.inSampleSize = (int) Math.pow(2, i);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
                break;
            }
            i += 1;
        }
        return bitmap;
    }

    public String getVideoImage(String mVideoPath, String dir) {
        // getFrameAtTime without arguments returns a frame the retriever chooses, which becomes
        // the thumbnail.
        MediaMetadataRetriever media = new MediaMetadataRetriever();//在获取前，设置文件路径（应该只能是本地路径）
        media.setDataSource(mVideoPath );
        Bitmap bitmap = media.getFrameAtTime();
        try {
            media.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String fileName = String.valueOf(System.currentTimeMillis());

        FileUtils.saveBitmap(bitmap, fileName + ".JPEG");
        // SDPATH is joined by plain concatenation, so it must end with a separator for this path
        // to match the file saveBitmap wrote.
        String pictureIconPath = FileUtils.SDPATH + fileName + ".JPEG";
        String resultJson = ImageUtil.upImgByPost(pictureIconPath, dir);
        return resultJson;
    }

    /**
     * Posts the video file uncompressed as part "Video" to comm/UploadFile.
     */
    public String upVideoByPost(String mVideoPath, String dir) {
        Map<String, String> params = new HashMap<>();
        params.put("dir", dir);
        Map<String, File> files = new HashMap<>();
        files.put("Video", new File(mVideoPath));
        String json = UploadUtil.doPostWithFile(BaseService.BaseUrl + "comm/UploadFile", params, files);
        return json;
    }

}
