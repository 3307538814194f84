// Stand-in for the CDP real-name SDK's library.cdpdata.com.cdplibrary.CDPDataApi: checks answer from the run's settings (stub.cdp.name, stub.cdp.idcard, stub.cdp.score) and fail without them.
package library.cdpdata.com.cdplibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import library.cdpdata.com.cdplibrary.call.CallBackListener;

public class CDPDataApi {
    private static final CDPDataApi INSTANCE = new CDPDataApi();
    private static final int REQUEST_INTERACTIVE = 0x5cd;
    private boolean initialized;

    public static CDPDataApi getInstance() {
        return INSTANCE;
    }

    private static String reply(String code, String msg, JsonElement data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        json.add("data", data);
        return json.toString();
    }

    private static void answer(final CallBackListener listener, final boolean success, final String result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (success) {
                listener.onSuccess(result);
            } else {
                listener.onFailure(result);
            }
        });
    }

    private boolean failWithoutSettings(CallBackListener listener) {
        if (!initialized || System.getProperty("stub.cdp.name") == null || System.getProperty("stub.cdp.idcard") == null) {
            answer(listener, false, reply("20001", initialized ? "核验服务不可用" : "SDK未初始化", null));
            return true;
        }
        return false;
    }

    private static boolean matches(String name, String idCard) {
        return System.getProperty("stub.cdp.name").equals(name) && System.getProperty("stub.cdp.idcard").equalsIgnoreCase(idCard);
    }

    public void init(Context context, String appKey, CallBackListener listener) {
        if (appKey == null || appKey.isEmpty()) {
            answer(listener, false, reply("20002", "appKey为空", null));
            return;
        }
        initialized = true;
        JsonObject data = new JsonObject();
        data.add("interfaceProductOne", new JsonArray());
        data.add("interfaceProductTwo", new JsonArray());
        answer(listener, true, reply("10000", "成功", data));
    }

    public void callRealNameAuthApi(String name, String idCard, int type, CallBackListener listener) {
        if (failWithoutSettings(listener)) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("result", matches(name, idCard) ? "1" : "2");
        answer(listener, true, reply("10000", "成功", data));
    }

    public void startInteractiveActivity(Activity activity, Context context) {
        activity.startActivityForResult(new Intent(context, InteractiveActivity.class), REQUEST_INTERACTIVE);
    }

    public void callImageCompareGroupApi(String name, String idCard, Bitmap face, int type, CallBackListener listener) {
        if (failWithoutSettings(listener)) {
            return;
        }
        String score = System.getProperty("stub.cdp.score");
        if (face == null || score == null) {
            answer(listener, false, reply("20003", "人脸比对失败", null));
        } else if (!matches(name, idCard)) {
            answer(listener, true, reply("10001", "身份信息不一致", null));
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("score", Double.parseDouble(score));
            answer(listener, true, reply("10000", "成功", data));
        }
    }

    public void callCardOcrGroupApi(Bitmap card, CallBackListener listener) {
        if (failWithoutSettings(listener)) {
            return;
        }
        if (card == null) {
            answer(listener, false, reply("20004", "未识别到身份证", null));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("name", System.getProperty("stub.cdp.name"));
        data.addProperty("idcard", System.getProperty("stub.cdp.idcard"));
        answer(listener, true, reply("10000", "成功", data));
    }
}
