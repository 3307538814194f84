/*
 * Runs an invisible activity that opens the system screen-capture consent dialog as soon as it is
 * created. It hands the user's answer to ScreenCapture.sPending and then closes itself.
 */
package com.telnerel.network.rtc.ss.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

/**
 * 透明页面，只用来弹出系统录屏授权并把结果交给 ScreenCapture
 */
public class ScreenCaptureAssistantActivity extends Activity {

    private static final int REQUEST_MEDIA_PROJECTION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system MediaProjectionManager builds the consent intent; its answer comes back
        // through onActivityResult under REQUEST_MEDIA_PROJECTION.
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded whatever the request code is. When sPending is null the answer
        // is dropped, but finish still runs so the activity never lingers.
        if (ScreenCapture.sPending != null) {
            ScreenCapture.sPending.onPermissionResult(resultCode, data);
        }
        finish();
    }
}
