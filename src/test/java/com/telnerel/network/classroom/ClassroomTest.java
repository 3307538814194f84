package com.telnerel.network.classroom;

import android.app.Dialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telnerel.network.AppTest;

import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Helpers for the classroom tests: users, rooms and members made through the backend's own paths. */
abstract class ClassroomTest extends AppTest {
    static final int TEACHER = 4;

    static JsonObject call(String path, Object... kv) throws Exception {
        String body = post(path, kv);
        return body.startsWith("{") ? new Gson().fromJson(body, JsonObject.class) : null;
    }

    /** Logs a seeded user in with an SMS code. */
    static int smsLogin(int id) throws Exception {
        return smsLogin("1380000000" + id);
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
        java.io.File f = new java.io.File(app().getCacheDir(), "图片.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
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

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the first visible view of the dialog showing this text. */
    static void click(Dialog dialog, String text) {
        click(dialog.getWindow().getDecorView(), text);
    }

    /** Picks an item of the SinglePicker now showing, then submits. */
    static void pick(String item) {
        Dialog picker = dialog();
        click(picker, item);
        click(picker, "确定");
    }
}
