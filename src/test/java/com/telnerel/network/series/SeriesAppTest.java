package com.telnerel.network.series;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnerel.framelibrary.util.SPUtils;
import com.telnerel.network.AppTest;
import com.telnerel.network.app.App;
import com.telnerel.network.model.Students;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the series and order tests: backend calls, a logged-in user, clicks by text. */
public abstract class SeriesAppTest extends AppTest {
    private static final OkHttpClient HTTP = new OkHttpClient();

    /** Posts a form to the backend replacement and returns its JSON reply. */
    protected JsonObject api(String path, Object... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add((String) kv[i], String.valueOf(kv[i + 1]));
        return call(new Request.Builder().url(server.url() + path).post(form.build()).build());
    }

    private static JsonObject call(Request request) throws Exception {
        return new JsonParser().parse(HTTP.newCall(request).execute().body().string()).getAsJsonObject();
    }

    /** Logs the phone in through the backend's SMS paths and stores the user as the app does. */
    protected int login(String mobile) throws Exception {
        api("comm/sendMsg", "mobile", mobile, "type", 1);
        JsonObject reply = api("student/phoneLogin", "mobile", mobile, "code", BackendServer.lastSmsCode(mobile));
        Students user = new Gson().fromJson(reply, Students.class);
        App.USER_INFO = user;
        App.userId = user.getData().getId();
        SPUtils.put(RuntimeEnvironment.getApplication(), "TelneRel_Studemt_Info", new Gson().toJson(user));
        return App.userId;
    }

    protected double balance(int userId) throws Exception {
        return api("user/mineWallet", "userId", userId).getAsJsonObject("data").getAsJsonObject("fr").get("balance").getAsDouble();
    }

    /** Uploads a video as a teacher would (VOD credentials, upload, lesson) and returns the stored file's path. */
    protected String addLesson(int seriesId, String name, boolean free) throws Exception {
        JsonObject auth = api("vod/getAuth", "title", name, "fileName", "lesson.mp4").getAsJsonObject("data");
        String address = new String(Base64.getDecoder().decode(auth.get("uploadAddress").getAsString()), "UTF-8");
        String file = new JsonParser().parse(address).getAsJsonObject().get("FileName").getAsString();
        call(new Request.Builder().url(server.url() + "stub/upload").post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("name", file)
                .addFormDataPart("file", "lesson.mp4", RequestBody.create(MediaType.parse("video/mp4"), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}))
                .build()).build());
        assertEquals(200, api("userV2/createCourseItem", "seriesCourseId", seriesId, "name", name, "type", 1, "isFree", free,
                "videoId", auth.get("videoId").getAsString(), "duration", 75).get("code").getAsInt());
        return "upload/" + file;
    }

    protected static <T extends Activity> T start(Class<T> type, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the first visible view whose text is the given one. */
    protected static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) fail("no \"" + text + "\" in\n" + texts(root));
        v.performClick();
        idle();
    }

    /** Clicks "确定" in the latest dialog after checking its message. */
    protected static void confirm(String message) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        if (!dialog.isShowing() || find(root, message) == null) fail("no dialog \"" + message + "\"");
        click(root, "确定");
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Waits until the list holds at least n rows. */
    protected static RecyclerView rows(View list, int n) throws Exception {
        RecyclerView rv = (RecyclerView) list;
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= n);
        return rv;
    }

    /** Row i of the list, laid out tall enough to hold every row. */
    protected static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
        return holder == null ? null : holder.itemView;
    }

    /** The text of a view in row i, or null while the list has no such row. */
    protected static String rowText(RecyclerView rv, int i, int id) {
        View row = row(rv, i);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static boolean shown(RecyclerView rv, int i, int id) {
        return row(rv, i).findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Clicks the view with the given id in row i of the list. */
    protected static void clickIn(RecyclerView rv, int i, int id) {
        View row = row(rv, i);
        (row.getId() == id ? row : row.findViewById(id)).performClick();
        idle();
    }
}
