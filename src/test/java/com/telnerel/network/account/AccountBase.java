package com.telnerel.network.account;

import android.app.Application;

import com.google.gson.Gson;
import com.telnerel.framelibrary.util.SPUtils;
import com.telnerel.network.AppTest;
import com.telnerel.network.app.App;
import com.telnerel.network.model.Students;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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

    protected static void toastIs(final String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
