/*
 * Exercises the live-course search, the series search and the offline-teacher screens against the
 * backend. Each screen starts with keyword, grade and subject extras, and the tests read rows
 * through the JobTest helpers after working the sort tabs and the filter panel. The private
 * helpers make up the filter workflow: open starts a screen and settles it, chip taps a category
 * chip, and price fills the two price bounds. A filter takes effect only when confirm clicks a
 * button and settles. Purchases are posted to the backend before a reload, so joined counts and
 * join buttons reflect them.
 */
package com.telnerel.network.browse;

import android.content.ClipboardManager;
import android.content.Context;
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
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.online.OnlineCourseSearchActivity;
import com.telnerel.network.activity.online.SecretLiveRoomActivity;
import com.telnerel.network.activity.series.SeriesSearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live-course search, series search, offline courses. */
public class SearchListsTest extends JobTest {

    /**
     * Extras are alternating key and value strings, passed on as the individual varargs of start.
     */
    private static <T extends android.app.Activity> T open(Class<T> type, String... extras) throws Exception {
        T screen = start(type, (Object[]) extras);
        settle();
        return screen;
    }

    /**
     * Taps the text cell of the chip at a position in the given grid; row must return a view for
     * that position, or the call fails.
     */
    private static void chip(android.app.Activity screen, int list, int position) {
        row((RecyclerView) screen.findViewById(list), position).findViewById(R.id.item_category_screen_tv).performClick();
    }

    /**
     * An empty string leaves that bound unset.
     */
    private static void price(android.app.Activity screen, String lower, String upper) {
        ((EditText) screen.findViewById(R.id.price_lower_limit)).setText(lower);
        ((EditText) screen.findViewById(R.id.price_upper_limit)).setText(upper);
    }

    /**
     * Clicks and then settles, so lists reloaded by the click are filled before the next
     * assertion.
     */
    private static void confirm(android.app.Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        settle();
    }

    @Test
    public void liveSearchFiltersSortsAndEntersAJoinedClass() throws Exception {
        login(4);
        // User 4 buys course 1 first, so that course counts as joined when the list loads.
        post("online/buyOnlineCourse", "userId", 4, "courseId", 1, "isShare", false);
        // An id list of just "," narrows nothing, while ",3," in the series test narrows to one
        // subject; here the keyword matches a teacher.
        OnlineCourseSearchActivity search = open(OnlineCourseSearchActivity.class, "keyword", "李老师", "gradeIds", ",", "subjectIds", ",");
        RecyclerView list = search.findViewById(R.id.online_course_search_recycler_view);
        assertEquals("一般过去时", column(list, R.id.item_online_title));
        assertEquals("直播课", ((TextView) search.findViewById(R.id.textTitle)).getText().toString());

        search = open(OnlineCourseSearchActivity.class, "keyword", "", "gradeIds", ",", "subjectIds", ",");
        list = search.findViewById(R.id.online_course_search_recycler_view);
        // An empty keyword lists all four courses in their default order.
        assertEquals("分数的加减法,一般过去时,牛顿第二定律,鸡兔同笼", column(list, R.id.item_online_title));
        sortBy(search.findViewById(R.id.call_online_course_first), "价格升序");
        settle();
        assertEquals("免费,免费,20学币,50学币", column(list, R.id.item_online_price));
        // Only the first title is checked after the second tab.
        confirm(search, R.id.call_online_course_second);
        assertEquals("分数的加减法", column(list, R.id.item_online_title).split(",")[0]);
        confirm(search, R.id.call_online_course_third);
        // The third tab gives the exact reverse of the default order.
        assertEquals("鸡兔同笼,牛顿第二定律,一般过去时,分数的加减法", column(list, R.id.item_online_title));

        search.findViewById(R.id.online_course_show_screen).performClick();
        chip(search, R.id.grade_recycler_view, 7);
        chip(search, R.id.grade_recycler_view, 9);
        // A selected chip shows its text in colorAccentOrange.
        assertEquals(ContextCompat.getColor(search, R.color.colorAccentOrange),
                ((TextView) row((RecyclerView) search.findViewById(R.id.grade_recycler_view), 7).findViewById(R.id.item_category_screen_tv)).getCurrentTextColor());
        price(search, "30", "");
        confirm(search, R.id.confirm_screen);
        // Grades 7 and 9 with a lower bound of 30 leave only the course priced 50.
        assertEquals("牛顿第二定律", column(list, R.id.item_online_title));
        // Tapping chip 9 again deselects it, so the list shows a single placeholder row instead of
        // data rows.
        chip(search, R.id.grade_recycler_view, 9);
        confirm(search, R.id.confirm_screen);
        assertEquals("暂无课程|\n", rowTexts(list));
        // Chip 7 is deselected, both bounds are cleared and the free switch is on, so only the two
        // free courses remain.
        chip(search, R.id.grade_recycler_view, 7);
        price(search, "", "");
        ((Switch) search.findViewById(R.id.see_free)).setChecked(true);
        confirm(search, R.id.confirm_screen);
        assertEquals("鸡兔同笼,分数的加减法", column(list, R.id.item_online_title));

        row(list, 0).performClick();
        assertEquals(4, shadowOf(search).getNextStartedActivity().getIntExtra("id", 0));
        grant();
        // Row 0 is a course user 4 has not bought, so it has no join button; row 1 is the bought
        // course 1.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_online_join).getVisibility());
        row(list, 1).findViewById(R.id.item_online_join).performClick();
        Intent room = shadowOf(search).getNextStartedActivity();
        assertEquals(SecretLiveRoomActivity.class.getName(), room.getComponent().getClassName());
        // Joining opens the live room with the channel extra and role 2.
        assertEquals("100001", room.getStringExtra("ecHANEL"));
        assertEquals(2, room.getIntExtra("C_Role", 0));
    }

    @Test
    public void seriesSearchFiltersAndSorts() throws Exception {
        SeriesSearchActivity search = open(SeriesSearchActivity.class, "keyword", "数学", "gradeIds", ",", "subjectIds", ",");
        RecyclerView list = search.findViewById(R.id.series_course_recycler_view);
        assertEquals("小学数学思维训练", column(list, R.id.item_series_home_title));
        // The price and old-price columns of the single match hold the current and the original
        // price.
        assertEquals("25学币", column(list, R.id.item_series_home_price));
        assertEquals("50学币", column(list, R.id.item_series_home_old_price));

        search = open(SeriesSearchActivity.class, "keyword", "", "gradeIds", ",", "subjectIds", ",3,");
        list = search.findViewById(R.id.series_course_recycler_view);
        assertEquals("初中英语语法精讲", column(list, R.id.item_series_home_title));
        search.findViewById(R.id.series_show_screen).performClick();
        chip(search, R.id.subject_recycler_view, 2);
        price(search, "1", "40");
        // Subject chip 2 with prices from 1 to 40 leaves the series priced 25.
        confirm(search, R.id.confirm_screen);
        assertEquals("小学数学思维训练", column(list, R.id.item_series_home_title));
        price(search, "", "");
        confirm(search, R.id.confirm_screen);
        sortBy(search.findViewById(R.id.series_course_first), "价格降序");
        settle();
        assertEquals("高中物理力学专题,小学数学思维训练,初中英语语法精讲", column(list, R.id.item_series_home_title));
        login(4);
        // Series 2 is bought after the list was shown, so the count appears only after the next
        // tab reloads.
        post("series/buy", "seriesCourseId", 2, "userId", 4, "shared", false);
        confirm(search, R.id.series_course_second);
        // The count column is read in the order that the second tab gives.
        assertEquals("1,0,0", column(list, R.id.item_series_home_num));
        confirm(search, R.id.series_course_third);
        assertEquals("高中物理力学专题,初中英语语法精讲,小学数学思维训练", column(list, R.id.item_series_home_title));
        ((Switch) search.findViewById(R.id.see_free)).setChecked(true);
        confirm(search, R.id.confirm_screen);
        // The free switch leaves only the series priced 0.
        assertEquals("初中英语语法精讲", column(list, R.id.item_series_home_title));
    }

    @Test
    public void offlineTeachersMatchTheFiltersAndTheirContactCopies() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Opening offline courses while logged out starts phone login instead.
        OfflineCourseActivity.show(main, ",2,", ",");
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login(4);
        OfflineCourseActivity offline = open(OfflineCourseActivity.class, "subjectIds", ",2,", "gradeIds", ",");
        RecyclerView list = offline.findViewById(R.id.offline_course_recycler_view);
        // Each teacher row lists the name, subject, grade range, contact id and a copy button.
        assertTrue(rowTexts(list), rowTexts(list).startsWith("王老师|擅长科目：数学|擅长学段：四年级,五年级,六年级|微信号：wang_teacher|复制|\n"));
        assertEquals(1, dataRows(list));
        row(list, 0).findViewById(R.id.item_offline_course_copy).performClick();
        ClipboardManager clip = (ClipboardManager) offline.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the contact id on the clipboard and confirms it with a toast.
        assertEquals("wang_teacher", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());

        offline.findViewById(R.id.rightClickLayout).performClick();
        offline.findViewById(R.id.screen_no_subject).performClick();
        // The no-subject option turns the subject chips back to the text_color_666666 colour.
        assertEquals(ContextCompat.getColor(offline, R.color.text_color_666666),
                ((TextView) row((RecyclerView) offline.findViewById(R.id.subject_recycler_view), 1).findViewById(R.id.item_category_screen_tv)).getCurrentTextColor());
        chip(offline, R.id.grade_recycler_view, 7);
        // Grade chip 7 alone leaves the other teacher.
        confirm(offline, R.id.confirm);
        assertEquals("李老师", column(list, R.id.item_offline_course_name));
    }
}
