/*
 * Exercises the promoter and bursary screens under Robolectric: becoming a promoter, the promotion
 * centre's figures and entries, monthly bursary records, the two team levels and withdrawing the
 * bursary. Most tests start from bursary(), which sets up server state through post and logs in as
 * user 1, so every screen then reads the same 3.00 bursary. rules() opens a rules dialog and
 * checks the HTML its web view was given. Other steps tap views, follow started activities with
 * next, and wait for lists or toasts before asserting.
 */
package com.telnerel.network.mine;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.telnerel.network.AppTest;
import com.telnerel.network.R;
import com.telnerel.network.activity.mine.SelectBankActivity;
import com.telnerel.network.activity.mine.promote.BursaryRecordActivity;
import com.telnerel.network.activity.mine.promote.BursaryReflectActivity;
import com.telnerel.network.activity.mine.promote.LevelOneFragment;
import com.telnerel.network.activity.mine.promote.LevelTwoFragment;
import com.telnerel.network.activity.mine.promote.MinePromoteActivity;
import com.telnerel.network.activity.mine.promote.MineTeamActivity;
import com.telnerel.network.activity.mine.promote.PromoteAdActivity;
import com.telnerel.network.activity.mine.promote.ReflectRecordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The promotion centre, promoter rules and applying, bursary records, team and withdrawal. */
public class PromoteTest extends AppTest {

    /** 王老师 (user 1, who invited 小明) becomes a promoter; 小明 buys her promoted series, which earns 王老师 a bursary of 3. */
    private void bursary() throws Exception {
        // User 1 is made a promoter before user 4's purchase, so that purchase is the one expected
        // to earn the bursary; the login comes last so the screens started next act for user 1.
        post("userV2/bePromoter", "userId", "1");
        post("series/buy", "seriesCourseId", "1", "userId", "4");
        login(1);
    }

    /** Opens the rules dialog (again while the rules are still loading) until its web view shows them. */
    private static void rules(Activity screen, int button, int web, String text) throws Exception {
        idleUntil(() -> {
            screen.findViewById(button).performClick();
            // Each retry reads the latest dialog, the one the click just opened.
            WebView view = ShadowDialog.getLatestDialog().findViewById(web);
            // String.valueOf turns data that is still null into the text "null", so the check just
            // fails and is retried instead of throwing.
            return String.valueOf(shadowOf(view).getLastLoadDataWithBaseURL().data).contains(text);
        });
    }

    @Test
    public void promoterRulesAndApplyingOnce() throws Exception {
        login(1);
        PromoteAdActivity ad = start(PromoteAdActivity.class);
        rules(ad, R.id.promote_ad_be_role, R.id.dialog_be_promoter_web, "成为推广员后");
        // Applying closes the advert screen and opens the promotion centre, after which the server
        // answers isPromoter with the string "true".
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_be_promoter_do).performClick();
        idleUntil(ad::isFinishing);
        next(ad, MinePromoteActivity.class);
        assertTrue(post("userV2/isPromoter", "userId", "1").contains("\"data\":\"true\""));

        // A second application from a new advert screen is refused with a toast. The apply button
        // is pressed at once here, without waiting for the rules to load.
        PromoteAdActivity again = start(PromoteAdActivity.class);
        again.findViewById(R.id.promote_ad_be_role).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_be_promoter_do).performClick();
        awaitToast("你已经是推广员了");
    }

    @Test
    public void promotionCentreShowsTheBursaryAndOpensItsEntries() throws Exception {
        bursary();
        MinePromoteActivity centre = start(MinePromoteActivity.class);
        View root = centre.getWindow().getDecorView();
        // Both the withdrawable and the total bursary start at 3.00, the single earning set up by
        // bursary().
        idleUntil(() -> text(root, R.id.mine_bursary_enable).equals("3.00") && text(root, R.id.mine_bursary).equals("3.00"));
        rules(centre, R.id.mine_promote_lay_role, R.id.dialog_promote_role_web, "你将获得奖学金");
        // Each entry is tapped on the same centre screen, and next checks the activity it started,
        // in this order: team, bursary record, withdrawal record, withdrawal.
        centre.findViewById(R.id.mine_promote_lay_team).performClick();
        next(centre, MineTeamActivity.class);
        centre.findViewById(R.id.mine_promote_lay_record).performClick();
        next(centre, BursaryRecordActivity.class);
        centre.findViewById(R.id.mine_promote_lay_reflect_record).performClick();
        next(centre, ReflectRecordActivity.class);
        centre.findViewById(R.id.mine_promote_lay_enable).performClick();
        // The withdrawal screen shows the same withdrawable 3.00 the centre showed, with its label
        // and currency sign.
        assertEquals("可提现余额：￥3.00", text(next(centre, BursaryReflectActivity.class).getWindow().getDecorView(), R.id.reflect_currency));
    }

    @Test
    public void bursaryRecordsByMonthWithTheMonthsTotal() throws Exception {
        bursary();
        BursaryRecordActivity records = start(BursaryRecordActivity.class);
        View root = records.getWindow().getDecorView();
        RecyclerView list = records.findViewById(R.id.bursary_record_recycler_view);
        idleUntil(() -> dataRows(list) == 1);
        // The current month holds the one earning, so the month's total equals the row's +3.00.
        assertEquals("收益：￥3.00", text(root, R.id.bursary_record_total));
        assertTrue(texts(row(list, 0)), texts(row(list, 0)).matches("小明购买了《小学数学思维训练》课程\n固定分佣奖学金\n\\d{4}-.*\n\\+￥3.00\n"));

        records.findViewById(R.id.bursary_record_choose_bt).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        // The first NumberPicker in the dialog is taken as the year wheel. Last year is chosen
        // because the earning from bursary() is dated now and so falls outside it.
        first(picker.getWindow().getDecorView(), NumberPicker.class).setValue(year);
        click(picker.getWindow().getDecorView(), "确定");
        // A month with no earnings both clears the list and resets the total to 0.00, and the
        // heading follows the chosen year.
        idleUntil(() -> dataRows(list) == 0 && text(root, R.id.bursary_record_total).equals("收益：￥0.00"));
        assertTrue(text(root, R.id.bursary_record_year_month).startsWith(year + "年"));
    }

    @Test
    public void teamByLevelWithCountsAndTotals() throws Exception {
        bursary();
        MineTeamActivity team = start(MineTeamActivity.class);
        RecyclerView one = list(team, LevelOneFragment.class), two = list(team, LevelTwoFragment.class);
        // Level one holds user 4, invited by user 1. Level two has no one, so its only row is the
        // empty-state text.
        idleUntil(() -> dataRows(one) == 1 && texts(row(two, 0)).equals("暂无数据\n"));
        // Row 0 of level one is a summary (1 member, ￥3.00 earned), and row 1 is the member with
        // the bursary that member brought in.
        assertEquals("1|￥3.00", text(row(one, 0), R.id.mine_team_members) + "|" + text(row(one, 0), R.id.mine_team_bursary));
        assertEquals("小明\n￥3.00\n", texts(row(one, 1)));
    }

    @Test
    public void bursaryWithdrawalToABankCardAndItsRecord() throws Exception {
        bursary();
        MinePromoteActivity centre = start(MinePromoteActivity.class);
        idleUntil(() -> text(centre.getWindow().getDecorView(), R.id.mine_bursary_enable).equals("3.00"));
        centre.findViewById(R.id.mine_promote_lay_enable).performClick();
        BursaryReflectActivity reflect = next(centre, BursaryReflectActivity.class);
        // Withdrawing all 3.00 shows 2.90 received, because 0.10 is taken off the amount, as with
        // 30.00 giving 29.90 in WalletTest.
        reflect.findViewById(R.id.reflect_all).performClick();
        assertEquals("到账金额：￥2.90", text(reflect.getWindow().getDecorView(), R.id.reflect_rmb));
        // With no method chosen yet, submit is refused before any amount check.
        reflect.findViewById(R.id.reflect_btn).performClick();
        awaitToast("请选择提现方式！");
        reflect.findViewById(R.id.reflect_bank_no_select).performClick();
        SelectBankActivity banks = next(reflect, SelectBankActivity.class);
        RecyclerView cards = banks.findViewById(R.id.bank_recycler_view);
        idleUntil(() -> dataRows(cards) == 1);
        // Tapping a card closes the card list and fills the bank name back into the withdrawal
        // screen.
        row(cards, 0).performClick();
        assertEquals("招商银行", text(reflect.getWindow().getDecorView(), R.id.reflect_bank));
        reflect.findViewById(R.id.reflect_btn).performClick();
        awaitToast("提现申请已提交，请耐心等待！");
        // On the centre, which is still open, the withdrawable figure drops to 0.00 while the
        // total bursary stays 3.00, so the total counts earnings and not what is left.
        idleUntil(() -> text(centre.getWindow().getDecorView(), R.id.mine_bursary_enable).equals("0.00"));
        assertEquals("3.00", text(centre.getWindow().getDecorView(), R.id.mine_bursary));

        ReflectRecordActivity records = start(ReflectRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.reflect_recycler_view);
        idleUntil(() -> dataRows(list) == 1);
        // The record shows the gross 3.00 requested, not the 2.90 received, together with its
        // pending status.
        assertTrue(texts(row(list, 0)), texts(row(list, 0)).matches("提现至银行卡，提现中\n\\d{4}-.*\n￥3.00\n"));

        // A new withdrawal screen now has nothing to withdraw. Withdrawing all is refused
        // outright, and a typed 2 with a card chosen is refused on submit against the 0.00
        // balance.
        BursaryReflectActivity empty = start(BursaryReflectActivity.class);
        empty.findViewById(R.id.reflect_all).performClick();
        awaitToast("收益不足，无法提现！");
        ((EditText) empty.findViewById(R.id.reflect_input)).setText("2");
        empty.findViewById(R.id.reflect_bank_no_select).performClick();
        RecyclerView again = next(empty, SelectBankActivity.class).findViewById(R.id.bank_recycler_view);
        idleUntil(() -> dataRows(again) == 1);
        row(again, 0).performClick();
        empty.findViewById(R.id.reflect_btn).performClick();
        awaitToast("可提现金额不足");
    }

    @Test
    public void aLoneDecimalPointAsTheBursaryAmountIsRefusedOnSubmit() throws Exception {
        login(1);
        BursaryReflectActivity reflect = start(BursaryReflectActivity.class);
        ((EditText) reflect.findViewById(R.id.reflect_input)).setText(".");
        assertEquals("到账金额：￥0.00", text(reflect.getWindow().getDecorView(), R.id.reflect_rmb));
        reflect.findViewById(R.id.reflect_bank_no_select).performClick();
        RecyclerView cards = next(reflect, SelectBankActivity.class).findViewById(R.id.bank_recycler_view);
        idleUntil(() -> dataRows(cards) == 1);
        row(cards, 0).performClick();
        reflect.findViewById(R.id.reflect_btn).performClick();
        awaitToast("输入提现金额有误！");
    }

}
