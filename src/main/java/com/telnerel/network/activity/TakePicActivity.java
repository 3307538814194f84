/*
 * Homework-check camera screen. After camera and storage permission is granted, it opens the
 * camera and binds its preview to the SurfaceView. A button press autofocuses and captures a JPEG,
 * which is rotated to the sensor orientation, cropped to the view size, recompressed to about 100
 * KB and written under FileUtils.SDPATH. An AsyncTask then uploads the file by name and opens
 * CheckHomeworkActivity with the returned URL. The camera field is shared by the surface callbacks
 * and the lifecycle: onPause releases it and sets it to null, and onResume reopens it once a
 * holder exists. The capture button stays disabled from the press until focus fails, the write
 * fails or the upload finishes.
 */
package com.telnerel.network.activity;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telnerel.baselibrary.ico.OnClick;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.baselibrary.permission.PermissionFail;
import com.telnerel.baselibrary.permission.PermissionHelper;
import com.telnerel.baselibrary.permission.PermissionSuccess;
import com.telnerel.framelibrary.BaseBackActivity;
import com.telnerel.framelibrary.image.util.FileUtils;
import com.telnerel.framelibrary.service.UploadService;
import com.telnerel.framelibrary.util.JSONUtils;
import com.telnerel.framelibrary.util.StringUtils;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;
import com.telnerel.network.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍摄界面
 */
public class TakePicActivity extends BaseBackActivity {
    @ViewById(R.id.textTitle)
    private TextView mTextTitle;

    @ViewById(R.id.sfv)
    private SurfaceView mSfv;

    @ViewById(R.id.textRight)
    private TextView mTextRight;

    @ViewById(R.id.picture)
    private Button mPicture;

    /**
     * Null whenever the camera is released; pictureClick and onResume check for this.
     */
    private Camera camera = null;
    private SurfaceHolder sfh;
    private Camera.Parameters parameters;
    /**
     * Request code that links setPermission to the annotated success and failure methods.
     */
    private final int EXTERNAL_STORAGE = 213;
    /**
     * Set on each capture to a millisecond timestamp name; saveImage builds its own date-based
     * name instead.
     */
    String picturePath;

    public static void show(Context context) {
        ToActivityUtil.toNextActivity(context, TakePicActivity.class);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_take_pic);
    }

    @Override
    protected void initHeader() {
        mTextTitle.setText("检查作业");
        mTextRight.setText("检查记录");
    }

    @Override
    protected void backFinish() {
        mSfv.setBackgroundColor(getResources().getColor(R.color.white));
        finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        setPermission();
    }

    /**
     * First tries a 1024x768 picture size. If any step throws, it fetches fresh parameters and
     * repeats the setup without a size.
     */
    private void initCamera() {
        int width = 1024;
        int height = 768;
        try {
            parameters = camera.getParameters();
            parameters.setPictureFormat(PixelFormat.JPEG);
            parameters.setPictureSize(width, height);
            parameters.setFlashMode("auto");
            parameters.setFocusMode("continuous-picture");
            //设置PreviewDisplay的方向，效果就是将捕获的画面旋转多少度显示
            setDispaly(parameters, camera);
            camera.setParameters(parameters);
            camera.startPreview();
            camera.cancelAutoFocus();

        } catch (Exception e) {
            // 不设置图片尺寸再试一次
            parameters = camera.getParameters();
            parameters.setPictureFormat(PixelFormat.JPEG);
            parameters.setFlashMode("auto");
            parameters.setFocusMode("continuous-picture");
            //设置PreviewDisplay的方向，效果就是将捕获的画面旋转多少度显示
            setDispaly(parameters, camera);
            camera.setParameters(parameters);
            camera.startPreview();
            camera.cancelAutoFocus();
        }
    }

    private void setDispaly(Camera.Parameters parameters, Camera camera) {
        // SDK is the version string parsed to an int; from level 8 up the preview is rotated by
        // reflection, below that the rotation is set in the parameters.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            setDisplayOrientation(camera, 90);
        } else {
            parameters.setRotation(90);
        }
    }

    private void setDisplayOrientation(Camera camera, int angle) {
        Method downPolymorphic;
        try {
            // If the method lookup or the call fails, the error is only logged and the orientation
            // is left unchanged.
            downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", new Class[]{int.class});
            if (downPolymorphic != null)
                downPolymorphic.invoke(camera, new Object[]{angle});
        } catch (Exception e) {
            Log.e("Came_e", "图像出错");
        }
    }

    private void setPermission() {
        // Both permissions are asked for in one request; the result reaches the helper through
        // onRequestPermissionsResult.
        PermissionHelper.with(this)
                .requestCode(EXTERNAL_STORAGE)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request();
    }

    @PermissionSuccess(requestCode = EXTERNAL_STORAGE)
    private void permissionSuccess() {
        // The camera opens only after the grant, so onResume sees a null holder until this has
        // run.
        camera = Camera.open();
        sfh = mSfv.getHolder();
        sfh.addCallback(new SurfaceHolder.Callback() {
            // SurfaceView启动时的初始化函数
            public void surfaceCreated(SurfaceHolder holder) {
                startPreview();
            }

            // SurfaceView的视图发生改变时的函数
            public void surfaceChanged(SurfaceHolder holder, int fotmat, int width, int height) {
                // The preview is restarted so it follows the new surface, then focus runs once and
                // is cancelled when it succeeds.
                camera.stopPreview();
                startPreview();
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success)
                            camera.cancelAutoFocus();
                    }
                });

            }

            // SurfaceView的视图被销毁时的函数
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releasing here and in onPause does no harm, because stopCamera does nothing once
                // camera is null.
                stopCamera();
            }
        });
    }

    @PermissionFail(requestCode = EXTERNAL_STORAGE)
    private void permissionFail() {
        Toast.makeText(mContext, "您没有同意授权!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper dispatches to the annotated method whose requestCode matches.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions);
    }

    @OnClick(R.id.picture)
    private void pictureClick() {
        if (camera == null) {
            return;
        }
        // Blocks repeated captures until a focus failure, a write failure or onPostExecute enables
        // the button again.
        mPicture.setEnabled(false);
        // 对焦成功后拍照
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // The shutter and raw callbacks are null; only the JPEG bytes go to
                // cameraCallBack.
                if (success)
                    camera.takePicture(null, null, cameraCallBack);
                else {
                    Toast.makeText(mContext, "对焦失败!", Toast.LENGTH_SHORT).show();
                    mPicture.setEnabled(true);
                }

            }
        });
    }

    private Camera.PictureCallback cameraCallBack = new Camera.PictureCallback() {
        public void onPictureTaken(final byte[] data, Camera camera) {
            // takePicture stops the preview, so it is restarted before the bytes are processed.
            startPreview();
            picturePath = System.currentTimeMillis() + ".jpg";
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Camera.CameraInfo info =
                    new Camera.CameraInfo();
            // Reads the orientation of camera 0. A value of 90 turns a 1024x768 capture into
            // 768x1024.
            Camera.getCameraInfo(0, info);
            int rotation = info.orientation;//后置摄像头旋转角度
            bitmap = rotaingImageView(rotation, bitmap);
            // Scales and centre-crops the rotated image to the SurfaceView's current size.
            Bitmap bit = ThumbnailUtils.extractThumbnail(bitmap, mSfv.getWidth(), mSfv.getHeight());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // 逐步降低质量，直到不超过100KB
            int options = 100;
            // Uses integer kilobytes, so 103000 bytes counts as 100 and passes. The first pass in
            // the loop repeats quality 100; later passes use 90, 80 and so on.
            while (baos.toByteArray().length / 1024 > 100) {
                baos.reset();
                bit.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }
            byte[] newByte = baos.toByteArray();
            saveImage(newByte);
        }
    };

    /**
     * 保存图片
     *
     * @param data 图片数据
     */
    private void saveImage(final byte[] data) {
        String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
        File SDCardRoot = new File(FileUtils.SDPATH);
        // mkdir creates only the last directory level of the path.
        if (!SDCardRoot.exists()) {
            SDCardRoot.mkdir();
        }
        File writeFile = new File(FileUtils.SDPATH, fileName);
        FileOutputStream fos = null;
        FileChannel fc = null;
        ByteBuffer buff = null;
        try {
            fos = new FileOutputStream(writeFile);
            fc = fos.getChannel();
            // The buffer holds exactly the data; flip sets the limit so write sends data.length
            // bytes.
            buff = ByteBuffer.allocate(data.length);
            buff.put(data);
            buff.flip();
            fc.write(buff);
        } catch (IOException e) {
            // On a write error the button is enabled again and no upload starts.
            LogUtil.e("IOException========>", e.getMessage());
            Toast.makeText(mContext, "图片上传错误!", Toast.LENGTH_SHORT).show();
            mPicture.setEnabled(true);
            return;
        } finally {
            // Closes the stream and the channel; clear only resets the buffer's position and
            // limit.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (fc != null) {
                    fc.close();
                }
                if (buff != null) {
                    buff.clear();
                }
            } catch (IOException e) {
                LogUtil.e("IOException========>", e.getMessage());
            }
        }

        // The waiting indicator started here is cancelled in onPostExecute.
        WaitingUtils.init(this);
        Toast.makeText(mContext, "拍摄成功，正在上传图片!", Toast.LENGTH_SHORT).show();
        // The task receives only the file name, not the directory.
        new submitAsyncTask().execute(fileName);
    }

    /**
     * Returns a rotated copy and recycles the input. If the copy runs out of memory, it returns
     * the original, unrotated and not recycled.
     */
    public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap resizedBitmap = null;

        try {
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            resizedBitmap = null;
        }

        if (null == resizedBitmap) {
            resizedBitmap = bitmap;
        }

        if (bitmap != resizedBitmap) {
            bitmap.recycle();
        }

        return resizedBitmap;
    }

    private class submitAsyncTask extends AsyncTask<String, Void, String> {
        String picName;
        String picUrl;

        @Override
        protected String doInBackground(String... params) {
            String result;
            picName = params[0];
            result = UploadService.me.upImgByGetDontSave(picName, "homework");
            Log.e("submitAsyncTask", "result:" + result);
            int code = JSONUtils.getInt(result, "code", 0);
            if (code == 200) {
                picUrl = JSONUtils.getString(result, "data", "");
            }
            if (StringUtils.isBlank(picUrl)) {
                return "ERROR_HEAD_PIC";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            WaitingUtils.cancel();
            mPicture.setEnabled(true);
            if (StringUtils.isEquals("ERROR_HEAD_PIC", result)) {
                Toast.makeText(mContext, "图片上传错误!", Toast.LENGTH_SHORT).show();
            } else {
                CheckHomeworkActivity.show(mContext, picUrl);
            }
            super.onPostExecute(result);
        }
    }

    @OnClick(R.id.textRight)
    private void rightClickLayoutClick() {
        CheckRecordActivity.show(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera only after onPause released it and a holder exists, which means
        // permission was already granted.
        if (camera == null && sfh != null) {
            camera = Camera.open();
            if (sfh != null) {
                startPreview();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            stopCamera();
        }
    }

    /**
     * Binds the preview to the current holder, fixes it at 90 degrees and starts it; an
     * IOException is only printed.
     */
    private void startPreview() {
        try {
            camera.setPreviewDisplay(sfh);
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting camera to null after release makes repeated calls do nothing and lets onResume open
     * the camera again.
     */
    private void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

}
