package com.telnerel.network.browse;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.telnerel.framelibrary.util.SPUtils;
import com.telnerel.network.AppTest;
import com.telnerel.network.app.App;
import com.telnerel.network.model.Students;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the browsing and homework jobs: a user logged in as the app stores one, backend calls and list rows. */
public abstract class JobTest extends AppTest {

    /** Logs the backend's user in the way the log-in screen stores one. */
    protected Students login(int id) throws Exception {
        Students user = new Gson().fromJson(post("student/getStudentById", "id", id), Students.class);
        App.USER_INFO = user;
        App.userId = user.getData().getId();
        App.LOGIN_TYPE = 1;
        SPUtils.put(RuntimeEnvironment.getApplication(), "TelneRel_Studemt_Info", new Gson().toJson(user));
        return user;
    }

    /** Sends a form to one of the backend's paths, as the services do, and returns its reply. */
    protected String post(String path, Object... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add((String) kv[i], String.valueOf(kv[i + 1]));
        Request request = new Request.Builder().url(server.url() + path).post(form.build()).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    /** The rows of one of the backend's tables. */
    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> rows(String table) throws Exception {
        Field store = server.getClass().getDeclaredField("store");
        store.setAccessible(true);
        Object st = store.get(server);
        Method t = st.getClass().getDeclaredMethod("t", String.class);
        t.setAccessible(true);
        synchronized (st) {
            return new java.util.ArrayList<>((List<Map<String, Object>>) t.invoke(st, table));
        }
    }

    protected static int dataRows(RecyclerView list) {
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter = (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter();
        int n = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) if (!adapter.isSpecialView(adapter.getItemViewType(i))) n++;
        return n;
    }

    /** The view of a row (adapter position), laid out. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The texts of one view of each data row, joined by commas. */
    protected static String column(RecyclerView list, int id) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = row(list, i);
            View cell = v == null ? null : v.findViewById(id);
            if (cell instanceof android.widget.TextView) out.append(out.length() > 0 ? "," : "").append(((android.widget.TextView) cell).getText());
        }
        return out.toString();
    }

    /** Picks a choice of the sort popup that the given tab opens. */
    protected static void sortBy(View tab, String choice) {
        tab.performClick();
        android.view.ViewGroup items = (android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((android.widget.TextView) items.getChildAt(i)).getText().toString().equals(choice)) items.getChildAt(i).performClick();
        }
    }

    /** The texts of a list's data rows, one row a line. */
    protected static String rowTexts(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = row(list, i);
            if (v != null) out.append(texts(v).replace('\n', '|')).append('\n');
        }
        return out.toString();
    }
}
