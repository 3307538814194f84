/*
 * Tests for the series detail screen, run against the test backend: each test seeds state through
 * api calls (buying, reviewing, adding lessons), starts SeriesDetActivity with open, then clicks
 * views and waits with idle or idleUntil for network results before asserting. Checks read both
 * the screen and the backend again through api (balances, favourite counts, orders, promoter
 * state). Whether a WeChat share succeeds depends on the JVM-wide property stub.wechat.unionid:
 * when it is unset, sharing ends in the toast "失败没有安装微信客户端", and noWeChat clears it after each
 * test.
 */
package com.telnerel.network.series;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.network.R;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.mine.RechargeActivity;
import com.telnerel.network.activity.mine.minePage.UserPageActivity;
import com.telnerel.network.activity.series.HTPromotionActivity;
import com.telnerel.network.activity.series.SeriesAllEvalActivity;
import com.telnerel.network.activity.series.SeriesDetActivity;
import com.telnerel.network.activity.series.VideoPlayerActivity;
import com.telnerel.network.activity.webview.WebNoRefreshActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Series detail and the jobs started on it: reviews, lessons, favourites, buying, sharing, teacher, exam, promotion. */
public class SeriesDetTest extends SeriesAppTest {

    /**
     * System properties outlive a single test, so without this cleanup the id set by
     * shareToBuyPaysTheDeductedPrice or sharingThePromoterPageMakesAPromoter would make later
     * share tests, such as failedShareBuysNothing, succeed depending on run order.
     */
    @After
    public void noWeChat() {
        System.clearProperty("stub.wechat.unionid");
    }

    /**
     * Passes the lesson list to rows with a count of 1 before returning, so a test can read the
     * loaded detail at once. Tests that need more lessons call rows again with a higher count, for
     * example 3 after addLesson.
     */
    private SeriesDetActivity open(int id, int type) throws Exception {
        SeriesDetActivity det = start(SeriesDetActivity.class, "id", id, "type", type);
        rows(det.findViewById(R.id.series_det_course_list_recycler_view), 1);
        return det;
    }

    /**
     * Buys series 1 for user 4 at full price through the api, then reviews that order with score
     * 5. The review needs the order id, so it is read back from page 1 of user 4's orders.
     */
    private void boughtAndReviewedBy4() throws Exception {
        api("series/buy", "seriesCourseId", 1, "userId", 4, "shared", false);
        // Takes entry 0 of the list, which is the order just made as long as user 4 has no other
        // order on that page.
        int order = api("userV2/mineSeriesCourseOrder", "userId", 4, "page", 1).getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsInt();
        api("userV2/evaluate", "score", 5, "content", "讲得清楚", "orderId", order);
    }

    @Test
    public void detailShowsInfoLessonsReviewsAndSectionTabs() throws Exception {
        boughtAndReviewedBy4();
        SeriesDetActivity det = open(1, 1);
        String screen = texts(det);
        // The trailing newline makes each string match only where it ends a line of the screen
        // text, so "3" is not found inside "购买30学币".
        for (String s : new String[]{"小学数学思维训练", "二十讲打好思维基础", "5.0", "共2课时", "已有1人学过", "3", "王老师", "十年小学数学教学经验",
                "第一讲 数的认识", "免费试看", "第二讲 找规律", "（1条评价）", "小明", "讲得清楚", "购买30学币", "50学币", "分享25学币"}) {
            assertTrue(s + " in\n" + screen, screen.contains(s + "\n"));
        }
        // HTML from the backend must not leak into plain text views; the introduction and buying
        // notes go to WebViews and are checked there.
        assertTrue(screen, !screen.contains("<p>"));
        assertTrue(shadowOf((WebView) det.findViewById(R.id.series_det_introduce_web_view)).getLastLoadDataWithBaseURL().data.contains("从数感到逻辑推理"));
        assertTrue(shadowOf((WebView) det.findViewById(R.id.series_det_buy_explain)).getLastLoadDataWithBaseURL().data.contains("不支持退款"));

        View bar2 = det.findViewById(R.id.series_det_bar2);
        // Tapping the reviews tab should scroll the page below the header. The floating tab bar
        // then appears, and its reviews tab, not its introduction tab, carries a bottom drawable
        // (index 3 of getCompoundDrawables).
        det.findViewById(R.id.series_det_eval_tv).performClick();
        // Gives the scroll time to finish before getScrollY is read.
        idleFor(1000);
        assertTrue(((android.support.v4.widget.NestedScrollView) det.findViewById(R.id.series_det_scroll_view)).getScrollY() > det.getHeadHeight());
        assertEquals(View.VISIBLE, bar2.getVisibility());
        assertNotNull(((TextView) det.findViewById(R.id.series_det_eval_tv2)).getCompoundDrawables()[3]);
        assertNull(((TextView) det.findViewById(R.id.series_det_course_intro_tv2)).getCompoundDrawables()[3]);
    }

    @Test
    @Config(qualifiers = "xxxhdpi")
    public void floatingTabsHideAsSoonAsTheHeaderIsBackInView() throws Exception {
        SeriesDetActivity det = open(1, 1);
        android.support.v4.widget.NestedScrollView scroll = det.findViewById(R.id.series_det_scroll_view);
        int head = det.getHeadHeight();
        assertTrue("header " + head, head > 965);
        // The floating bar is shown at head + 5 and gone at head − 5, so the boundary is the
        // header height itself.
        scroll.scrollTo(0, head + 5);
        idle();
        assertEquals(View.VISIBLE, det.findViewById(R.id.series_det_bar2).getVisibility());
        scroll.scrollTo(0, head - 5);
        idle();
        assertEquals(View.GONE, det.findViewById(R.id.series_det_bar2).getVisibility());
    }

    @Test
    public void allReviewsOpenFromTheDetail() throws Exception {
        boughtAndReviewedBy4();
        SeriesDetActivity det = open(1, 1);
        det.findViewById(R.id.series_det_more_eval).performClick();
        SeriesAllEvalActivity all = next(det, SeriesAllEvalActivity.class);
        rows(all.findViewById(R.id.all_series_eval_recycler_view), 1);
        String screen = texts(all);
        // The full review list shows the score as "5", where the detail shows "5.0".
        assertTrue(screen, screen.contains("全部评价\n") && screen.contains("小明\n") && screen.contains("讲得清楚\n") && screen.contains("5\n"));
    }

    @Test
    public void freeLessonPlaysTheStoredVideo() throws Exception {
        // The new lesson is free and becomes row 2, after the two seeded lessons. The click goes
        // through the network, so the test waits for a started activity before checking that the
        // player's VideoView (first child of playview) got server.url() plus the returned path.
        String file = addLesson(1, "第三讲 试看", true);
        SeriesDetActivity det = open(1, 1);
        RecyclerView list = rows(det.findViewById(R.id.series_det_course_list_recycler_view), 3);
        clickIn(list, 2, R.id.item_series_course_free);
        idleUntil(() -> shadowOf(det).peekNextStartedActivity() != null);
        VideoPlayerActivity player = next(det, VideoPlayerActivity.class);
        VideoView video = (VideoView) ((android.view.ViewGroup) player.findViewById(R.id.playview)).getChildAt(0);
        assertEquals(server.url() + file, shadowOf(video).getVideoURIString());
    }

    @Test
    public void boughtLessonPlaysAndUnboughtOnesCannot() throws Exception {
        String file = addLesson(1, "第三讲 进阶", false);
        smsLogin("13800000004");
        SeriesDetActivity det = open(1, 1);
        RecyclerView list = rows(det.findViewById(R.id.series_det_course_list_recycler_view), 3);
        // Before buying, the paid row shows the not-free marker instead of the play button.
        assertTrue(!shown(list, 2, R.id.item_series_course_play) && shown(list, 2, R.id.item_series_course_no_free));
        clickIn(list, 0, R.id.item_series_course_free);
        // Row 0 is a seeded trial lesson. The player reports "视频不存在" for it and no activity is
        // started.
        idleUntil(() -> "视频不存在".equals(toast()));
        assertNull(shadowOf(det).getNextStartedActivity());

        // The purchase is made through the api rather than the UI, so the screen only learns of it
        // after requestDataRefresh and the wait for "已购买".
        api("series/buy", "seriesCourseId", 1, "userId", 4, "shared", false);
        det.requestDataRefresh();
        idleUntil(() -> "已购买".equals(text(det.getWindow().getDecorView(), R.id.series_det_price_tv)));
        clickIn(list, 2, R.id.item_series_course_play);
        idleUntil(() -> shadowOf(det).peekNextStartedActivity() != null);
        // For a bought lesson the path is read from the intent's "url" extra, not from a started
        // player.
        assertEquals(server.url() + file, shadowOf(det).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        smsLogin("13800000004");
        SeriesDetActivity det = open(1, 1);
        det.findViewById(R.id.series_det_fav).performClick();
        idleUntil(() -> "已收藏".equals(text(det.getWindow().getDecorView(), R.id.series_det_fav_tv)));
        // The backend count goes from 1 to 0, showing each click toggled the server state and not
        // only the label.
        assertEquals(1, api("userV2/mineSeriesCourseFav", "userId", 4).getAsJsonObject("data").get("totalRow").getAsInt());
        det.findViewById(R.id.series_det_fav).performClick();
        idleUntil(() -> "收藏".equals(text(det.getWindow().getDecorView(), R.id.series_det_fav_tv)));
        assertEquals(0, api("userV2/mineSeriesCourseFav", "userId", 4).getAsJsonObject("data").get("totalRow").getAsInt());
    }

    @Test
    public void loggedOutFavouriteAndBuyGoToLogin() throws Exception {
        // No log-in: both clicks start PhoneLoginActivity straight away, with no network wait
        // between click and assertion.
        SeriesDetActivity det = open(1, 1);
        det.findViewById(R.id.series_det_fav).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(det).getNextStartedActivity().getComponent().getClassName());
        det.findViewById(R.id.series_det_buy_btn).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(det).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyWithCoinsSpendsThemAndOpensPaidLessons() throws Exception {
        smsLogin("13800000004");
        SeriesDetActivity det = open(1, 1);
        det.findViewById(R.id.series_det_buy_btn).performClick();
        // The confirmation quotes the full price of 30 coins; user 4 starts with 100 (as the share
        // tests assert), so 100 − 30 = 70 afterwards.
        confirm("购买课程将支付30学币，确认购买？");
        idleUntil(() -> "已购买".equals(text(det.getWindow().getDecorView(), R.id.series_det_price_tv)));
        assertEquals("购买成功！", toast());
        assertEquals(70, balance(4), 0);
        RecyclerView list = rows(det.findViewById(R.id.series_det_course_list_recycler_view), 2);
        assertTrue(shown(list, 1, R.id.item_series_course_play));
        // Once the series is bought, the share-to-buy button is hidden.
        assertEquals(View.GONE, det.findViewById(R.id.series_det_shared_buy_btn).getVisibility());
    }

    @Test
    public void tooFewCoinsLeadsToRecharge() throws Exception {
        // A number with no coins is used, so buying series 3 for 60 coins is refused by the
        // backend.
        int me = smsLogin("13900000001");
        SeriesDetActivity det = open(3, 1);
        det.findViewById(R.id.series_det_buy_btn).performClick();
        confirm("购买课程将支付60学币，确认购买？");
        // The first confirm dialog stays the latest until the backend answers, so the test waits
        // until the latest dialog showing is the shortage one before confirming it.
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("学币不足"));
        confirm("学币不足是否前往充值！");
        next(det, RechargeActivity.class);
        // Declining to buy for lack of coins must leave no order on the server.
        assertEquals(0, api("userV2/mineSeriesCourseOrder", "userId", me).getAsJsonObject("data").get("totalRow").getAsInt());
    }

    @Test
    public void noBuyDialogForOwnOrBoughtCourse() throws Exception {
        api("series/buy", "seriesCourseId", 1, "userId", 4, "shared", false);
        // By the test's name, 13800000001 owns series 1 and 13800000004 (user 4) has just bought
        // it. For both, the buy button must open no dialog, which is checked by comparing the
        // count of shown dialogs before and after the click.
        for (String mobile : new String[]{"13800000001", "13800000004"}) {
            smsLogin(mobile);
            SeriesDetActivity det = open(1, 1);
            int dialogs = ShadowDialog.getShownDialogs().size();
            det.findViewById(R.id.series_det_buy_btn).performClick();
            idle();
            assertEquals(mobile, dialogs, ShadowDialog.getShownDialogs().size());
        }
    }

    @Test
    public void shareToBuyPaysTheDeductedPrice() throws Exception {
        // With a WeChat id set, shares succeed.
        System.setProperty("stub.wechat.unionid", "wx-4");
        smsLogin("13800000004");
        SeriesDetActivity det = open(1, 1);
        det.findViewById(R.id.imageRightLayout).performClick();
        assertEquals("分享成功", toast());
        // A plain share from the header spends and buys nothing: the balance stays 100.
        assertEquals(100, balance(4), 0);
        det.findViewById(R.id.series_det_shared_buy_btn).performClick();
        confirm("分享课程即可享25学币购买，确认分享？");
        idleUntil(() -> "已购买".equals(text(det.getWindow().getDecorView(), R.id.series_det_price_tv)));
        // Buying by sharing pays the reduced 25 coins: 100 − 25 = 75.
        assertEquals(75, balance(4), 0);
    }

    @Test
    public void headerShareIsIgnoredUntilTheDetailHasLoaded() throws Exception {
        smsLogin("13800000004");
        // BaseUrl is static, so it is saved and restored right after start. Only the detail
        // request made while starting goes to the unreachable loopback port 1, and the detail
        // never loads.
        String backend = BaseService.BaseUrl;
        BaseService.BaseUrl = "http://127.0.0.1:1/";
        SeriesDetActivity det = start(SeriesDetActivity.class, "id", 1, "type", 1);
        BaseService.BaseUrl = backend;
        det.findViewById(R.id.imageRightLayout).performClick();
        // Before the detail has loaded, the header share only shows the network error and attempts
        // no share.
        assertEquals(app().getString(R.string.net_error), toast());
        det.requestDataRefresh();
        idleUntil(() -> "小学数学思维训练".equals(text(det.getWindow().getDecorView(), R.id.series_det_title)));
        det.findViewById(R.id.imageRightLayout).performClick();
        // After loading, the share goes ahead and fails, because no WeChat id is set in this test.
        assertEquals("失败没有安装微信客户端", toast());
    }

    @Test
    public void failedShareBuysNothing() throws Exception {
        smsLogin("13800000004");
        SeriesDetActivity det = open(1, 1);
        // Without a WeChat id, the share-to-buy flow stops at the failed share: no toast of
        // success and the balance stays 100.
        det.findViewById(R.id.series_det_shared_buy_btn).performClick();
        confirm("分享课程即可享25学币购买，确认分享？");
        assertEquals("失败没有安装微信客户端", toast());
        assertEquals(100, balance(4), 0);
    }

    @Test
    public void teacherPageExamAndPromotionOpenFromTheDetail() throws Exception {
        smsLogin("13800000004");
        SeriesDetActivity det = open(1, 1);
        det.findViewById(R.id.series_det_teacher_lay).performClick();
        // The teacher page opens only after a network round trip, hence the wait.
        idleUntil(() -> shadowOf(det).peekNextStartedActivity() != null);
        next(det, UserPageActivity.class);

        det.findViewById(R.id.series_det_exam_lay).performClick();
        // Before buying, the exam entry only shows this dialog and starts nothing.
        confirm("课程考试需要先购买课程并观看课程视频！");
        assertNull(shadowOf(det).getNextStartedActivity());

        det.findViewById(R.id.series_det_go_promotion).performClick();
        Intent promo = shadowOf(det).getNextStartedActivity();
        // The promotion page starts at once, with the series title passed as the "title" extra.
        assertEquals(HTPromotionActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("小学数学思维训练", promo.getStringExtra("title"));

        api("series/buy", "seriesCourseId", 1, "userId", 4, "shared", false);
        det.requestDataRefresh();
        idleUntil(() -> "已购买".equals(text(det.getWindow().getDecorView(), R.id.series_det_price_tv)));
        det.findViewById(R.id.series_det_exam_lay).performClick();
        Intent exam = shadowOf(det).getNextStartedActivity();
        assertEquals(WebNoRefreshActivity.class.getName(), exam.getComponent().getClassName());
        // The exam page address comes in the "Url" extra (capital U, unlike the player's "url")
        // and is fetched directly to check its content.
        String page = new OkHttpClient().newCall(new Request.Builder().url(exam.getStringExtra("Url")).build()).execute().body().string();
        assertTrue(page, page.contains("老师还未发布考试"));
    }

    @Test
    public void sharingThePromoterPageMakesAPromoter() throws Exception {
        smsLogin("13800000004");
        HTPromotionActivity promo = start(HTPromotionActivity.class, "id", 1, "title", "小学数学思维训练", "picture", "");
        idleUntil(() -> shadowOf((WebView) promo.findViewById(R.id.promotion_web)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) promo.findViewById(R.id.promotion_web)).getLastLoadDataWithBaseURL().data.contains("推广员"));
        promo.findViewById(R.id.btn_shared_to_wx).performClick();
        assertEquals("失败没有安装微信客户端", toast());
        // The failed WeChat share must not make user 4 a promoter; isPromoter returns the flag as
        // a string.
        assertEquals("false", api("userV2/isPromoter", "userId", 4).get("data").getAsString());

        System.setProperty("stub.wechat.unionid", "wx-4");
        promo.findViewById(R.id.btn_shared_to_pyq).performClick();
        // After a successful share the promoter flag is set on the server, polled through the api
        // until it reads "true".
        idleUntil(() -> "true".equals(api("userV2/isPromoter", "userId", 4).get("data").getAsString()));
        promo.findViewById(R.id.btn_shared_to_wx).performClick();
        // A further share is answered with the already-a-promoter toast.
        idleUntil(() -> "你已经是推广员了".equals(toast()));
    }
}
