package com.telnerel.network.rtc.ss.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.telnerel.network.rtc.ss.GLRender;
import com.telnerel.network.rtc.ss.ImgTexFrame;
import com.telnerel.network.rtc.ss.SrcConnector;

/**
 * 录屏：取得 MediaProjection 授权后把屏幕投到 GLRender 线程上的 OES 纹理，每帧经 mImgTexSrcConnector 发出
 */
public class ScreenCapture implements SurfaceTexture.OnFrameAvailableListener {

    public static final int SCREEN_ERROR_PERMISSION_DENIED = -1;

    public interface OnScreenCaptureListener {
        void onStarted();

        void onError(int error);
    }

    static ScreenCapture sPending;

    public final SrcConnector<ImgTexFrame> mImgTexSrcConnector = new SrcConnector<>();

    private final Context mContext;
    private final GLRender mGLRender;
    private final int mDpi;
    private OnScreenCaptureListener mListener;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private int mTextureId;
    private ImgTexFrame.Format mFormat;

    public ScreenCapture(Context context, GLRender render, int dpi) {
        mContext = context;
        mGLRender = render;
        mDpi = dpi;
    }

    public void setOnScreenCaptureListener(OnScreenCaptureListener listener) {
        mListener = listener;
    }

    /**
     * 先由 ScreenCaptureAssistantActivity 向用户申请录屏授权
     */
    public void start() {
        sPending = this;
        mContext.startActivity(new Intent(mContext, ScreenCaptureAssistantActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    void onPermissionResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            mListener.onError(SCREEN_ERROR_PERMISSION_DENIED);
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mMediaProjection = manager.getMediaProjection(resultCode, data);
        mGLRender.queueEvent(new Runnable() {
            @Override
            public void run() {
                startCapture();
            }
        });
    }

    private void startCapture() {
        MediaProjection projection = mMediaProjection;
        if (projection == null) {
            return;
        }
        int width = mGLRender.getWidth();
        int height = mGLRender.getHeight();
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        mFormat = new ImgTexFrame.Format(width, height);
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurfaceTexture.setDefaultBufferSize(width, height);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mSurface = new Surface(mSurfaceTexture);
        projection.registerCallback(new MediaProjection.Callback() {
        }, null);
        mVirtualDisplay = projection.createVirtualDisplay("ScreenCapture", width, height, mDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mSurface, null, null);
        mImgTexSrcConnector.onFormatChanged(mFormat);
        mListener.onStarted();
    }

    /**
     * 在 GLRender 线程上回调（纹理在该线程创建）
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mSurfaceTexture == null) {
            return;
        }
        float[] matrix = new float[16];
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(matrix);
        mImgTexSrcConnector.onFrameAvailable(new ImgTexFrame(mFormat, mTextureId, matrix, mSurfaceTexture.getTimestamp() / 1000000));
    }

    public void stop() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    public void release() {
        stop();
        if (sPending == this) {
            sPending = null;
        }
        mGLRender.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mSurfaceTexture != null) {
                    mSurface.release();
                    mSurfaceTexture.release();
                    mSurfaceTexture = null;
                    GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
                }
            }
        });
    }
}
