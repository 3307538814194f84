/*
 * Drives the message, order and evaluation screens under Robolectric and checks what each screen
 * shows and where its taps lead. Each test creates server state with post (purchases, an
 * evaluation) and logs a user in. It then starts a screen and waits with idleUntil on a condition
 * over the list rows before asserting. seriesOrders finds the series tab's list inside
 * MineOrderActivity for the evaluation test.
 */
package com.telnerel.network.mine;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;

import com.telnerel.network.AppTest;
import com.telnerel.network.R;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.mine.MineEvaluateActivity;
import com.telnerel.network.activity.mine.MineIncomeActivity;
import com.telnerel.network.activity.mine.MineMsgActivity;
import com.telnerel.network.activity.mine.mineOrder.MineOrderActivity;
import com.telnerel.network.activity.mine.mineOrder.SeriesCourseFragment;
import com.telnerel.network.activity.mine.mineOrder.SeriesEvaluateActivity;
import com.telnerel.network.activity.mine.mineOrder.SeriesOrderDetActivity;
import com.telnerel.network.activity.online.MineOnlineCourseActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My messages and their jumps, and my evaluations, listed and deleted. */
public class MessagesTest extends AppTest {

    @Test
    public void messagesListAndEachJumpsByItsType() throws Exception {
        // User 4 buys series 3 and then live course 1, so the buyer should get two messages; the
        // series sale also leaves one for its teacher, user 3, checked further down.
        post("series/buy", "seriesCourseId", "3", "userId", "4");
        post("online/buyOnlineCourse", "userId", "4", "courseId", "1", "isShare", "false");
        login(4);
        MineMsgActivity msgs = start(MineMsgActivity.class);
        RecyclerView list = msgs.findViewById(R.id.mine_msg_recycler_view);
        idleUntil(() -> dataRows(list) == 2);
        // Row 0 is the live course bought second, so the newest message comes first; only the tail
        // is matched because a title and a time line come before it.
        assertTrue(texts(row(list, 0)), texts(row(list, 0)).endsWith("\n你已报名直播课《分数的加减法》\n"));
        row(list, 0).performClick();
        next(msgs, MineOnlineCourseActivity.class);
        // The full pattern pins the row layout: a title line, a yyyy-MM-dd HH:mm time and the
        // message text, each ending in a newline.
        assertTrue(texts(row(list, 1)), texts(row(list, 1)).matches("购买成功\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\n你已购买系列课《高中物理力学专题》\n"));
        row(list, 1).performClick();
        // A series purchase message opens the order detail and carries id 1 in the intent.
        assertEquals(1, next(msgs, SeriesOrderDetActivity.class).getIntent().getIntExtra("id", 0));

        // The same sale seen from the teacher's side: user 3 gets one message naming the buyer,
        // and tapping it opens the income screen rather than an order.
        login(3);
        MineMsgActivity teacher = start(MineMsgActivity.class);
        RecyclerView income = teacher.findViewById(R.id.mine_msg_recycler_view);
        idleUntil(() -> dataRows(income) == 1);
        assertTrue(texts(row(income, 0)), texts(row(income, 0)).endsWith("\n小明购买了你的系列课《高中物理力学专题》\n"));
        row(income, 0).performClick();
        next(teacher, MineIncomeActivity.class);
    }

    @Test
    public void messagesNeedALogIn() {
        // Without a prior login, show starts the phone login screen instead of the messages
        // screen.
        MineMsgActivity.show(app());
        assertEquals(PhoneLoginActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void evaluatedOrderOpensMyEvaluationsWhichDeletesOne() throws Exception {
        post("series/buy", "seriesCourseId", "3", "userId", "4");
        login(4);
        MineOrderActivity orders = start(MineOrderActivity.class);
        RecyclerView list = seriesOrders(orders);
        idleUntil(() -> dataRows(list) == 1);
        // Before the order is evaluated, its evaluate button opens the evaluation form; the
        // evaluation itself is then posted straight to the API.
        row(list, 0).findViewById(R.id.item_series_order_pj).performClick();
        next(orders, SeriesEvaluateActivity.class);
        post("userV2/evaluate", "orderId", "1", "score", "4", "content", "讲得很清楚");

        // A fresh MineOrderActivity is started so the list is loaded after the evaluation. The
        // wait also requires the 已评价 label, because the row count is 1 both before and after.
        orders = start(MineOrderActivity.class);
        RecyclerView evaluated = seriesOrders(orders);
        idleUntil(() -> dataRows(evaluated) == 1 && texts(row(evaluated, 0)).contains("已评价"));
        row(evaluated, 0).findViewById(R.id.item_series_order_pj).performClick();
        // Once the order is evaluated, the same button opens my evaluations instead of the form.
        MineEvaluateActivity mine = next(orders, MineEvaluateActivity.class);
        RecyclerView evals = mine.findViewById(R.id.recycler_view);
        idleUntil(() -> dataRows(evals) == 1);
        String row = texts(row(evals, 0));
        // The row lists author, date, content, course, teacher and the two actions; the score of 4
        // posted above is read from the rating bar, not from the text.
        assertTrue(row, row.matches("小明\n\\d{4}-\\d\\d-\\d\\d\n讲得很清楚\n高中物理力学专题\n张老师\n查看课程\n删除\n"));
        assertEquals(4f, ((RatingBar) row(evals, 0).findViewById(R.id.item_mine_eval_rating_bar)).getRating(), 0);
        // Deleting shows a toast, empties the list and removes the evaluation on the server too,
        // so totalRow drops to 0.
        row(evals, 0).findViewById(R.id.item_mine_eval_del).performClick();
        awaitToast("删除成功！");
        idleUntil(() -> dataRows(mine.findViewById(R.id.recycler_view)) == 0);
        assertTrue(post("user/mineEval", "userId", "4").contains("\"totalRow\":0"));
    }

    /**
     * Scans the attached fragments for the series tab instead of relying on tab order, and fails
     * the test with an AssertionError when no SeriesCourseFragment is found.
     */
    private static RecyclerView seriesOrders(MineOrderActivity orders) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f instanceof SeriesCourseFragment) return f.getView().findViewById(R.id.recycler_view);
        }
        throw new AssertionError("no series orders tab");
    }
}
