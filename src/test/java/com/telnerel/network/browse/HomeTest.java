/*
 * Drives the home screen, the search screen and the discounted-series list against the backend
 * server, and checks what the lists show and which screen each click starts. Each test either logs
 * a user in or stays logged out, then starts an activity and lets pending work run. It then reads
 * list rows through the JobTest helpers and asserts on row texts and on the id extra of the
 * started intent. The location tests share the LOCATION pairs. One test copies them into system
 * properties before MainActivity starts, and clearLocation removes them after every test so they
 * do not carry over.
 */
package com.telnerel.network.browse;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnerel.network.R;
import com.telnerel.network.activity.MainActivity;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.SearchActivity;
import com.telnerel.network.activity.mine.MineMsgActivity;
import com.telnerel.network.activity.online.OnlineCourseDetActivity;
import com.telnerel.network.activity.online.OnlineCourseSearchActivity;
import com.telnerel.network.activity.series.SeriesDetActivity;
import com.telnerel.network.activity.series.SeriesSearchActivity;
import com.telnerel.network.activity.series.SpecialSeriesActivity;
import com.telnerel.network.activity.webview.WebActivity;
import com.telnerel.network.app.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page, search and discounted series. */
public class HomeTest extends JobTest {
    /**
     * Alternating key and value entries: even indexes are the keys used in the property names and
     * odd indexes their values, which is why every loop over it steps by 2.
     */
    private static final String[] LOCATION = {"lat", "30.25", "lng", "120.15", "city", "杭州市", "adcode", "330106",
            "province", "浙江省", "district", "西湖区", "street", "文三路", "streetnum", "90号"};

    /**
     * Runs before every test so that each wait on App.city can pass only once the running activity
     * writes a new value, not because of a value left by an earlier test.
     */
    @Before
    public void noFix() {
        App.adcode = "";
        App.city = "";
    }

    @After
    public void clearLocation() {
        // Clears only the keys (even indexes); clearing a property that was never set has no
        // effect, so tests that set none pass through unchanged.
        for (int i = 0; i < LOCATION.length; i += 2) System.clearProperty("stub.location." + LOCATION[i]);
    }

    @Test
    public void homeListsLiveNowSpecialsAndSeriesAndOpensEach() throws Exception {
        login(4);
        MainActivity main = start(MainActivity.class);
        RecyclerView liveNow = main.findViewById(R.id.live_now_recycler_view);
        RecyclerView specials = main.findViewById(R.id.special_list_view);
        RecyclerView series = main.findViewById(R.id.series_recycler_view);
        // The rows are counted only after settle(), since the lists fill from backend replies.
        settle();
        assertEquals(1, dataRows(liveNow));
        assertEquals(2, dataRows(specials));
        // rowTexts joins each row's text lines with '|' and ends each row with a newline, so
        // startsWith checks the leading fields of the only live row.
        assertTrue(rowTexts(liveNow), rowTexts(liveNow).startsWith("分数的加减法|王老师|0人正在参与直播"));
        String special = rowTexts(specials);
        // The first special shows a current price and an old price as its last two fields.
        assertTrue(special, special.contains("小学数学思维训练|王老师|") && special.contains("|25学币|50学币"));
        // The second special is the last row, so endsWith covers its trailing price field, the
        // empty field after it and the newline that rowTexts appends.
        assertTrue(special, special.contains("初中英语语法精讲|李老师|") && special.endsWith("|0学币|\n"));

        main.findViewById(R.id.change_series).performClick();
        settle();
        assertEquals(3, dataRows(series));
        RecyclerView recommended = main.findViewById(R.id.live_recycler_view);
        main.findViewById(R.id.change_live).performClick();
        settle();
        assertEquals(4, dataRows(recommended));
        assertTrue(row(recommended, 0).findViewById(R.id.item_online_img) != null);
        // column walks every adapter item and skips any row whose view is missing or has no
        // TextView with that id, so only three price texts are expected although four rows are
        // counted.
        assertTrue(column(recommended, R.id.item_online_home_price).matches("(免费|20学币|50学币)(,(免费|20学币|50学币)){2}"));
        row(recommended, 1).performClick();
        // Only the class of the started screen is checked here; the later clicks check the id
        // extra.
        started(main, OnlineCourseDetActivity.class);

        row(liveNow, 0).performClick();
        // The single live row opens course 1, and the second special opens series 2.
        assertEquals(1, started(main, OnlineCourseDetActivity.class).getIntExtra("id", 0));
        row(specials, 1).performClick();
        assertEquals(2, started(main, SeriesDetActivity.class).getIntExtra("id", 0));
        main.findViewById(R.id.search_lay).performClick();
        started(main, SearchActivity.class);
        main.findViewById(R.id.menu_msg).performClick();
        started(main, MineMsgActivity.class);
        main.findViewById(R.id.more_special).performClick();
        // The activity started by the "more" button is then driven directly, and its first row
        // opens series 1.
        SpecialSeriesActivity more = next(main, SpecialSeriesActivity.class);
        RecyclerView discounted = more.findViewById(R.id.special_series_recycler_view);
        settle();
        assertEquals(2, dataRows(discounted));
        assertTrue(rowTexts(discounted), rowTexts(discounted).contains("小学数学思维训练|王老师|"));
        row(discounted, 0).performClick();
        assertEquals(1, started(more, SeriesDetActivity.class).getIntExtra("id", 0));
    }

    /**
     * Runs logged out, so banner 1, which leads to a course, must first send the user to phone
     * login.
     */
    @Test
    public void bannersOpenTheirPageSeriesOrCourseAndACourseAsksForLogin() throws Exception {
        MainActivity main = start(MainActivity.class);
        ViewPager banners = main.findViewById(R.id.banner_pager);
        // The banners arrive asynchronously, so the test waits for an adapter with exactly three
        // pages before clicking.
        idleUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3);
        banner(banners, 0).performClick();
        assertEquals(1, started(main, SeriesDetActivity.class).getIntExtra("id", 0));
        banner(banners, 1).performClick();
        started(main, PhoneLoginActivity.class);
        banner(banners, 2).performClick();
        // Banner 2 opens a web page whose Url extra is the server's own base URL plus the
        // help-centre path and id.
        assertEquals(server.url() + "helpCenterDet?id=15", started(main, WebActivity.class).getStringExtra("Url"));

        login(4);
        banner(banners, 1).performClick();
        assertEquals(2, started(main, OnlineCourseDetActivity.class).getIntExtra("id", 0));
    }

    /**
     * Asks the adapter to create the page view for a position, so clicks work without the pager
     * having laid out that page; the cast assumes the adapter returns a View.
     */
    private static View banner(ViewPager pager, int position) {
        return (View) pager.getAdapter().instantiateItem(pager, position);
    }

    @Test
    public void locationFixFillsTheCityAndAnEmptyProfileLocation() throws Exception {
        // Registers a new user through the SMS path: it sends a code, reads the last code the
        // backend issued for that number, logs in with it and takes the id from the reply.
        post("comm/sendMsg", "mobile", "13900000009", "type", 1);
        String reply = post("student/phoneLogin", "mobile", "13900000009", "code", BackendServer.lastSmsCode("13900000009"));
        int id = new com.google.gson.Gson().fromJson(reply, com.telnerel.network.model.Students.class).getData().getId();
        login(id);
        // Each property is named "stub.location." plus a key and holds that key's value.
        for (int i = 0; i < LOCATION.length; i += 2) System.setProperty("stub.location." + LOCATION[i], LOCATION[i + 1]);

        // setup() takes the activity through create, start and resume.
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> "杭州".equals(App.city));
        assertEquals("330106", App.adcode);
        // The stored coordinates are pinned to within 1e-9 and are not the raw property values
        // 30.25 and 120.15.
        assertEquals(30.256, App.lat, 1e-9);
        assertEquals(120.1565, App.lng, 1e-9);
        assertTrue(App.location, App.location.startsWith("文三路90号"));
        // The profile location is province, city and district joined by commas and is written to
        // the backend asynchronously, so it is polled.
        idleUntil(() -> "浙江省,杭州市,西湖区".equals(user(id).get("location")));
    }

    /**
     * No location properties are set here, and the test expects the fallback city, adcode,
     * latitude and toast.
     */
    @Test
    public void failedLocationFallsBackToJinhuaAndKeepsTheProfile() throws Exception {
        login(4);
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> "金华".equals(App.city));
        assertEquals("330702", App.adcode);
        assertEquals(29.091548, App.lat, 1e-9);
        assertEquals("定位失败，将为你切换至金华市！", ShadowToast.getTextOfLatestToast());
        // User 4's stored location is expected to be unchanged.
        assertEquals("浙江省,金华市,婺城区", user(4).get("location"));
    }

    /**
     * Scans a copy of the users table by numeric id and returns null when nothing matches; callers
     * call get on the result, so an unknown id fails with a NullPointerException.
     */
    private Map<String, Object> user(int id) throws Exception {
        for (Map<String, Object> u : rows("users")) if (((Number) u.get("id")).intValue() == id) return u;
        return null;
    }

    @Test
    public void searchOfALoggedInUserIsKeptAndOpensTheRecordedResults() throws Exception {
        login(4);
        SearchActivity search = start(SearchActivity.class);
        search.findViewById(R.id.change_type).performClick();
        // The choices are the Buttons of the dialog's first content child; index 1 is the
        // recorded-course choice.
        ViewGroup choices = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("录播课", ((Button) choices.getChildAt(1)).getText().toString());
        choices.getChildAt(1).performClick();
        assertEquals("录播课", ((TextView) search.findViewById(R.id.textLeft)).getText().toString());
        EditText input = search.findViewById(R.id.search_input);
        // The padding around the keyword checks that the stored keyword is trimmed.
        input.setText(" 物理 ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search record is written before the results screen starts, so the test waits for a
        // queued start before reading the table.
        idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Map<String, Object> kept = rows("searches").get(0);
        assertEquals("物理", kept.get("keyword"));
        // Choosing the second type stores "from" as 5 together with the logged-in user's id.
        assertEquals(5, ((Number) kept.get("from")).intValue());
        assertEquals(4, ((Number) kept.get("userId")).intValue());

        SeriesSearchActivity results = next(search, SeriesSearchActivity.class);
        RecyclerView list = results.findViewById(R.id.series_course_recycler_view);
        settle();
        assertEquals("高中物理力学专题", column(list, R.id.item_series_home_title));
    }

    @Test
    public void searchWithoutUserOrWordKeepsNothing() throws Exception {
        SearchActivity search = start(SearchActivity.class);
        EditText input = search.findViewById(R.id.search_input);
        input.setText("  ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A blank keyword starts nothing.
        assertNull(shadowOf(search).getNextStartedActivity());
        input.setText("鸡兔");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With no type chosen, the results open in the live-course search.
        OnlineCourseSearchActivity results = next(search, OnlineCourseSearchActivity.class);
        RecyclerView list = results.findViewById(R.id.online_course_search_recycler_view);
        settle();
        assertEquals("鸡兔同笼", column(list, R.id.item_online_title));
        // No user is logged in, so no search is recorded.
        assertTrue(rows("searches").isEmpty());
    }
}
