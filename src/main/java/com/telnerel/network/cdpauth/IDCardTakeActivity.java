/*
 * Runs a full-screen portrait camera preview for photographing an ID card, then hands the captured
 * image to the rest of the app and closes. onCreate asks for camera permission and registers as
 * the surface callback. surfaceCreated, or a late permission grant, calls startPreView, which
 * opens the camera, picks sizes and focus mode, starts the preview and stamps safeToTakePicture
 * and safeToTakePictureTime. The shutter button and touch-to-focus check those two fields, so
 * neither acts until the preview has run for one second. The picture bytes are posted on the
 * default EventBus as a PhotoEvent before the activity finishes, and surfaceDestroyed releases the
 * camera and clears both fields.
 */
package com.telnerel.network.cdpauth;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telnerel.network.R;
import com.telnerel.network.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IDCardTakeActivity extends Activity implements SurfaceHolder.Callback, Camera.AutoFocusCallback, View.OnClickListener {
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurfaceView;
    private Camera mCamera;
    private Size videSize;// 录制视频的尺寸
    private CamcorderProfile profile;

    /**
     * True from a successful startPreView until a picture is requested or the camera is released;
     * both input handlers require it.
     */
    private boolean safeToTakePicture;
    /**
     * Epoch milliseconds at which the preview started; 0 means no preview is running, and input is
     * ignored until the preview is at least 1000 ms old.
     */
    private long safeToTakePictureTime;//防抖

    /**
     * Passed to setDisplayOrientation; when it equals 90, calculateTapArea also rotates touch
     * coordinates into sensor coordinates.
     */
    private int or = 90;//用于旋转相机显示角度，90度为竖屏，0度为横屏

    // 相机权限的请求码
    private static final int REQUEST_CAMERA = 10002;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_idcard_take);

        // 判断有没有打开相机权限，没有就申请
        int hasRecordPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        // The request is asynchronous and setup carries on, so surfaceCreated can run before the
        // grant; Camera.open then fails, and mCamera stays null until onRequestPermissionsResult
        // tries again.
        if (hasRecordPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        }

        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Push-buffer surfaces are needed for camera preview on old platform versions; newer
        // versions set this automatically and ignore the call.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(this);

        Button takePhoto = (Button) findViewById(R.id.btn_take_photo);
        TextView ivExit = (TextView) findViewById(R.id.iv_exit);
        takePhoto.setOnClickListener(this);
        ivExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                // A zero time means the preview never started or the camera was released, so
                // mCamera may be null and must not be touched.
                if (0 == safeToTakePictureTime) return;
                if (safeToTakePicture &&
                    System.currentTimeMillis() - safeToTakePictureTime >= 1000) {
                    // Cleared before takePicture so that a second tap while the capture is pending
                    // is rejected; it is never set back, because the callback finishes the
                    // activity.
                    safeToTakePicture = false;

                    // Only the third callback is supplied, which is the one Camera gives the
                    // JPEG-encoded image to; the shutter and raw callbacks are null.
                    mCamera.takePicture(null, null, new Camera.PictureCallback() {

                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            PhotoEvent event = new PhotoEvent();
                            event.datas = data;
                            // Subscribers registered on the default EventBus receive the bytes,
                            // and the activity closes right after posting.
                            EventBus.getDefault().post(event);
                            finish();
                        }
                    });
                }
                break;
            case R.id.iv_exit:
                finish();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the activity attempts a refocus; the guard inside focusOnTouch drops it
        // while no preview is ready.
        focusOnTouch(event);
        return super.onTouchEvent(event);
    }

    /**
     * The focus outcome is not acted on; autoFocus only needs a callback object.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {

    }

    /**
     * 触摸屏幕聚焦
     *
     * @param event
     */
    public void focusOnTouch(MotionEvent event) {
        // Same readiness rule as the shutter: the preview has started, no capture is pending, and
        // at least one second has passed since the preview began.
        if (0 == safeToTakePictureTime) return;
        if (!safeToTakePicture ||
                System.currentTimeMillis() - safeToTakePictureTime < 1000) {
            return;
        }

        if (mCamera != null) {
            // The metering area is 1.5 times the side of the focus area, 450 against 300 units,
            // with both centred on the touch.
            Rect focusRect = calculateTapArea(event.getRawX(), event.getRawY(), 1f);
            Rect meteringRect = calculateTapArea(event.getRawX(), event.getRawY(), 1.5f);
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (null != supportedFocusModes
                    && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                // Replaces the continuous mode chosen in startPreView when auto focus is
                // supported; otherwise the current mode stays.
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> tempArray = new ArrayList<>();
                // 1000 is the top of the 1 to 1000 weight range that Camera.Area accepts.
                tempArray.add(new Camera.Area(focusRect, 1000));
                parameters.setFocusAreas(tempArray);
            }

            if (parameters.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> tempArray = new ArrayList<>();
                tempArray.add(new Camera.Area(meteringRect, 1000));
                parameters.setMeteringAreas(tempArray);
            }
            // The parameters must be applied before autoFocus so that the scan uses the new areas.
            mCamera.setParameters(parameters);
            mCamera.autoFocus(this);
        }

    }

    /**
     * 把触摸点换算到相机的 -1000~1000 坐标系，得到以触摸点为中心的区域
     */
    private Rect calculateTapArea(float x, float y, float coefficient) {
        // A coefficient of 1 gives a 300-unit side, and 1.5 gives 450.
        int areaSize = Float.valueOf(coefficient * 300f).intValue();
        // Raw screen coordinates are scaled by the surface size, which lines up because the
        // surface is full screen; on a 1080 by 1920 surface a touch at (540, 960) maps to (0, 0).
        int centerX = (int) (x / mSurfaceView.getWidth() * 2000f - 1000f);
        int centerY = (int) (y / mSurfaceView.getHeight() * 2000f - 1000f);
        if (or == 90) {
            // 竖屏时把屏幕坐标旋转到相机传感器坐标
            int temp = centerX;
            centerX = centerY;
            // Rotates by 90 degrees: the new x is the old y and the new y is minus the old x, so
            // the screen corner (1000, -1000) becomes (-1000, -1000).
            centerY = -temp;
        }
        int halfSize = areaSize / 2;

        // Left and top are clamped first and right and bottom are measured from them, so at the
        // low edge the box shifts inward at full size, while at the high edge it is cut short:
        // with side 300, centre -1000 gives -1000 to -700 and centre 1000 gives 850 to 1000.
        int rectLeft = clamp(centerX - halfSize, -1000, 1000);
        int rectRight = clamp(rectLeft + areaSize, -1000, 1000);
        int rectTop = clamp(centerY - halfSize, -1000, 1000);
        int rectBottom = clamp(areaSize + rectTop, -1000, 1000);

        Log.e("hyq", rectLeft+"  "+rectTop + "  "+rectRight + "  "+rectBottom);
        return new Rect(rectLeft, rectTop, rectRight, rectBottom);

    }

    /**
     * Both bounds are inclusive; it returns max above the range and min below it.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored; a cancelled request arrives with an empty array and is
        // handled as a denial.
        if (requestCode == REQUEST_CAMERA) {
            // If request is cancelled, the result arrays are empty.
            if (!(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                ToastUtil.longToast(this, "请打开手机相机访问权限，否侧无法拍摄照片");
            } else if (mSurfaceHolder.getSurface().isValid()) {
                // Restarts the preview only if the surface already exists; otherwise
                // surfaceCreated will open the camera when the surface appears.
                startPreView(mSurfaceHolder);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        // Opening the camera here ties its lifetime to the surface, because surfaceDestroyed
        // releases it.
        startPreView(holder);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A size change does not restart the preview; only the holder reference is refreshed.
        mSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            releaseCamera();
        }
    }

    /**
     * 释放相机及相应的资源
     */
    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            // Resetting both fields makes shutter taps and touch focus be ignored until
            // startPreView succeeds again.
            safeToTakePicture = false;
            safeToTakePictureTime = 0;
            Log.d("Recorder", "release Camera");
        }
    }

    /**
     * 设定的尺寸是否可用，即宽度同时被包含在相机的预览尺寸和照片尺寸当中
     *
     * @param size：要预览的尺寸,事先设定
     */
    private boolean checkValidSize(Size size, Camera camera) {
        // Only widths are compared, so a size passes when some supported preview size and some
        // supported picture size share its width, whatever their heights.
        boolean bPreviewSizeVaild = false;
        boolean bVideoSizeVaild = false;
        List<Size> previewSizeList = camera.getParameters().getSupportedPreviewSizes();
        List<Size> videoSizeList = camera.getParameters().getSupportedPictureSizes();

        for (Size s : previewSizeList) {
            if (size.width == s.width) {
                bPreviewSizeVaild = true;
                break;
            } else
                continue;
        }

        for (Size s : videoSizeList) {
            if (size.width == s.width) {
                bVideoSizeVaild = true;
                break;
            } else
                continue;
        }
        return bPreviewSizeVaild && bVideoSizeVaild;
    }

    /**
     * 设置开始
     */
    public void startPreView(SurfaceHolder holder) {
        // Reuses a camera that is already open; if Camera.open throws, mCamera stays null and
        // everything below is skipped.
        if (null == mCamera) {
            try {
                mCamera = Camera.open();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mCamera != null) {
            try {
                // Stops any running preview first so that the display, orientation and parameters
                // below are applied before the preview restarts.
                mCamera.stopPreview();
                mCamera.setPreviewDisplay(holder);
                mCamera.setDisplayOrientation(or);
                //通过parameters设置相机相关属性
                Camera.Parameters parameters = mCamera.getParameters();

                List<Size> iPreviewSizeList = parameters.getSupportedPreviewSizes();
                // Holds the supported video sizes, which can be null when video uses the preview
                // sizes; the branches below check for null.
                List<Size> iPictureSizeList = parameters.getSupportedVideoSizes();

                Size previewSize = CameraHelper.getOptimalVideoSize(iPictureSizeList,
                        iPreviewSizeList, mSurfaceView.getWidth(), mSurfaceView.getHeight());

                CameraHelper.getAllSizeLog(IDCardTakeActivity.this, mCamera);

                videSize = previewSize;
                boolean bValid = false;
                boolean bVideoSizeUnset = true;

                // When the device model string contains this marker, the first supported picture
                // size that is 1280 wide, if any, becomes both sizes, and bValid is set without
                // any check.
                if (android.os.Build.MODEL.indexOf("GIONEE") >= 0) {
                    for (Camera.Size s : parameters.getSupportedPictureSizes()) {
                        if (s.width == 1280) {
                            videSize = s;
                            previewSize = s;
                            break;
                        }
                    }
                    bValid = true;
                } else if (null != iPictureSizeList && iPictureSizeList.size() > 0) {
                    Iterator<Size> it;
                    // The video size whose width is nearest 960 is found by sorting the distances
                    // and matching the smallest; on a tie the last match in list order wins.
                    // Widths 1280, 960 and 640 give distances 320, 0 and 320 and pick 960, while
                    // 1280 and 640 alone tie at 320 and pick 640.
                    List<Integer> sizeFlagInt = new ArrayList<>();
                    for (Size siz : iPictureSizeList) {
                        sizeFlagInt.add((Math.abs(siz.width - 960)));
                    }
                    Collections.sort(sizeFlagInt);
                    for (it = iPictureSizeList.iterator(); it.hasNext(); ) {
                        Size cursize = it.next();
                        if ((Math.abs(cursize.width - 960)) == sizeFlagInt.get(0)) {
                            videSize = cursize;
                            bVideoSizeUnset = false;
                        }
                    }
                    bValid = checkValidSize(previewSize, mCamera);
                }

                // Runs when nothing above validated previewSize: the preview width nearest 960
                // replaces previewSize, and also videSize when no video size was picked.
                if (!bValid && null != iPreviewSizeList && iPreviewSizeList.size() > 0) {
                    Iterator<Size> it;
                    List<Integer> sizeFlagInt = new ArrayList<>();
                    for (Size siz : iPreviewSizeList) {
                        sizeFlagInt.add((Math.abs(siz.width - 960)));
                    }
                    Collections.sort(sizeFlagInt);
                    for (it = iPreviewSizeList.iterator(); it.hasNext(); ) {
                        Size cursize = it.next();
                        if ((Math.abs(cursize.width - 960)) == sizeFlagInt.get(0)) {
                            if (bVideoSizeUnset)//如果不存在视频大小，同时设定预览大小
                                videSize = cursize;
                            previewSize = cursize;
                        }
                    }
                } else {
                    // With previewSize validated, videSize is set back to it, replacing any video
                    // size nearest 960 picked above.
                    videSize = previewSize;
                }

                Log.d("hyq", "width:" + previewSize.width + "   height:" + previewSize.height);
                Log.d("hyq", "videSizewidth:" + videSize.width + "   videSizeheight:" + videSize.height);
                // The size actually applied to both preview and picture comes from here, or from
                // previewSize when no listed size qualifies.
                Point previewBest = findBestPreviewSizeValue(parameters.getSupportedPreviewSizes());
                // findBestPreviewSizeValue gives null when every listed size is 4:3.
                if (null == previewBest) {
                    previewBest = new Point(previewSize.width, previewSize.height);
                }
                // Preview and picture share previewBest, so the captured image has the same
                // dimensions as the preview.
                parameters.setPreviewSize(previewBest.x,previewBest.y);//设置预览大小
                parameters.setPictureSize(previewBest.x, previewBest.y);//设置照片大小和摄像机预览时一样
                // 设置录像的尺寸
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                profile.videoFrameWidth = videSize.width;
                profile.videoFrameHeight = videSize.height;
                // The bit rate is twice the frame area: 1280 by 720 gives 1,843,200.
                profile.videoBitRate = 2 * profile.videoFrameWidth * profile.videoFrameHeight;
                //设置连续聚焦模式
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (null != focusModes ) {
                    for (String str : focusModes) {
                        // Selected when any supported mode string contains it; touch focus later
                        // switches to auto.
                        if (str.contains("continuous-video")) {
                            parameters.setFocusMode("continuous-video");
                        }
                    }
                }
                mCamera.setParameters(parameters);
                mCamera.startPreview();

                // Stamped only after startPreview succeeds, so the one-second wait counts from
                // when the preview is actually running.
                safeToTakePicture = true;
                safeToTakePictureTime = System.currentTimeMillis();

            } catch (Exception e) {
                // On failure the readiness fields are left as they were, which is zero on a first
                // start, so input stays ignored.
                e.printStackTrace();
                ToastUtil.longToast(this, "相机启动失败，无法拍摄照片");
            }
        }

    }

    /**
     * 取像素最多且宽高比不为4:3的尺寸
     */
    private static Point findBestPreviewSizeValue(List<Size> sizeList) {
        // Keeps the size with the largest sum of squared width and height whose height-to-width
        // ratio is not exactly 0.75, and with >= a later equal size replaces an earlier one. For
        // example, 1920 by 1080 (4,852,800, ratio 0.5625) wins over 1280 by 720, and 1280 by 960
        // is skipped as 4:3.
        int bestX = 0;
        int bestY = 0;
        int relateDiff = 0;
        for (Size size : sizeList) {
            int sizeWidth = size.width;
            int sizeHeight = size.height;
            int diff = Math.abs(sizeWidth * sizeWidth) + Math.abs(sizeHeight * sizeHeight);
            float ratio = (float) ((double) sizeHeight * 1.0 / sizeWidth);

            if (diff >= relateDiff && ratio != 0.75) {
                bestX = sizeWidth;
                bestY = sizeHeight;
                relateDiff = diff;
            }
        }
        // Both stay zero when the list is empty or every size is 4:3, and the null return then
        // makes startPreView fall back to previewSize.
        if (bestX > 0 && bestY > 0) {
            return new Point(bestX, bestY);
        }
        return null;
    }
}
