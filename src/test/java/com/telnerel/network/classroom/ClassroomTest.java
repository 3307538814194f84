package com.telnerel.network.classroom;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telnerel.framelibrary.util.SPUtils;
import com.telnerel.network.AppTest;
import com.telnerel.network.app.App;
import com.telnerel.network.model.Students;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the classroom tests: users, rooms and members made through the backend's own paths. */
abstract class ClassroomTest extends AppTest {
    static final int TEACHER = 4;

    JsonObject call(String path, Object... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(String.valueOf(kv[i]), String.valueOf(kv[i + 1]));
        String body = new OkHttpClient().newCall(new Request.Builder().url(server.url() + path).post(form.build()).build()).execute().body().string();
        return body.startsWith("{") ? new Gson().fromJson(body, JsonObject.class) : null;
    }

    /** Logs a seeded user in with an SMS code, and stores the user as the app does. */
    int login(int id) throws Exception {
        String mobile = "1380000000" + id;
        call("comm/sendMsg", "mobile", mobile, "type", 1);
        JsonObject reply = call("student/phoneLogin", "mobile", mobile, "code", BackendServer.lastSmsCode(mobile));
        Students user = new Gson().fromJson(reply, Students.class);
        App.USER_INFO = user;
        App.LOGIN_TYPE = 1;
        App.userId = user.getData().getId();
        SPUtils.put(RuntimeEnvironment.getApplication(), "TelneRel_Studemt_Info", new Gson().toJson(user));
        return App.userId;
    }

    /** A shared classroom of the teacher with the given students, who joined through the invitation page. */
    int room(String title, int... students) throws Exception {
        call("scr/create", "userId", TEACHER, "title", title);
        int id = call("scr/mineCreated", "userId", TEACHER, "page", 1, "pageSize", 1).getAsJsonObject("data")
                .getAsJsonArray("list").get(0).getAsJsonObject().get("roomId").getAsInt();
        for (int s : students) call("wx/scr/invitationJoin", "roomId", id, "userId", s);
        return id;
    }

    int start(int roomId, int hours, int type, int students, int price) throws Exception {
        return call("scr/start", "roomId", roomId, "userId", TEACHER, "userNum", students, "duration", hours * 60, "type", type,
                "price", price).get("code").getAsInt();
    }

    /** Puts a converted PPT of the given slides into a whiteboard room, as UploadPPTActivity does through OSS and the task service. */
    void ppt(String uuid, String token, int slides) throws Exception {
        String name = "ppt_" + uuid + ".pptx";
        okhttp3.RequestBody file = okhttp3.RequestBody.create(null, java.nio.file.Files.readAllBytes(VirtualCRTest.pptx(slides).toPath()));
        new OkHttpClient().newCall(new Request.Builder().url(server.url() + "stub/upload").post(new okhttp3.MultipartBody.Builder()
                .setType(okhttp3.MultipartBody.FORM).addFormDataPart("name", name).addFormDataPart("file", name, file).build()).build()).execute().close();
        String task = call("white/createTask", "pptUrl", "https://oss.example/" + name).getAsJsonObject("msg").get("taskUUID").getAsString();
        call("white/queryTasks", "taskUUID", task, "uuid", uuid, "roomToken", token);
    }

    /** A 400x200 PNG picture. */
    static java.io.File image() throws Exception {
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "图片.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    static void grant() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Like idleUntil, but lets the clock run too (animations, delayed posts). */
    static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            idleFor(50);
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(5);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the first visible view of the dialog showing this text. */
    static void click(Dialog dialog, String text) {
        View v = find(dialog.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text + " in\n" + texts(dialog.getWindow().getDecorView()));
        v.performClick();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks an item of the SinglePicker now showing, then submits. */
    static void pick(String item) {
        Dialog picker = dialog();
        click(picker, item);
        click(picker, "确定");
    }
}
