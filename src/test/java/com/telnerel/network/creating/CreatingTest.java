package com.telnerel.network.creating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnerel.framelibrary.util.SPUtils;
import com.telnerel.network.AppTest;
import com.telnerel.network.app.App;
import com.telnerel.network.model.Students;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the course-creating tests: a logged-in user, backend calls, taps by text, toasts. */
abstract class CreatingTest extends AppTest {

    /** Logs the seeded user in the way the app stores one. */
    protected void login(int userId) throws Exception {
        Students user = new Gson().fromJson(call("student/getStudentById", "id", userId), Students.class);
        App.USER_INFO = user;
        App.LOGIN_TYPE = 1;
        App.userId = user.getData().getId();
        SPUtils.put(RuntimeEnvironment.getApplication(), "TelneRel_Studemt_Info", new Gson().toJson(user));
        SPUtils.put(RuntimeEnvironment.getApplication(), "TelneRel_Login_Type", 1);
    }

    /** Posts a form to a backend path (as another client would) and returns the reply. */
    protected JsonObject call(String path, Object... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        return new JsonParser().parse(read(c)).getAsJsonObject();
    }

    protected JsonObject data(String path, Object... kv) throws Exception {
        return call(path, kv).getAsJsonObject("data");
    }

    protected static String read(HttpURLConnection c) throws Exception {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    /** The series row of the backend as its editor loads it. */
    protected JsonObject series(int id) throws Exception {
        return data("userV2/getSeriesDraft", "seriesCourseId", id).getAsJsonObject("seriesCourse");
    }

    protected static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** Taps the visible view that shows exactly this text (or its clickable parent). */
    protected static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows \"" + text + "\" in\n" + texts(root), v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d.getWindow().getDecorView();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible texts of the activity after the next frames are drawn. */
    protected static String screen(Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return texts(a.getWindow().getDecorView());
    }

    /** Waits until the screen shows the text. */
    protected static void shows(final Activity a, final String text) throws Exception {
        idleUntil(() -> screen(a).contains(text));
    }

    /** Waits until a dialog showing the text is open. */
    protected static void dialogShows(final String text) throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && find(dialog(), text) != null);
    }

    /** Waits until the activity has started one of the given type and returns its intent. */
    protected static Intent starts(final Activity from, final Class<?> type) throws Exception {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return started(from, type);
    }

    /** The activity the given one started last (without starting it). */
    protected static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Lays the list out and returns the item view at the adapter position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, h);
        return h.itemView;
    }
}
