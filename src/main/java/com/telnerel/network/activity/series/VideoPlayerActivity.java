/*
 * Plays a single video, whose URL comes in the launch intent, in an Aliyun VOD player view under a
 * black status bar. show puts the URL under the "url" extra, createView reads it, and initView
 * configures the player before starting playback. The URL is handed over through the static
 * PlayParameter.PLAY_PARAM_URL: initAliyunPlayerView writes it and playVideo reads it, so the two
 * must run in that order. A waiting indicator is shown while loading and cancelled on first frame,
 * at load end or on network loss, and the activity's lifecycle calls are passed on to the player.
 */
package com.telnerel.network.activity.series;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.source.UrlSource;
import com.aliyun.vodplayerview.constants.PlayParameter;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.gyf.immersionbar.ImmersionBar;
import com.telnerel.baselibrary.base.BaseFragmentActivity;
import com.telnerel.baselibrary.ico.ViewById;
import com.telnerel.framelibrary.util.ToActivityUtil;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.R;

import java.io.File;
import java.io.IOException;

public class VideoPlayerActivity extends BaseFragmentActivity {

    @ViewById(R.id.playview)
    private AliyunVodPlayerView mPlayview;
    private String url;

    /**
     * The key "url" must match the extra that createView reads.
     */
    public static void show(Context context, String url) {
        String[] key = {"url"};
        Object[] value = {url};
        ToActivityUtil.toNextActivity(context, VideoPlayerActivity.class, key, value);
    }

    @Override
    public void createView() {
        // Black status bar with light icons, and keyboard adjustment is turned off.
        ImmersionBar.with(this).keyboardEnable(false).statusBarDarkFont(false).statusBarColor(R.color.black)
                .init();
        setContentView(R.layout.activity_video_player);
        url = getIntent().getStringExtra("url");
    }

    @Override
    public void initView() {
        initAliyunPlayerView();
        playVideo();
    }

    @Override
    public void initData() {

    }

    /**
     * 播放视频
     */
    private void playVideo() {
        // Reads the static set in initAliyunPlayerView; if it ran first, the player would get
        // whatever URL the static held before.
        String playUrl = PlayParameter.PLAY_PARAM_URL;// 播放地址
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(playUrl);
        mPlayview.setLocalSource(urlSource);// 播放
    }

    private void initAliyunPlayerView() {
        String sdDir;
        // The cache directory on external storage is created if missing; a failed mkdirs is only
        // logged, and setup carries on.
        sdDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/video_cache";// sd路径
        File sd = new File(sdDir);
        if (!sd.exists()) {
            try {
                if (!sd.mkdirs()) {// 创建
                    throw new IOException("mkdirs failed: " + sdDir);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mPlayview.setKeepScreenOn(true);// 保持屏幕常亮
        // Publishes the intent URL through the shared static so playVideo can pick it up.
        PlayParameter.PLAY_PARAM_URL = url;
        // Caching is off; the directory and the limits 3600 (60*60) and 300 are still passed.
        mPlayview.setPlayingCache(false, sdDir, 60 * 60, 300);// 边播边缓存参数（未开启）
        mPlayview.setTheme(AliyunVodPlayerView.Theme.Blue);// 设置视频主题
        mPlayview.setCirclePlay(false);// 是否允许循环播放
        mPlayview.setAutoPlay(true);// 自动播放

        // The indicator is shown up front; onLoadingBegin shows it again each time buffering
        // restarts.
        WaitingUtils.init(this);// 显示等待提示

        mPlayview.setOnLoadingListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                WaitingUtils.init(VideoPlayerActivity.this);
            }

            @Override
            public void onLoadingProgress(int i, float v) {
            }

            @Override
            public void onLoadingEnd() {
                WaitingUtils.cancel();
            }
        });
        mPlayview.setNetConnectedListener(new AliyunVodPlayerView.NetConnectedListener() {
            @Override
            public void onReNetConnected(boolean isReconnect) {
                // On a reconnect the indicator stays; it is cancelled only when the callback
                // reports no reconnect.
                if (!isReconnect) {
                    WaitingUtils.cancel();
                }
            }

            @Override
            public void onNetUnConnected() {
                WaitingUtils.cancel();
                Log.e("onNetUnConnected===>", "网络未连接");
            }
        });
        mPlayview.setOnPlayStateBtnClickListener(new AliyunVodPlayerView.OnPlayStateBtnClickListener() {
            @Override
            public void onPlayBtnClick(int playerState) {


            }
        });
        // The first rendered frame also hides the indicator, in case no loading-end event came.
        mPlayview.setOnFirstFrameStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                WaitingUtils.cancel();
            }
        });
        mPlayview.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                Log.e("onInfo===>", infoBean.getCode() + " " + infoBean.getExtraMsg());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayview != null) {
            // Autoplay is set again before resuming so playback restarts when the screen returns.
            mPlayview.setAutoPlay(true);
            mPlayview.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPlayview != null) {
            mPlayview.setAutoPlay(true);
            mPlayview.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is destroyed and the field nulled, so the null checks in onResume and onStop
        // skip it afterwards.
        if (mPlayview != null) {
            mPlayview.onDestroy();
            mPlayview = null;
        }
        super.onDestroy();
    }
}
