// Stand-in for the Alipay SDK's com.alipay.sdk.app.AuthTask: no Alipay here, so authorisation is never granted (6001, cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        return PayTask.cancelled();
    }
}
