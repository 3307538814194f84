package com.telnerel.network.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.telnerel.network.AppTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Helpers for the live-course tests: courses made on the backend, dialogs, activities started. */
public abstract class LiveTest extends AppTest {
    @Before
    public void grantRoomPermissions() {
        grant();
    }

    @After
    public void noWechat() {
        System.clearProperty("stub.wechat.unionid");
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

    /** Lets the app's short delays (dialogs, handlers) pass. */
    protected static void later() {
        idleFor(1000);
    }

    /** The latest dialog, after checking it is showing with the given text. */
    protected static View dialog(String text) {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d == null ? null : d.getWindow().getDecorView();
        if (root == null || !d.isShowing() || !texts(root).contains(text)) fail("no dialog \"" + text + "\"" + (root == null ? "" : " in\n" + texts(root)));
        return root;
    }

    protected static void answer(String message, String button) {
        click(dialog(message), button);
        later();
    }

    /** The intent of the activity the given one started last, checked for its class. */
    protected static Intent started(Activity from, Class<?> type) {
        idle();
        return AppTest.started(from, type);
    }
}
