/*
 * Application subclass that keeps a static handle to itself, sets up analytics and WeChat config,
 * and creates the chat manager at start. The RTC worker is created lazily by initWorkerThread and
 * read by getWorkerThread. Both methods are synchronized, so only the first caller creates it.
 */
package com.telnerel.network.app;

import com.telnerel.network.live.RtcWorker;
import com.telnerel.network.rtm.ChatManager;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class Application extends android.app.Application {

    private static Application sInstance;
    private ChatManager mChatManager;
    private RtcWorker mWorker;

    public static Application the() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK setup, so the() is already non-null while that setup runs.
        sInstance = this;
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        PlatformConfig.setWeixin(App.AppID, "YOUR_WECHAT_APP_SECRET");
        mChatManager = new ChatManager(this);
        mChatManager.init();
    }

    public ChatManager getChatManager() {
        return mChatManager;
    }

    public synchronized void initWorkerThread() {
        if (mWorker == null) {
            mWorker = new RtcWorker(getApplicationContext());
        }
    }

    /**
     * Returns null until initWorkerThread has run.
     */
    public synchronized RtcWorker getWorkerThread() {
        return mWorker;
    }
}
