package com.telnerel.network;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnerel.baselibrary.http.HttpUtils;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.framelibrary.util.SPUtils;
import com.telnerel.framelibrary.util.WaitingUtils;
import com.telnerel.network.app.App;
import com.telnerel.network.model.Students;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend replacement on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final OkHttpClient HTTP = new OkHttpClient();
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0);
        String url = server.url();
        BaseService.BaseUrl = url;
        BaseService.WEBVIEW_HTTP = url;
        BaseService.BaseImgUrl = url + "upload";
        BaseService.BaseH5Url = url.substring(0, url.length() - 1);
        App.USER_INFO = null;
        App.TEACHERS_INFO = null;
        App.userId = 0;
        App.LOGIN_TYPE = 0;
        // The app's requests run on the thread that sends them; their replies still reach the main looper.
        Field executor = Dispatcher.class.getDeclaredField("executorService");
        executor.setAccessible(true);
        executor.set(client().dispatcher(), new AbstractExecutorService() {
            public void execute(Runnable command) { command.run(); }
            public void shutdown() { }
            public List<Runnable> shutdownNow() { return null; }
            public boolean isShutdown() { return false; }
            public boolean isTerminated() { return false; }
            public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
        });
        // Screens of earlier tests are never destroyed: a fresh bus keeps them from hearing this test's events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void stopBackend() {
        WaitingUtils.cancel();
        server.stop();
    }

    /** Runs the main looper until the condition holds, for HTTP replies delivered from OkHttp's threads. */
    protected static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting on the main looper");
            }
            Thread.sleep(10);
        }
    }

    /** Waits until every request the app sent has been answered and its reply handled on the main looper. */
    protected static void settle() throws Exception {
        final OkHttpClient client = client();
        idleUntil(() -> client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static OkHttpClient client() throws Exception {
        Field field = HttpUtils.class.getDeclaredField("sClient");
        field.setAccessible(true);
        return (OkHttpClient) field.get(null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Posts a form to a backend path (a query string may come with the path), as another client would, and returns the reply. */
    protected static String post(String path, Object... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(String.valueOf(kv[i]), String.valueOf(kv[i + 1]));
        return HTTP.newCall(new Request.Builder().url(BaseService.BaseUrl + path).post(form.build()).build()).execute().body().string();
    }

    protected static JsonObject api(String path, Object... kv) throws Exception {
        return new JsonParser().parse(post(path, kv)).getAsJsonObject();
    }

    /** Logs a seeded user in the way the log-in screen stores one. */
    protected static Students login(int id) throws Exception {
        return store(new Gson().fromJson(post("student/getStudentById", "id", id), Students.class));
    }

    /** Logs the phone in through the backend's SMS paths and stores the user as the log-in screen does. */
    protected static int smsLogin(String mobile) throws Exception {
        post("comm/sendMsg", "mobile", mobile, "type", 1);
        return store(new Gson().fromJson(post("student/phoneLogin", "mobile", mobile, "code", BackendServer.lastSmsCode(mobile)), Students.class)).getData().getId();
    }

    private static Students store(Students user) {
        App.USER_INFO = user;
        App.LOGIN_TYPE = 1;
        App.userId = user.getData().getId();
        SPUtils.put(app(), "TelneRel_Studemt_Info", new Gson().toJson(user));
        SPUtils.put(app(), "TelneRel_Login_Type", 1);
        SPUtils.put(app(), App.jPushSPName, App.userId);
        return user;
    }

    protected static double balance(int userId) throws Exception {
        return api("user/mineWallet", "userId", userId).getAsJsonObject("data").getAsJsonObject("fr").get("balance").getAsDouble();
    }

    protected static void grant() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    protected static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void awaitToast(String text) throws Exception {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the activity with the given extras (name, int or String value). */
    protected static <T extends Activity> T start(Class<T> type, Object... extras) {
        Intent intent = new Intent(app(), type);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one started last (without starting it), checked for its class. */
    protected static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the list holds at least n rows, then lays it out. */
    protected static RecyclerView rows(View list, int n) throws Exception {
        RecyclerView rv = (RecyclerView) list;
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= n);
        layout(rv);
        return rv;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /** Lays the list out and returns the view of the row at the adapter position, or null while it has none. */
    protected static View row(RecyclerView list, int position) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The rows of a list's data (without header, empty or load-more views). */
    protected static int dataRows(RecyclerView list) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        int n = 0;
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) if (!adapter.isSpecialView(adapter.getItemViewType(i))) n++;
        return n;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The list of the activity's fragment of the given type. */
    protected static RecyclerView list(FragmentActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(R.id.recycler_view);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The first view of the given type in the tree. */
    protected static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The first visible view that shows exactly this text. */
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

    /** Clicks the first visible view whose text is the given one. */
    protected static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) fail("no \"" + text + "\" in\n" + texts(root));
        v.performClick();
        idle();
    }

    /** Builds and starts the activity that the given one started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The visible texts of a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
