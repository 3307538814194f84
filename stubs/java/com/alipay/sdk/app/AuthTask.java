// Stand-in for the Alipay SDK's com.alipay.sdk.app.AuthTask: grants authorisation only for the Alipay user id the run gives (stub.alipay.userid), else 6001, cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        String userId = System.getProperty("stub.alipay.userid");
        if (userId == null || !authInfo.contains("apiname=com.alipay.account.auth")) return PayTask.cancelled();
        return PayTask.result("9000", "success=\"true\"&result_code=\"200\"&auth_code=\"" + Long.toHexString(authInfo.hashCode() & 0xffffffffL)
                + "\"&user_id=\"" + userId + "\"", "");
    }
}
