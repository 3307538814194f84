// Stand-in for Qiniu PLDroidPlayer's com.pili.pldroid.player.widget.PLVideoTextureView: plays its source with Android's VideoView and reports the player's state.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

public class PLVideoTextureView extends FrameLayout {
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;

    private final VideoView video;
    private PLOnInfoListener infoListener;
    private PLOnErrorListener errorListener;
    private PLOnVideoSizeChangedListener sizeListener;
    private boolean prepared, mirror;
    private int aspectRatio = ASPECT_RATIO_FIT_PARENT, videoWidth, videoHeight;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        video.setOnPreparedListener(mp -> {
            prepared = true;
            mp.setOnVideoSizeChangedListener((player, width, height) -> {
                videoWidth = width;
                videoHeight = height;
                fitVideo();
                if (sizeListener != null) {
                    sizeListener.onVideoSizeChanged(width, height);
                }
            });
        });
        // Only rendering start and buffering start and end reach the listener here, while the
        // Qiniu player also reports the other PLOnInfoListener codes, such as connection, bitrate
        // and frame rate.
        video.setOnInfoListener((mp, what, extra) -> {
            int info = what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START ? PLOnInfoListener.MEDIA_INFO_VIDEO_FRAME_RENDERING
                    : what == MediaPlayer.MEDIA_INFO_BUFFERING_START ? PLOnInfoListener.MEDIA_INFO_BUFFERING_START
                    : what == MediaPlayer.MEDIA_INFO_BUFFERING_END ? PLOnInfoListener.MEDIA_INFO_BUFFERING_END : 0;
            if (info != 0 && infoListener != null) {
                infoListener.onInfo(info, extra);
            }
            return true;
        });
        // Any error before preparation becomes ERROR_CODE_OPEN_FAILED, and the seek and
        // hardware-decode codes are never produced, unlike the Qiniu player, which reports its own
        // error codes.
        video.setOnErrorListener((mp, what, extra) -> {
            int error = !prepared ? PLOnErrorListener.ERROR_CODE_OPEN_FAILED
                    : extra == MediaPlayer.MEDIA_ERROR_IO ? PLOnErrorListener.ERROR_CODE_IO_ERROR : PLOnErrorListener.MEDIA_ERROR_UNKNOWN;
            if (errorListener != null) {
                errorListener.onError(error);
            }
            return true;
        });
    }

    public void setVideoPath(String path) {
        prepared = false;
        video.setVideoPath(path);
    }

    public void start() {
        video.start();
    }

    public void stopPlayback() {
        prepared = false;
        video.stopPlayback();
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        fitVideo();
    }

    private void fitVideo() {
        float scale = 1f;
        if (aspectRatio == ASPECT_RATIO_PAVED_PARENT && videoWidth > 0 && videoHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            float sx = getWidth() / (float) videoWidth, sy = getHeight() / (float) videoHeight;
            scale = Math.max(sx, sy) / Math.min(sx, sy);
        }
        video.setScaleX((mirror ? -1f : 1f) * scale);
        video.setScaleY(scale);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        fitVideo();
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }
}
