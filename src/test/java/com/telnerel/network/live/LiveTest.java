package com.telnerel.network.live;

import android.Manifest;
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

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the live-course tests: backend calls, a logged-in user, clicks by text, rows of lists. */
public abstract class LiveTest extends AppTest {
    private static final OkHttpClient HTTP = new OkHttpClient();

    @Before
    public void grantRoomPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void noWechat() {
        System.clearProperty("stub.wechat.unionid");
    }

    protected JsonObject api(String path, Object... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add((String) kv[i], String.valueOf(kv[i + 1]));
        Request request = new Request.Builder().url(server.url() + path).post(form.build()).build();
        return new JsonParser().parse(HTTP.newCall(request).execute().body().string()).getAsJsonObject();
    }

    /** Logs the phone in through the backend's SMS paths and stores the user as the app does. */
    protected int login(String mobile) throws Exception {
        api("comm/sendMsg", "mobile", mobile, "type", 1);
        Students user = new Gson().fromJson(api("student/phoneLogin", "mobile", mobile, "code", BackendServer.lastSmsCode(mobile)), Students.class);
        App.USER_INFO = user;
        App.userId = user.getData().getId();
        SPUtils.put(RuntimeEnvironment.getApplication(), "TelneRel_Studemt_Info", new Gson().toJson(user));
        return App.userId;
    }

    protected double balance(int userId) throws Exception {
        return api("user/mineWallet", "userId", userId).getAsJsonObject("data").getAsJsonObject("fr").get("balance").getAsDouble();
    }

    /** A teacher's course created through the backend's create path; a start 0 minutes ahead makes it live at once. */
    protected int course(int teacher, String title, int startInMinutes, boolean isPublic, String password, int price) throws Exception {
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + startInMinutes * 60000L));
        JsonObject r = api("online/createSecretCourse", "userId", teacher, "title", title, "roomName", "7" + (100000 + title.hashCode() % 90000),
                "password", password, "peopleNum", 0, "duration", 45, "startTime", start, "endTime", start, "rate", 0, "isFree", price == 0,
                "price", price, "picture", "/upload/pic.png", "isPublic", isPublic, "introduce", "简介", "gradeId", 5, "subjectId", 2, "gradeDetId", 0);
        assertEquals(r.toString(), 200, r.get("code").getAsInt());
        return r.get("data").getAsInt();
    }

    protected static <T extends Activity> T start(Class<T> type, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's short delays (dialogs, handlers) pass. */
    protected static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    protected static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void awaitToast(String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the first visible view whose text is the given one. */
    protected static void click(View root, String text) {
        View v = find(root, text, true);
        if (v == null) fail("no \"" + text + "\" in\n" + texts(root));
        v.performClick();
        idle();
    }

    /** The latest dialog, after checking it is showing with the given text. */
    protected static View dialog(String text) {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d == null ? null : d.getWindow().getDecorView();
        if (root == null || !d.isShowing() || find(root, text, false) == null) fail("no dialog \"" + text + "\"" + (root == null ? "" : " in\n" + texts(root)));
        return root;
    }

    protected static void answer(String message, String button) {
        click(dialog(message), button);
        later();
    }

    private static View find(View v, String text, boolean whole) {
        if (v.getVisibility() != View.VISIBLE) return null;
        String s = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (s != null && (whole ? s.equals(text) : s.contains(text))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text, whole);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Waits until the list holds n rows, then lays it out. */
    protected static RecyclerView rows(View list, int n) throws Exception {
        RecyclerView rv = (RecyclerView) list;
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= n);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv;
    }

    protected static View row(RecyclerView rv, int adapterPosition) {
        return rv.findViewHolderForAdapterPosition(adapterPosition).itemView;
    }

    /** The intent of the activity the given one started last, checked for its class. */
    protected static Intent started(Activity from, Class<?> type) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) fail("expected " + type.getSimpleName() + ", got " + intent);
        return intent;
    }
}
