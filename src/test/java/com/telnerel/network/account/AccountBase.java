package com.telnerel.network.account;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telnerel.framelibrary.util.SPUtils;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.AppTest;
import com.telnerel.network.app.App;
import com.telnerel.network.model.Students;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Helpers for the account tests: backend calls, a logged-in user as the app stores one, toasts. */
public abstract class AccountBase extends AppTest {

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Calls a backend path (query string included) as the app's services do and returns the reply. */
    protected String call(String path) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(server.url() + path).build()).execute().body().string();
    }

    protected Students.DataBean user(int id) throws Exception {
        return new Gson().fromJson(call("student/getStudentById?id=" + id), Students.class).getData();
    }

    /** Logs a user in the way the app stores one: App fields, the saved student JSON and the push id. */
    protected Students logIn(int id) throws Exception {
        String json = call("student/getStudentById?id=" + id);
        Students students = new Gson().fromJson(json, Students.class);
        App.USER_INFO = students;
        App.userId = id;
        App.LOGIN_TYPE = 1;
        SPUtils.put(app(), "TelneRel_Studemt_Info", json);
        SPUtils.put(app(), App.jPushSPName, id);
        return students;
    }

    /** Lays the list out and returns the view of the given row, for tapping it or its children. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A small JPEG file, as a picker or camera would give one. */
    protected static File jpeg(String name) throws Exception {
        File file = new File(app().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps the view in the tree that shows the given text (dialog buttons and list entries). */
    protected static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    protected static void toastIs(final String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
