/*
 * Drives the live course detail screen against the test server. Each test logs in by SMS, opens
 * the detail page for a course id and waits until the title is filled. It then clicks the main
 * button, the follow control, the avatar, the picture, the share action or the join button.
 * Toasts, dialogs, started activities, button labels and the server's own records, read back
 * through api calls, show the outcome. Coin balances are read from the server to prove exactly
 * what a purchase charged.
 */
package com.telnerel.network.live;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telnerel.framelibrary.photoview.ImageGalleryActivity;
import com.telnerel.network.R;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.mine.RechargeActivity;
import com.telnerel.network.activity.mine.minePage.UserPageActivity;
import com.telnerel.network.activity.online.OnlineCourseDetActivity;
import com.telnerel.network.activity.online.SecretLiveRoomActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A live course's detail page, free sign-up by sharing, buying, the teacher, entering the room. */
public class CourseDetTest extends LiveTest {

    /**
     * Starts the detail screen with the course id in the "id" extra and returns only once the
     * title view has text, which marks the course details as loaded; reading other views earlier
     * could see empty text.
     */
    private static OnlineCourseDetActivity open(int id) throws Exception {
        OnlineCourseDetActivity det = start(OnlineCourseDetActivity.class, "id", id);
        idleUntil(() -> ((TextView) det.findViewById(R.id.online_det_title)).length() > 0);
        return det;
    }

    /**
     * The main button's label carries the course state, such as price, discount, purchased or
     * signed up.
     */
    private static String button(OnlineCourseDetActivity det) {
        return ((TextView) det.findViewById(R.id.online_det_btn)).getText().toString();
    }

    /**
     * The label is set by later loading, for example once the discount is known, so tests poll for
     * the expected text instead of reading it once.
     */
    private static void awaitButton(OnlineCourseDetActivity det, String text) throws Exception {
        idleUntil(() -> button(det).equals(text));
    }

    @Test
    public void showsStatusCountdownTeacherAndRecommendations() throws Exception {
        smsLogin("13800000004");
        OnlineCourseDetActivity det = open(2);
        // All page text is joined into one string, so each expected fragment can be checked and
        // the whole page printed when one is missing.
        String page = texts(det);
        for (String s : new String[]{"未开始", "已报名人数：0人", "一般过去时", "李老师", "45分钟", "学段：初二", "分类：英语", "规则动词与不规则动词"}) {
            assertTrue(s + " in\n" + page, page.contains(s));
        }
        // Course 2 has not started yet, so the countdown runs to the start; the regex fixes the
        // hours at 01 and the minutes in the fifties, leaving the seconds free.
        assertTrue(page, ((TextView) det.findViewById(R.id.online_det_count_down)).getText().toString().matches("距离课程开始：01小时5\\d分\\d\\d秒"));
        awaitButton(det, "20学币 立即购买（分享抵扣2学币）");
        // The recommendation list holds at most four courses, and clicking one opens another
        // detail page with a positive course id.
        RecyclerView recommended = rows(det.findViewById(R.id.online_det_recycler_view), 1);
        assertTrue(recommended.getAdapter().getItemCount() <= 4);
        row(recommended, 0).performClick();
        assertTrue(started(det, OnlineCourseDetActivity.class).getIntExtra("id", 0) > 0);
        // Course 1 is already running, so its countdown runs to the end (01 hours and 19 or 20
        // minutes), and the free sign-up label replaces the price.
        OnlineCourseDetActivity live = open(1);
        assertTrue(texts(live), texts(live).contains("开课中"));
        assertTrue(((TextView) live.findViewById(R.id.online_det_count_down)).getText().toString().matches("距离课程结束：01小时(19|20)分\\d\\d秒"));
        assertEquals("立即免费报名", button(live));
    }

    @Test
    public void signsUpForAFreeCourseBySharing() throws Exception {
        int me = smsLogin("13800000004");
        // Setting this system property makes the share step succeed, and a successful share is
        // what triggers the free sign-up.
        System.setProperty("stub.wechat.unionid", "wx-ming");
        OnlineCourseDetActivity det = open(4);
        det.findViewById(R.id.online_det_btn).performClick();
        answer("分享即可报名免费课程！", "确定");
        awaitToast("报名成功！");
        awaitButton(det, "已报名");
        // After sign-up the button is disabled, and the server lists exactly one course for this
        // user.
        assertFalse(det.findViewById(R.id.online_det_btn).isEnabled());
        assertEquals(1, api("online/mineOnlineCourse", "userId", me).getAsJsonObject("data").get("totalRow").getAsInt());
    }

    @Test
    public void aFailedShareSignsNobodyUpAndNobodyLoggedOutBuys() throws Exception {
        // Logged out, the main button opens the phone login screen instead of signing up.
        OnlineCourseDetActivity det = open(4);
        det.findViewById(R.id.online_det_btn).performClick();
        started(det, PhoneLoginActivity.class);
        int me = smsLogin("13800000004");
        det.findViewById(R.id.online_det_btn).performClick();
        // No union id is set in this test, so the share fails with the "no WeChat client" toast;
        // the button keeps its sign-up label and the server records no course.
        answer("分享即可报名免费课程！", "确定");
        assertEquals("失败没有安装微信客户端", toast());
        assertEquals("立即免费报名", button(det));
        assertEquals(0, api("online/mineOnlineCourse", "userId", me).getAsJsonObject("data").get("totalRow").getAsInt());
    }

    @Test
    public void buysWithTheShareDiscountOnceADay() throws Exception {
        int me = smsLogin("13800000004");
        System.setProperty("stub.wechat.unionid", "wx-ming");
        OnlineCourseDetActivity det = open(2);
        // Price 20 less the 2-coin share discount costs 18, so a balance of 100 drops to 82.
        awaitButton(det, "20学币 立即购买（分享抵扣2学币）");
        det.findViewById(R.id.online_det_btn).performClick();
        // The discount prompt appears asynchronously, so the test waits for a dialog before
        // answering it.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        answer("分享即可抵扣2学币", "确定");
        awaitToast("购买成功！");
        awaitButton(det, "20学币 已购买");
        assertEquals(82, balance(me), 0);
        // The second purchase of the day, course 3 at 50 coins, gets a plain confirmation with no
        // discount, and 82 − 50 leaves 32.
        OnlineCourseDetActivity next = open(3);
        next.findViewById(R.id.online_det_btn).performClick();
        // The wait requires a dialog that is showing, because the latest dialog may still be the
        // dismissed discount prompt.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        answer("购买课程需花费50学币，确认购买？", "确定");
        awaitButton(next, "50学币 已购买");
        assertEquals(32, balance(me), 0);
    }

    @Test
    public void decliningTheDiscountBuysAtFullPriceAndTooFewCoinsOffersARecharge() throws Exception {
        int poor = smsLogin("13900000009");
        OnlineCourseDetActivity det = open(2);
        det.findViewById(R.id.online_det_btn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Cancelling the discount prompt takes the full-price path, which finds too few coins and
        // offers a recharge. Confirming opens the recharge screen, while the button keeps its
        // price label and nothing is charged.
        answer("分享即可抵扣2学币", "取消");
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("学币不足"));
        answer("学币不足是否前往充值！", "确定");
        started(det, RechargeActivity.class);
        assertEquals("20学币 立即购买（分享抵扣2学币）", button(det));
        assertEquals(0, balance(poor), 0);
    }

    @Test
    public void followsTheTeacherOpensTheirPageAndPictureAndShares() throws Exception {
        int me = smsLogin("13800000004");
        // Sets up a series purchase and an evaluation through the API before the teacher's course
        // page opens.
        api("series/buy", "seriesCourseId", 2, "userId", me);
        api("userV2/evaluate", "orderId", 1, "score", 5, "content", "讲得清楚");
        // Creates a new course of teacher 2; its picture is later opened in the gallery.
        int pictured = course(2, "带图的课", 30, true, "", 0);
        OnlineCourseDetActivity det = open(pictured);
        View follow = det.findViewById(R.id.online_det_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        // Following hides the follow control and raises the teacher's fan count on the server to
        // 1.
        follow.performClick();
        awaitToast("关注成功！");
        assertEquals(View.GONE, follow.getVisibility());
        assertEquals(1, api("online/getMineFAFNum", "userId", 2).getAsJsonObject("data").get("fans").getAsInt());
        det.findViewById(R.id.online_det_avatar).performClick();
        idleUntil(() -> shadowOf(det).peekNextStartedActivity() != null);
        Intent page = started(det, UserPageActivity.class);
        // The avatar opens the teacher's user page with the teacher id and a "rows" extra of 1.
        assertEquals(2, page.getIntExtra("teacherId", 0));
        assertEquals(1, page.getIntExtra("rows", 0));
        det.findViewById(R.id.online_det_img).performClick();
        assertTrue(started(det, ImageGalleryActivity.class).getStringArrayListExtra("images").get(0).endsWith("/upload/pic.png"));
        System.setProperty("stub.wechat.unionid", "wx-ming");
        // Sharing from the title bar only shares: it shows a success toast and signs nobody up.
        det.findViewById(R.id.right_click_layout).performClick();
        assertEquals("分享成功", toast());
        assertEquals(0, api("online/mineOnlineCourse", "userId", me).getAsJsonObject("data").get("totalRow").getAsInt());
        // A freshly opened page for the same course also hides the follow control, so the follow
        // state is read back from the server.
        assertFalse(open(pictured).findViewById(R.id.online_det_follow).getVisibility() == View.VISIBLE);
    }

    @Test
    public void entersASignedUpLiveCourseAndOnlyThen() throws Exception {
        int me = smsLogin("13800000004");
        OnlineCourseDetActivity before = open(1);
        // Before sign-up the join button is hidden. Signing up through the API, without sharing,
        // makes the page show the signed-up label and the join button.
        assertEquals(View.GONE, before.findViewById(R.id.online_det_join_btn).getVisibility());
        api("online/buyOnlineCourse", "userId", me, "courseId", 1, "isShare", false);
        OnlineCourseDetActivity det = open(1);
        assertEquals("已报名", button(det));
        View join = det.findViewById(R.id.online_det_join_btn);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        // The room intent carries role 2, channel id 1, the whiteboard uuid of course 1 and the
        // joined flag.
        Intent room = started(det, SecretLiveRoomActivity.class);
        assertEquals(2, room.getIntExtra("C_Role", 0));
        assertEquals(1, room.getIntExtra("ecHANEL_ID", 0));
        assertEquals("seedroom1", room.getStringExtra("ecUUID"));
        assertTrue(room.getBooleanExtra("ecROOM_IS_JOIN", false));
        // Under another account, the same course page disables the main button and opening it
        // starts no activity.
        smsLogin("13800000001");
        OnlineCourseDetActivity own = open(1);
        assertFalse(own.findViewById(R.id.online_det_btn).isEnabled());
        assertNull(shadowOf(own).getNextStartedActivity());
    }
}
