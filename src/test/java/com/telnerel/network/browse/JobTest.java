package com.telnerel.network.browse;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telnerel.network.AppTest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the browsing and homework jobs: backend tables and list rows. */
public abstract class JobTest extends AppTest {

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
        android.view.ViewGroup items = (android.view.ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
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
