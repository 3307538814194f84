package com.telnerel.network.creating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telnerel.network.AppTest;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the course-creating tests: backend rows, taps by text, screens and dialogs. */
abstract class CreatingTest extends AppTest {

    protected JsonObject data(String path, Object... kv) throws Exception {
        return api(path, kv).getAsJsonObject("data");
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

    protected static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d.getWindow().getDecorView();
    }

    /** The visible texts of the activity after the next frames are drawn. */
    protected static String screen(Activity a) {
        idleFor(50);
        return texts(a);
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
}
