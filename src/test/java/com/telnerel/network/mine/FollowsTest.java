/*
 * Tests the follows and fans lists and a user's page with its header, tabs and links. Each test
 * seeds follows, gifts, purchases or evaluations through post, logs in as user 4, and opens
 * UserPageActivity or FollowsAndFansActivity from an intent. It then waits until counts or list
 * rows match. Clicks are checked through the next activity started and through the follow status
 * the backend reports.
 */
package com.telnerel.network.mine;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telnerel.network.AppTest;
import com.telnerel.framelibrary.photoview.ImageGalleryActivity;
import com.telnerel.network.R;
import com.telnerel.network.activity.mine.FollowsAndFansActivity;
import com.telnerel.network.activity.mine.faf.FansFragment;
import com.telnerel.network.activity.mine.faf.FollowsFragment;
import com.telnerel.network.activity.mine.minePage.UserEvalFragment;
import com.telnerel.network.activity.mine.minePage.UserOnlineFragment;
import com.telnerel.network.activity.mine.minePage.UserPageActivity;
import com.telnerel.network.activity.mine.minePage.UserSeriesFragment;
import com.telnerel.network.activity.online.OnlineCourseDetActivity;
import com.telnerel.network.activity.series.SeriesDetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Follows and fans, and a user's page and its tabs. */
public class FollowsTest extends AppTest {

    /**
     * fan follows user; for example, follow(1, 4) makes user 4 a follower of user 1. The ids are
     * sent as strings.
     */
    private void follow(int user, int fan) throws Exception {
        post("online/followUser", "userId", "" + user, "fansId", "" + fan);
    }

    /**
     * Builds the page straight from an intent that carries teacherId and rows.
     */
    private static UserPageActivity page(int user, int rows) {
        Intent intent = new Intent(app(), UserPageActivity.class).putExtra("teacherId", user).putExtra("rows", rows);
        return Robolectric.buildActivity(UserPageActivity.class, intent).setup().get();
    }

    @Test
    public void myFollowsAndFansShowInTwoTabsAndOpenAUsersPage() throws Exception {
        // User 4 follows users 1 and 2, and user 1 follows user 4. That gives user 4 two follows
        // and one fan.
        follow(1, 4);
        follow(2, 4);
        follow(4, 1);
        login(4);
        UserPageActivity mine = page(4, 0);
        idleUntil(() -> text(mine.getWindow().getDecorView(), R.id.user_page_follows).equals("2"));
        // The follow button is hidden on the user's own page.
        assertEquals(View.GONE, mine.findViewById(R.id.user_page_follow_user).getVisibility());
        mine.findViewById(R.id.user_page_follows_layout).performClick();
        FollowsAndFansActivity faf = next(mine, FollowsAndFansActivity.class);
        String screen = texts(faf);
        assertTrue(screen, screen.contains("\n关注和粉丝\n关注2\n粉丝1\n"));
        RecyclerView follows = list(faf, FollowsFragment.class), fans = list(faf, FansFragment.class);
        // The two fragments load separately, so the test waits on both lists.
        idleUntil(() -> dataRows(follows) == 2 && dataRows(fans) == 1);
        assertEquals("李老师\n", texts(row(follows, 0)));
        assertEquals("王老师\n", texts(row(follows, 1)));
        assertEquals("王老师\n", texts(row(fans, 0)));

        row(follows, 0).performClick();
        // The page opens after the click is handled, so the test waits for the start.
        idleUntil(() -> org.robolectric.Shadows.shadowOf(faf).peekNextStartedActivity() != null);
        UserPageActivity teacher = next(faf, UserPageActivity.class);
        // The opened page keeps the id of the user it shows in UserPageActivity.teacherId. Row 0
        // is user 2.
        assertEquals(2, UserPageActivity.teacherId);
        idleUntil(() -> text(teacher.getWindow().getDecorView(), R.id.user_page_nick_name).equals("李老师"));
    }

    @Test
    public void followingAndUnfollowingFromTheListsAndTheUserPage() throws Exception {
        follow(4, 1);
        login(4);
        Intent intent = new Intent(app(), FollowsAndFansActivity.class).putExtra("userId", 4).putExtra("type", 1).putExtra("fans", 1);
        FollowsAndFansActivity faf = Robolectric.buildActivity(FollowsAndFansActivity.class, intent).setup().get();
        RecyclerView fans = list(faf, FansFragment.class);
        idleUntil(() -> dataRows(fans) == 1);
        row(fans, 0).findViewById(R.id.faf_btn).performClick();
        // Following back from the fans list is checked by polling the backend's status for viewer
        // 4 and user 1. It is 3 after the first click and 1 after the second.
        idleUntil(() -> post("userV2/getUserDet", "userId", "1", "viewerId", "4").contains("\"status\":3"));
        row(fans, 0).findViewById(R.id.faf_btn).performClick();
        idleUntil(() -> post("userV2/getUserDet", "userId", "1", "viewerId", "4").contains("\"status\":1"));

        UserPageActivity teacher = page(3, 0);
        idleUntil(() -> text(teacher.getWindow().getDecorView(), R.id.user_page_fans).equals("0"));
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.user_page_follow_user).getVisibility());
        teacher.findViewById(R.id.user_page_follow_user).performClick();
        idleUntil(() -> post("userV2/getUserDet", "userId", "3", "viewerId", "4").contains("\"status\":2"));
        // The fan count does not change after following. It moves from 0 to 1 only after
        // requestDataRefresh.
        teacher.requestDataRefresh();
        idleUntil(() -> text(teacher.getWindow().getDecorView(), R.id.user_page_fans).equals("1"));
    }

    @Test
    public void aUsersPageShowsItsHeaderSharesAndLinks() throws Exception {
        // One gift from user 4 shows on user 1's page as a flower count of 1.
        post("online/sendGifts", "userId", "4", "type", "3", "roomId", "1");
        follow(1, 4);
        login(4);
        UserPageActivity page = page(1, 0);
        View root = page.getWindow().getDecorView();
        idleUntil(() -> text(root, R.id.user_page_nick_name).equals("王老师"));
        assertEquals("十年小学数学教学经验", text(root, R.id.user_page_introduce));
        assertEquals("杭州市西湖区", text(root, R.id.user_page_location));
        assertEquals("点赞数 0 |鼓掌数 0 |鲜花数 1 ", text(root, R.id.user_page_fabulous) + "|" + text(root, R.id.user_page_claps) + "|" + text(root, R.id.user_page_flower));
        // User 4 follows user 1, so user 1 has no follows and one fan.
        assertEquals("0/1", text(root, R.id.user_page_follows) + "/" + text(root, R.id.user_page_fans));

        page.findViewById(R.id.user_page_share).performClick();
        // With no WeChat client, sharing ends in this failure toast.
        awaitToast("失败没有安装微信客户端");
        page.findViewById(R.id.user_page_avatar_layout).performClick();
        next(page, ImageGalleryActivity.class);
        page.findViewById(R.id.user_page_fans_layout).performClick();
        FollowsAndFansActivity faf = next(page, FollowsAndFansActivity.class);
        assertTrue(texts(faf).contains("\nTA的关注和粉丝\n关注0\n粉丝1\n"));
        RecyclerView fans = list(faf, FansFragment.class);
        idleUntil(() -> dataRows(fans) == 1);
        // The follow button is hidden in the rows of another user's fans list.
        assertEquals(View.GONE, row(fans, 0).findViewById(R.id.faf_btn).getVisibility());
    }

    @Test
    public void aUsersPageListsItsSeriesLiveCoursesAndEvaluations() throws Exception {
        post("series/buy", "seriesCourseId", "1", "userId", "4");
        post("userV2/evaluate", "orderId", "1", "score", "5", "content", "思路清晰");
        login(4);
        // The evaluation tab count is read before the tab is clicked.
        UserPageActivity page = page(1, 1);
        assertEquals("评价(1)", text(page.getWindow().getDecorView(), R.id.user_page_eval_tv));
        page.findViewById(R.id.user_page_eval_tv).performClick();
        RecyclerView series = list(page, UserSeriesFragment.class), live = list(page, UserOnlineFragment.class), evals = list(page, UserEvalFragment.class);
        // The three tabs load separately. The test waits until they hold 1, 2 and 1 rows.
        idleUntil(() -> dataRows(series) == 1 && dataRows(live) == 2 && dataRows(evals) == 1);
        assertTrue(texts(row(series, 0)), texts(row(series, 0)).startsWith("小学数学思维训练\n王老师\n"));
        assertTrue(texts(row(live, 1)), texts(row(live, 1)).startsWith("分数的加减法\n王老师\n"));
        // An evaluation row shows the reviewer, the score, a yyyy-MM-dd date, the text, and the
        // series it came from.
        assertTrue(texts(row(evals, 0)), texts(row(evals, 0)).matches("小明\n5\n\\d{4}-\\d\\d-\\d\\d\n思路清晰\n来自：小学数学思维训练\n"));

        row(series, 0).performClick();
        // Each row opens its detail screen with the item's id.
        assertEquals(1, next(page, SeriesDetActivity.class).getIntent().getIntExtra("id", 0));
        row(live, 1).performClick();
        assertEquals(1, next(page, OnlineCourseDetActivity.class).getIntent().getIntExtra("id", 0));
    }
}
