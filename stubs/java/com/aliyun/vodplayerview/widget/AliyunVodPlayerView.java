// Stand-in for the Aliyun player demo module's com.aliyun.vodplayerview.widget.AliyunVodPlayerView: plays its source with Android's VideoView and reports the player's state.
package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.source.UrlSource;

public class AliyunVodPlayerView extends FrameLayout {
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;

    public enum Theme {
        Blue, Green, Orange, Red
    }

    public interface NetConnectedListener {
        void onReNetConnected(boolean isReconnect);

        void onNetUnConnected();
    }

    public interface OnPlayStateBtnClickListener {
        void onPlayBtnClick(int playerState);
    }

    private final VideoView video;
    private IPlayer.OnLoadingStatusListener loadingListener;
    private IPlayer.OnRenderingStartListener firstFrameListener;
    private IPlayer.OnInfoListener infoListener;
    private NetConnectedListener netListener;
    private OnPlayStateBtnClickListener playStateListener;
    private boolean autoPlay, circlePlay, hasSource;

    public AliyunVodPlayerView(Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        video.setOnPreparedListener(mp -> {
            mp.setLooping(circlePlay);
            if (loadingListener != null) {
                loadingListener.onLoadingEnd();
            }
        });
        video.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && firstFrameListener != null) {
                firstFrameListener.onRenderingStart();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && loadingListener != null) {
                loadingListener.onLoadingBegin();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && loadingListener != null) {
                loadingListener.onLoadingEnd();
            }
            if (infoListener != null) {
                // The code passed on is Android MediaPlayer's info value, not a code from the
                // Aliyun player.
                infoListener.onInfo(new InfoBean(what, String.valueOf(extra)));
            }
            return true;
        });
        video.setOnErrorListener((mp, what, extra) -> {
            if (loadingListener != null) {
                loadingListener.onLoadingEnd();
            }
            if (infoListener != null) {
                // Errors reach the info listener with MediaPlayer's error value as the code.
                infoListener.onInfo(new InfoBean(what, "error " + extra));
            }
            return true;
        });
        video.setOnClickListener(v -> {
            if (video.isPlaying()) {
                video.pause();
            } else {
                video.start();
            }
            if (playStateListener != null) {
                playStateListener.onPlayBtnClick(video.isPlaying() ? STATE_STARTED : STATE_PAUSED);
            }
        });
    }

    public void setLocalSource(UrlSource source) {
        hasSource = true;
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        // No network changes are watched, so onReNetConnected is never called here.
        if ((network == null || !network.isConnected()) && netListener != null) {
            netListener.onNetUnConnected();
        }
        if (loadingListener != null) {
            loadingListener.onLoadingBegin();
        }
        video.setVideoURI(Uri.parse(source.getUri()));
        if (autoPlay) {
            video.start();
        }
    }

    /**
     * Ignored here: nothing is cached, unlike the demo view, which turns on the player's local
     * cache.
     */
    public void setPlayingCache(boolean enable, String saveDir, int maxDuration, long maxSize) {
    }

    /**
     * Ignored here; the look does not change with the theme.
     */
    public void setTheme(Theme theme) {
    }

    public void setCirclePlay(boolean circlePlay) {
        this.circlePlay = circlePlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * onLoadingProgress is never called here; only begin and end are reported.
     */
    public void setOnLoadingListener(IPlayer.OnLoadingStatusListener listener) {
        loadingListener = listener;
    }

    public void setNetConnectedListener(NetConnectedListener listener) {
        netListener = listener;
    }

    public void setOnPlayStateBtnClickListener(OnPlayStateBtnClickListener listener) {
        playStateListener = listener;
    }

    public void setOnFirstFrameStartListener(IPlayer.OnRenderingStartListener listener) {
        firstFrameListener = listener;
    }

    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void onResume() {
        if (hasSource && autoPlay) {
            video.start();
        }
    }

    public void onStop() {
        video.pause();
    }

    public void onDestroy() {
        video.stopPlayback();
    }
}
