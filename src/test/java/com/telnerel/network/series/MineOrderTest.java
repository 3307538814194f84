/*
 * Tests the favourites, my purchases (a live tab and a series tab), order evaluation and series
 * order detail screens under Robolectric, on the helpers of SeriesAppTest. Each test logs user 4
 * in by SMS and creates favourites, purchases or evaluations through api, which returns parsed
 * JSON. It then starts a screen and gets its list through rows with the expected count before
 * checking texts, visibility and the intents that taps start. opens checks a started activity and
 * one int extra; tab switches the purchase tabs and returns that tab's list.
 */
package com.telnerel.network.series;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telnerel.network.R;
import com.telnerel.network.activity.mine.MineFavSeriesActivity;
import com.telnerel.network.activity.mine.mineOrder.MineOrderActivity;
import com.telnerel.network.activity.mine.mineOrder.SeriesEvaluateActivity;
import com.telnerel.network.activity.mine.mineOrder.SeriesOrderDetActivity;
import com.telnerel.network.activity.online.OnlineCourseDetActivity;
import com.telnerel.network.activity.online.SecretLiveRoomActivity;
import com.telnerel.network.activity.series.SeriesDetActivity;
import com.telnerel.network.activity.series.VideoPlayerActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My favourites, my purchases, evaluating and the series order detail. */
public class MineOrderTest extends SeriesAppTest {

    private static void opens(Activity from, Class<?> type, String key, int value) {
        // Reads the next started intent. The default of -1 makes a missing extra fail for any
        // expected value these tests use.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getIntExtra(key, -1));
    }

    /** Opens "my purchases" on the given tab and waits for its list. */
    private RecyclerView tab(MineOrderActivity orders, int position, int n) throws Exception {
        // Tabs are found by their label, 直播课 for position 0 and 录播课 otherwise. The fragment at the
        // same index in the manager is taken as that tab's page, so the fragment order must match
        // the tab order.
        click(orders.findViewById(R.id.mine_order_indicator), position == 0 ? "直播课" : "录播课");
        return rows(orders.getSupportFragmentManager().getFragments().get(position).getView().findViewById(R.id.recycler_view), n);
    }

    @Test
    public void favouriteSeriesListShowsPricesAndOpensTheCourse() throws Exception {
        smsLogin("13800000004");
        // Favouriting series 1 through the API is what the list then shows.
        api("series/favCourse", "seriesCourseId", 1, "userId", 4);
        MineFavSeriesActivity fav = start(MineFavSeriesActivity.class);
        RecyclerView list = rows(fav.findViewById(R.id.mine_fav_series_recycler_view), 1);
        assertEquals("小学数学思维训练", rowText(list, 0, R.id.item_series_home_title));
        // The price shown is 25, with the old price of 50 shown as well.
        assertEquals("25学币", rowText(list, 0, R.id.item_series_home_price));
        assertTrue(shown(list, 0, R.id.item_series_home_old_price));
        assertEquals("50学币", rowText(list, 0, R.id.item_series_home_old_price));
        // The row opens the series detail with id 1 and type 1; from a series order the same
        // screen is opened with type 2 instead.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(fav).getNextStartedActivity();
        assertEquals(SeriesDetActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("id", 0));
        assertEquals(1, intent.getIntExtra("type", 0));
    }

    @Test
    public void purchasesHaveALiveTabAndASeriesTab() throws Exception {
        smsLogin("13800000004");
        api("online/buyOnlineCourse", "userId", 4, "courseId", 1, "isShare", false);
        // One purchase of each kind, so each tab should list exactly one row.
        api("series/buy", "seriesCourseId", 3, "userId", 4, "shared", false);
        MineOrderActivity orders = start(MineOrderActivity.class);
        String screen = texts(orders);
        assertTrue(screen, screen.contains("我的购买\n") && screen.contains("直播课\n") && screen.contains("录播课\n"));
        assertEquals("分数的加减法", rowText(tab(orders, 0, 1), 0, R.id.item_online_title));
        assertEquals("高中物理力学专题", rowText(tab(orders, 1, 1), 0, R.id.item_series_order_title));
    }

    @Test
    public void liveOrdersJoinCancelOpenAndDelete() throws Exception {
        smsLogin("13800000004");
        api("online/buyOnlineCourse", "userId", 4, "courseId", 1, "isShare", false);
        api("online/buyOnlineCourse", "userId", 4, "courseId", 2, "isShare", false);
        // Buying the two live courses leaves 80 of the starting 100 coins.
        assertEquals(80, balance(4), 0);
        MineOrderActivity orders = start(MineOrderActivity.class);
        RecyclerView list = tab(orders, 0, 2);
        // Row 0 is course 2, the later purchase, which has not started, so it offers cancel and
        // not join. Row 1, course 1, is in progress and offers join and not cancel.
        assertEquals("一般过去时", rowText(list, 0, R.id.item_online_title));
        assertEquals("未开始", rowText(list, 0, R.id.item_online_status));
        assertTrue(shown(list, 0, R.id.item_online_cancel) && !shown(list, 0, R.id.item_online_join));
        assertEquals("开课中", rowText(list, 1, R.id.item_online_status));
        assertTrue(shown(list, 1, R.id.item_online_join) && !shown(list, 1, R.id.item_online_cancel));

        grant();
        // Joining starts the live room and passes it the room's values in the extras checked
        // below.
        clickIn(list, 1, R.id.item_online_join);
        Intent room = shadowOf(orders).getNextStartedActivity();
        assertEquals(SecretLiveRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("100001", room.getStringExtra("ecHANEL"));
        assertEquals(1, room.getIntExtra("ecHANEL_ID", 0));
        assertEquals(2, room.getIntExtra("C_Role", 0));
        assertEquals("seedroom1", room.getStringExtra("ecUUID"));

        // Tapping the row body, not a button, opens the course detail for course 1.
        clickIn(list, 1, R.id.item_online_layout);
        opens(orders, OnlineCourseDetActivity.class, "id", 1);

        // Cancelling marks the row 已取消 with a toast, hides the cancel button and refunds, so the
        // balance is back at 100.
        clickIn(list, 0, R.id.item_online_cancel);
        idleUntil(() -> "已取消".equals(rowText(list, 0, R.id.item_online_status)));
        assertEquals("取消成功", toast());
        assertFalse(shown(list, 0, R.id.item_online_cancel));
        assertEquals(100, balance(4), 0);

        // Deleting the cancelled order removes its row, so course 1 moves up to row 0 and the
        // server counts one live order.
        clickIn(list, 0, R.id.item_online_order_del);
        idleUntil(() -> "分数的加减法".equals(rowText(list, 0, R.id.item_online_title)));
        assertEquals(1, api("online/mineOnlineCourse", "userId", 4).getAsJsonObject("data").get("totalRow").getAsInt());
    }

    @Test
    public void seriesOrdersOpenDetailCourseEvaluateAndDelete() throws Exception {
        smsLogin("13800000004");
        api("series/buy", "seriesCourseId", 1, "userId", 4, "shared", false);
        MineOrderActivity orders = start(MineOrderActivity.class);
        RecyclerView list = tab(orders, 1, 1);
        // An order not yet evaluated offers 立即评价 and shows the 25 coins paid.
        assertEquals("立即评价", rowText(list, 0, R.id.item_series_order_pj));
        assertEquals("25学币", rowText(list, 0, R.id.item_series_order_price));
        // Each of the three row targets opens its own screen: the row body opens the order detail,
        // see opens the series detail with type 2, and evaluate opens the form with orderId 1.
        clickIn(list, 0, R.id.item_series_layout);
        opens(orders, SeriesOrderDetActivity.class, "id", 1);
        clickIn(list, 0, R.id.item_series_order_see);
        Intent see = shadowOf(orders).getNextStartedActivity();
        assertEquals(SeriesDetActivity.class.getName(), see.getComponent().getClassName());
        assertEquals(2, see.getIntExtra("type", 0));
        clickIn(list, 0, R.id.item_series_order_pj);
        opens(orders, SeriesEvaluateActivity.class, "orderId", 1);
        // Deleting the only order leaves the empty-state text, and the server reports no orders.
        clickIn(list, 0, R.id.tem_series_order_del);
        idleUntil(() -> texts(list).contains("暂无课程"));
        assertEquals(0, api("userV2/mineSeriesCourseOrder", "userId", 4).getAsJsonObject("data").get("totalRow").getAsInt());
    }

    @Test
    public void evaluatingAnOrderMarksItEvaluated() throws Exception {
        smsLogin("13800000004");
        api("series/buy", "seriesCourseId", 1, "userId", 4, "shared", false);
        MineOrderActivity orders = start(MineOrderActivity.class);
        RecyclerView list = tab(orders, 1, 1);
        clickIn(list, 0, R.id.item_series_order_pj);
        SeriesEvaluateActivity eval = next(orders, SeriesEvaluateActivity.class);
        ((RatingBar) eval.findViewById(R.id.eval_stars)).setRating(4);
        // A score alone is refused with a toast and the form stays open, because content is also
        // required.
        eval.findViewById(R.id.eval_sub).performClick();
        idleUntil(() -> "请打分并填写评价内容".equals(toast()));
        assertFalse(eval.isFinishing());

        ((EditText) eval.findViewById(R.id.eval_content)).setText("例题很多");
        // With both filled in, the form closes, the toast confirms it, and the list that is still
        // shown relabels the order 已评价 without being restarted.
        eval.findViewById(R.id.eval_sub).performClick();
        idleUntil(eval::isFinishing);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("评价成功！"));
        idleUntil(() -> "已评价".equals(rowText(list, 0, R.id.item_series_order_pj)));
        // The evaluation is stored on the series with its text and the score of 4 from the stars.
        String review = api("series/allSeriesEval", "seriesCourseId", 1).toString();
        assertTrue(review, review.contains("例题很多") && review.contains("\"evaluateScore\":4"));
    }

    @Test
    public void orderDetailShowsThePurchasePlaysLessonsAndLinksOn() throws Exception {
        // Adds a third lesson to series 1 before the purchase and keeps the returned file path to
        // check the play URL.
        String file = addLesson(1, "第三讲 进阶", false);
        smsLogin("13800000004");
        api("series/buy", "seriesCourseId", 1, "userId", 4, "shared", false);
        SeriesOrderDetActivity det = start(SeriesOrderDetActivity.class, "id", 1);
        RecyclerView lessons = rows(det.findViewById(R.id.series_order_recycler_view), 3);
        String screen = texts(det);
        for (String s : new String[]{"订单详情", "小学数学思维训练", "王老师", "数学/四年级", "共3课时", "30学币", "评价"}) {
            // Each value must appear as a whole line of the screen text, so a match inside a
            // longer line does not count.
            assertTrue(s + " in\n" + screen, screen.contains(s + "\n"));
        }
        assertEquals("第三讲 进阶", rowText(lessons, 2, R.id.item_series_course_title));
        assertEquals("1分钟", rowText(lessons, 2, R.id.item_series_course_time));
        clickIn(lessons, 2, R.id.item_series_course_play);
        // The wait lets the player be started after the tap rather than within it; the URL it gets
        // is the server address plus the lesson's file.
        idleUntil(() -> shadowOf(det).peekNextStartedActivity() != null);
        assertEquals(server.url() + file, next(det, VideoPlayerActivity.class).getIntent().getStringExtra("url"));

        det.findViewById(R.id.series_order_evaluate).performClick();
        opens(det, SeriesEvaluateActivity.class, "orderId", 1);
        det.findViewById(R.id.series_order_see_course).performClick();
        // From the order detail the series detail opens with type 1, unlike type 2 from the order
        // list.
        opens(det, SeriesDetActivity.class, "type", 1);

        // After an evaluation is posted through the API and the data is refreshed, the evaluate
        // button reads 已评价 and is disabled.
        api("userV2/evaluate", "score", 5, "content", "好", "orderId", 1);
        det.requestDataRefresh();
        idleUntil(() -> "已评价".equals(((TextView) det.findViewById(R.id.series_order_evaluate)).getText().toString()));
        assertFalse(det.findViewById(R.id.series_order_evaluate).isEnabled());
    }
}
