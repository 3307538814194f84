// Stand-in for the 360 update SDK's com.qihoo.appstore.common.updatesdk.lib.UpdateHelper: no app store here, so no update is ever found.
package com.qihoo.appstore.common.updatesdk.lib;

import android.util.Log;

public class UpdateHelper {
    private static final UpdateHelper INSTANCE = new UpdateHelper();

    public static UpdateHelper getInstance() {
        return INSTANCE;
    }

    public void autoUpdate(String packageName, boolean isAutoInstall, long intervalMillis) {
        Log.i("UpdateHelper", "no update for " + packageName);
    }
}
