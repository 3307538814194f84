/*
 * Robolectric tests for three MainActivity course tabs. The first is a filter tab that sends the
 * chosen subject and grade ids to a search screen picked by type. The second is a live-course list
 * with paging, sorting, and price, free and subject filters. The third is a series list with
 * sorting, grade and free filters. One MainActivity per test is kept in main and switched between
 * tabs through the static radioGroup. Server data is changed with post(...) before a list reloads,
 * and settle() follows the actions that reload.
 */
package com.telnerel.network.browse;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.telnerel.network.R;
import com.telnerel.network.activity.MainActivity;
import com.telnerel.network.activity.OfflineCourseActivity;
import com.telnerel.network.activity.online.OnlineCourseSearchActivity;
import com.telnerel.network.activity.online.SecretLiveRoomActivity;
import com.telnerel.network.activity.series.SeriesDetActivity;
import com.telnerel.network.activity.series.SeriesSearchActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The call filter tab, the live-course tab, the series tab. */
public class CourseTabsTest extends JobTest {

    /**
     * Created on the first tab call and reused, so every switch in a test acts on one activity,
     * and shadowOf(main) reads the intents it starts.
     */
    private MainActivity main;

    /**
     * Checks the button on the static MainActivity.radioGroup, settles, and returns the root view
     * of the fragment registered under tag.
     */
    private View tab(int button, String tag) throws Exception {
        if (main == null) main = start(MainActivity.class);
        MainActivity.radioGroup.check(button);
        settle();
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Clicks the view text inside row position of the RecyclerView list in screen, which selects
     * or deselects a subject, grade or type chip.
     */
    private static void chip(View screen, int list, int position, int text) {
        row((RecyclerView) screen.findViewById(list), position).findViewById(text).performClick();
    }

    /**
     * Returns the current text color of that same chip, which shows whether it is still drawn as
     * selected.
     */
    private static int color(View screen, int list, int position, int text) {
        return ((TextView) row((RecyclerView) screen.findViewById(list), position).findViewById(text)).getCurrentTextColor();
    }

    @Test
    public void callTabSendsTheChosenSubjectsAndGradesToTheListOfTheChosenType() throws Exception {
        login(4);
        View call = tab(R.id.call_rb, "CallFragment");
        // Subject rows 1 and 2 are selected, then a second click on row 2 deselects it. With grade
        // row 4, the intent carries comma-wrapped ids ",2," and ",5,", one more than the row
        // positions (1→2, 4→5).
        chip(call, R.id.call_subject_recycler_view, 1, R.id.item_category_type_tv);
        chip(call, R.id.call_subject_recycler_view, 2, R.id.item_category_type_tv);
        chip(call, R.id.call_subject_recycler_view, 2, R.id.item_category_type_tv);
        call.findViewById(R.id.call_grade).performClick();
        chip(call, R.id.call_grade_recycler_view, 4, R.id.item_category_type_tv);
        call.findViewById(R.id.screen_confirm).performClick();
        // peek leaves the intent queued, so next(...) can then start it as
        // OnlineCourseSearchActivity.
        Intent live = shadowOf(main).peekNextStartedActivity();
        assertEquals(",2,", live.getStringExtra("subjectIds"));
        assertEquals(",5,", live.getStringExtra("gradeIds"));
        OnlineCourseSearchActivity found = next(main, OnlineCourseSearchActivity.class);
        settle();
        assertEquals("分数的加减法", column(found.findViewById(R.id.online_course_search_recycler_view), R.id.item_online_title));

        // Type row 1 sends the same filters to SeriesSearchActivity, and type row 2 sends them to
        // OfflineCourseActivity.
        call.findViewById(R.id.call_type).performClick();
        chip(call, R.id.call_type_recycler_view, 1, R.id.item_category_type_tv);
        call.findViewById(R.id.screen_confirm).performClick();
        next(main, SeriesSearchActivity.class);
        chip(call, R.id.call_type_recycler_view, 2, R.id.item_category_type_tv);
        call.findViewById(R.id.screen_confirm).performClick();
        OfflineCourseActivity offline = next(main, OfflineCourseActivity.class);
        settle();
        assertEquals("王老师", column(offline.findViewById(R.id.offline_course_recycler_view), R.id.item_offline_course_name));
    }

    private void addCourses(int n) throws Exception {
        // Creates n free public courses for user 3 starting a week from now (7 × 86400000 ms),
        // titled 加课0 to 加课(n-1) with room names 200000, 200001 and so on.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 7 * 86400000L));
        for (int i = 0; i < n; i++) {
            post("online/createSecretCourse", "userId", 3, "title", "加课" + i, "roomName", "20000" + i, "password", "", "duration", 45,
                    "startTime", start, "isFree", true, "price", 0, "isPublic", true, "gradeId", 12, "subjectId", 5);
        }
    }

    @Test
    public void liveTabPagesSortsAndFilters() throws Exception {
        // 8 added courses give 12 rows in total. The first page shows 10, and asking for row 10
        // then settling loads the rest, ending with the no-more-data footer.
        addCourses(8);
        View live = tab(R.id.second_rb, "OnlineCourseFragment");
        RecyclerView list = live.findViewById(R.id.online_course_recycler_view);
        assertEquals(10, dataRows(list));
        row(list, 10);
        settle();
        assertEquals(12, dataRows(list));
        assertTrue(rowTexts(list), rowTexts(list).endsWith("没有更多数据|\n"));
        assertTrue(column(list, R.id.item_online_title).startsWith("分数的加减法,一般过去时,牛顿第二定律,鸡兔同笼,加课"));
        assertEquals("开课中", column(list, R.id.item_online_status).split(",")[0]);

        // Price-descending order puts the 50 and 20 coin courses before free ones. After user 4
        // buys course 4, the second sort puts the one-signup course 鸡兔同笼 first, and the third puts
        // the new 加课 courses first.
        sortBy(live.findViewById(R.id.online_course_first), "价格降序");
        settle();
        assertTrue(column(list, R.id.item_online_price), column(list, R.id.item_online_price).startsWith("50学币,20学币,免费"));
        login(4);
        post("online/buyOnlineCourse", "userId", 4, "courseId", 4, "isShare", false);
        live.findViewById(R.id.online_course_second).performClick();
        settle();
        assertTrue(column(list, R.id.item_online_num).startsWith("1人报名,0人报名"));
        assertTrue(column(list, R.id.item_online_title).startsWith("鸡兔同笼"));
        live.findViewById(R.id.online_course_third).performClick();
        settle();
        assertTrue(column(list, R.id.item_online_title).startsWith("加课"));

        ((EditText) live.findViewById(R.id.price_lower_limit)).setText("10");
        ((EditText) live.findViewById(R.id.price_upper_limit)).setText("30");
        // A 10 to 30 price range leaves only 一般过去时.
        live.findViewById(R.id.confirm_screen).performClick();
        settle();
        assertEquals("一般过去时", column(list, R.id.item_online_title));
        ((EditText) live.findViewById(R.id.price_lower_limit)).setText("");
        ((EditText) live.findViewById(R.id.price_upper_limit)).setText("");
        ((Switch) live.findViewById(R.id.see_free)).setChecked(true);
        // With the range cleared, free-only on and subject row 1 chosen, two free courses remain.
        chip(live, R.id.subject_recycler_view, 1, R.id.item_category_screen_tv);
        live.findViewById(R.id.confirm_screen).performClick();
        settle();
        assertEquals("鸡兔同笼,分数的加减法", column(list, R.id.item_online_title));

        // Leaving and returning resets the live tab to its first 10 rows and the subject chip back
        // to the unselected 666666 color.
        tab(R.id.home_rb, "HomeFragment");
        tab(R.id.second_rb, "OnlineCourseFragment");
        assertEquals(10, dataRows(list));
        assertEquals(ContextCompat.getColor(main, R.color.text_color_666666), color(live, R.id.subject_recycler_view, 1, R.id.item_category_screen_tv));
    }

    @Test
    public void liveTabJoinsABoughtClassThatHasStarted() throws Exception {
        login(4);
        // User 4 buys course 1 before the tab opens. Only that row shows a join button, and
        // joining passes role 2, channel 100001, id 1, purchase count 0 and the join flag.
        post("online/buyOnlineCourse", "userId", 4, "courseId", 1, "isShare", false);
        grant();
        View live = tab(R.id.second_rb, "OnlineCourseFragment");
        RecyclerView list = live.findViewById(R.id.online_course_recycler_view);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_online_join).getVisibility());
        row(list, 0).findViewById(R.id.item_online_join).performClick();
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(SecretLiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("100001", room.getStringExtra("ecHANEL"));
        assertEquals(1, room.getIntExtra("ecHANEL_ID", 0));
        assertEquals(2, room.getIntExtra("C_Role", 0));
        assertEquals(0, room.getIntExtra("ecROOM_PUR_NUM", -1));
        assertTrue(room.getBooleanExtra("ecROOM_IS_JOIN", false));
    }

    @Test
    public void seriesTabSortsFiltersAndOpensACourse() throws Exception {
        login(4);
        View series = tab(R.id.third_rb, "SeriesCourseFragment");
        RecyclerView list = series.findViewById(R.id.series_course_recycler_view);
        // The default order lists the three series. Then come ascending price, bought-first after
        // user 4 buys series 1, and a third sort that restores the default order.
        assertEquals("高中物理力学专题,初中英语语法精讲,小学数学思维训练", column(list, R.id.item_series_home_title));
        assertEquals("60学币,0学币,25学币", column(list, R.id.item_series_home_price));

        sortBy(series.findViewById(R.id.series_course_first), "价格升序");
        settle();
        assertEquals("初中英语语法精讲,小学数学思维训练,高中物理力学专题", column(list, R.id.item_series_home_title));
        post("series/buy", "seriesCourseId", 1, "userId", 4, "shared", false);
        series.findViewById(R.id.series_course_second).performClick();
        settle();
        assertTrue(column(list, R.id.item_series_home_title).startsWith("小学数学思维训练"));
        series.findViewById(R.id.series_course_third).performClick();
        settle();
        assertEquals("高中物理力学专题,初中英语语法精讲,小学数学思维训练", column(list, R.id.item_series_home_title));

        // Grade row 9 leaves only 高中物理力学专题.
        chip(series, R.id.grade_recycler_view, 9, R.id.item_category_screen_tv);
        series.findViewById(R.id.confirm_screen).performClick();
        settle();
        assertEquals("高中物理力学专题", column(list, R.id.item_series_home_title));
        // The no-grade button plus free-only leaves the free series, whose row opens
        // SeriesDetActivity with id 2.
        series.findViewById(R.id.screen_no_grade).performClick();
        ((Switch) series.findViewById(R.id.see_free)).setChecked(true);
        series.findViewById(R.id.confirm_screen).performClick();
        settle();
        assertEquals("初中英语语法精讲", column(list, R.id.item_series_home_title));
        row(list, 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(SeriesDetActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("id", 0));
    }
}
