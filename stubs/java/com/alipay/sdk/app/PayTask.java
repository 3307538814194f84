// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask: no Alipay here, so every payment ends unpaid (6001, cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The answer to payV2; only test code replaces it (the stand-in itself never pays). */
    public static volatile Answer answer = orderInfo -> cancelled();

    public interface Answer {
        Map<String, String> pay(String orderInfo);
    }

    public PayTask(Activity activity) {
    }

    static Map<String, String> cancelled() {
        return result("6001", "", "用户取消");
    }

    static Map<String, String> result(String status, String result, String memo) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", status);
        map.put("result", result);
        map.put("memo", memo);
        return map;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        return answer.pay(orderInfo);
    }
}
