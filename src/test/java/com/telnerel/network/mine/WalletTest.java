/*
 * Tests the wallet screens under Robolectric: the income and coin figures, the income and coin
 * records, and coin recharge by tier or custom amount through Alipay or WeChat. It also covers the
 * recharge agreement page and withdrawals to a bank card, WeChat or Alipay. Server state is
 * created through post (purchases, a payment notice, a withdrawal) and read back through it as
 * JSON text. The Alipay outcome is chosen by swapping PayTask.answer, and the WeChat and Alipay
 * sign-in stubs by system properties. unpaid() puts both back after every test, so no test
 * inherits another's payment result or sign-in.
 */
package com.telnerel.network.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.telnerel.network.AppTest;
import com.telnerel.network.R;
import com.telnerel.network.activity.mine.MineIncomeActivity;
import com.telnerel.network.activity.mine.RechargeActivity;
import com.telnerel.network.activity.mine.ReflectActivity;
import com.telnerel.network.activity.mine.SelectBankActivity;
import com.telnerel.network.activity.mine.UseRecordActivity;
import com.telnerel.network.activity.mine.WalletActivity;
import com.telnerel.network.activity.webview.WebActivity;
import com.telnerel.network.utils.Des;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, its records, recharge and withdrawal. */
public class WalletTest extends AppTest {

    /**
     * Keeps the PayTask answer in place when the class loads, the default under which a payment
     * fails, so tests can restore it and delegate to it.
     */
    private static final PayTask.Answer UNPAID = PayTask.answer;

    @After
    public void unpaid() {
        // Restoring the answer and clearing the three stub properties after each test keeps a
        // replaced answer or a stubbed sign-in from leaking into the next test.
        PayTask.answer = UNPAID;
        System.clearProperty("stub.wechat.unionid");
        System.clearProperty("stub.wechat.name");
        System.clearProperty("stub.alipay.userid");
    }

    /** 小明 (user 4, 100 coins) buys a series; its price becomes its teacher's income. */
    private void buySeries(int series) throws Exception {
        // Asserting code 200 here makes a refused purchase fail at its source instead of showing
        // up later as a wrong figure.
        assertTrue(post("series/buy", "seriesCourseId", "" + series, "userId", "4").contains("\"code\":200"));
    }

    /**
     * Taps a view and returns the activity that tap started, checked by next to be of the given
     * type.
     */
    private static <T extends Activity> T opened(Activity from, int click, Class<T> type) {
        from.findViewById(click).performClick();
        return next(from, type);
    }

    @Test
    public void walletShowsIncomeAndCoinsAndOpensItsEntries() throws Exception {
        buySeries(3);
        login(3);
        WalletActivity wallet = start(WalletActivity.class);
        // Series 3 costs 60 coins, which become user 3's income of ￥60.00. The teacher has no
        // coins of their own, so the balance reads 0.
        idleUntil(() -> text(wallet, R.id.wallet_income).equals("￥60.00"));
        assertEquals("0", text(wallet, R.id.wallet_balance));
        opened(wallet, R.id.wallet_income_record, MineIncomeActivity.class);
        ReflectActivity reflect = opened(wallet, R.id.wallet_reflect, ReflectActivity.class);
        // The withdrawal screen shows the income with one decimal, ￥60.0, where the wallet shows
        // ￥60.00.
        assertEquals("可提现余额：￥60.0", text(reflect, R.id.reflect_currency));
        opened(wallet, R.id.wallet_balance_record, UseRecordActivity.class);
        opened(wallet, R.id.wallet_recharge, RechargeActivity.class);
    }

    @Test
    public void incomeListsItsDetailsAndFollowsAWithdrawalOfAll() throws Exception {
        buySeries(3);
        login(3);
        // Built through an ActivityController rather than start so the same screen can be paused
        // and resumed later.
        ActivityController<MineIncomeActivity> screen = Robolectric.buildActivity(MineIncomeActivity.class).setup();
        MineIncomeActivity income = screen.get();
        RecyclerView list = income.findViewById(R.id.income_recycler_view);
        idleUntil(() -> dataRows(list) == 1);
        assertEquals("￥60.00", text(income, R.id.mine_income));
        // The date line is stripped before comparing, so the check does not depend on when the
        // test runs.
        assertEquals("课程收入：高中物理力学专题\n+60.00\n", texts(row(list, 0)).replaceAll("\\d{4}-.*\n", ""));
        ReflectActivity reflect = opened(income, R.id.mine_income_btn, ReflectActivity.class);
        assertEquals("可提现余额：￥60.0", text(reflect, R.id.reflect_currency));

        // This endpoint takes the user id encrypted with Des.pwdEncrypt, unlike the plain ids of
        // the other calls. The whole 60 is withdrawn behind the open screen's back.
        post("user/reflect", "userId", Des.pwdEncrypt("3"), "money", "60", "way", "2", "openId", "wx-3", "name", "张三", "bankId", "0");
        // Pausing and resuming the same screen, rather than starting a new one, checks that it
        // reloads on return: two rows, the withdrawal first with -60.00, and ￥0.00 left.
        screen.pause().resume();
        idleUntil(() -> dataRows(list) == 2);
        assertEquals("￥0.00", text(income, R.id.mine_income));
        assertEquals("提现\n-60.00\n", texts(row(list, 0)).replaceAll("\\d{4}-.*\n", ""));
    }

    @Test
    public void coinRecordsListWhatWasSpent() throws Exception {
        buySeries(3);
        login(4);
        UseRecordActivity records = start(UseRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.use_record_recycler_view);
        idleUntil(() -> dataRows(list) == 1);
        // The buyer's coin record shows the 60 coins that series 3 cost as -60学币.
        assertTrue(texts(row(list, 0)), texts(row(list, 0)).matches("购买系列课：高中物理力学专题\n\\d{4}-.*\n-60学币\n"));
    }

    @Test
    public void rechargeByTierPaysByAlipayOnlyOnceThePaymentIsConfirmed() throws Exception {
        login(4);
        RechargeActivity recharge = start(RechargeActivity.class);
        RecyclerView tiers = recharge.findViewById(R.id.recharge_recycler_view);
        // Four tiers load along with the tip of 10 coins per yuan, and user 4 starts with 100
        // coins.
        idleUntil(() -> dataRows(tiers) == 4 && text(recharge, R.id.recharge_tips).contains("1元可充值10学币"));
        assertEquals("100", text(recharge, R.id.recharge_currency));
        assertTrue(texts(row(tiers, 0)), texts(row(tiers, 0)).contains("60\n") && texts(row(tiers, 0)).contains("￥5.88"));

        // Submitting with neither a tier nor a custom amount is refused before the payment dialog
        // opens.
        recharge.findViewById(R.id.recharge).performClick();
        awaitToast("请先选择充值数目或自定义输入！");
        row(tiers, 0).performClick();
        recharge.findViewById(R.id.recharge).performClick();
        Dialog payType = ShadowDialog.getLatestDialog();
        // With the default PayTask answer the payment fails and the balance stays at 100.
        payType.findViewById(R.id.zfb_pay).performClick();
        awaitToast("支付失败");
        assertTrue(wallet(4).contains("\"balance\":100"));

        // This answer stands in for the provider: it posts a signed payment notice for the order's
        // own number and amount to the server, then reports resultStatus 9000 to the app.
        // Exceptions from post are rethrown wrapped in IllegalStateException.
        PayTask.answer = order -> {
            try {
                post("alipay/notify", "out_trade_no", field(order, "out_trade_no"), "total_amount", field(order, "total_amount"),
                        "trade_status", "TRADE_SUCCESS", "sign", sign(field(order, "out_trade_no"), field(order, "total_amount")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Map<String, String> paid = new HashMap<>();
            paid.put("resultStatus", "9000");
            paid.put("result", "{}");
            return paid;
        };
        // The same dialog is reused. Now the payment succeeds, the screen finishes, the 60-coin
        // tier lifts the balance from 100 to 160, and the user no longer counts as recharging for
        // the first time.
        payType.findViewById(R.id.zfb_pay).performClick();
        awaitToast("支付成功");
        assertTrue(recharge.isFinishing());
        assertTrue(wallet(4).contains("\"balance\":160"));
        assertTrue(post("user/isFirstTimeRecharge", "userId", "4").contains("\"data\":\"false\""));
    }

    @Test
    public void customAmountTakesTheRateOfItsTierAndATapOnATierTakesTheTier() throws Exception {
        // Keeps the tail of each order string from its last total_amount= onwards, since the
        // greedy .* skips earlier matches. It then lets the default answer fail the payment, so no
        // coins are added.
        List<String> orders = new ArrayList<>();
        PayTask.answer = order -> {
            orders.add(order.replaceAll(".*(total_amount=.*)", "$1"));
            return UNPAID.pay(order);
        };
        login(4);
        RechargeActivity recharge = start(RechargeActivity.class);
        RecyclerView tiers = recharge.findViewById(R.id.recharge_recycler_view);
        idleUntil(() -> dataRows(tiers) == 4);
        EditText custom = recharge.findViewById(R.id.custom_currency);
        // 25 is refused because a custom amount must be a multiple of 10.
        custom.setText("25");
        recharge.findViewById(R.id.recharge).performClick();
        awaitToast("请输入10的倍数！");

        custom.setText("300");
        recharge.findViewById(R.id.recharge).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.zfb_pay).performClick();
        awaitToast("支付失败");
        // A tap on tier 0 after the custom 300 replaces it, so the two orders charge 28.50 for 300
        // coins and then the tier's 5.88 for 60 coins.
        row(tiers, 0).performClick();
        recharge.findViewById(R.id.recharge).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.zfb_pay).performClick();
        // Waits until both orders are recorded, since no toast is awaited after the second
        // payment.
        idleUntil(() -> orders.size() == 2);
        assertEquals("[total_amount=28.50&subject=300学币, total_amount=5.88&subject=60学币]", orders.toString());
    }

    @Test
    public void weChatPayLeavesTheCoinsAndAForgedPaymentNoticeIsRefused() throws Exception {
        login(4);
        RechargeActivity recharge = start(RechargeActivity.class);
        RecyclerView tiers = recharge.findViewById(R.id.recharge_recycler_view);
        idleUntil(() -> dataRows(tiers) == 4);
        row(tiers, 1).performClick();
        recharge.findViewById(R.id.recharge).performClick();
        // WeChat pay ends with a "sendReq failed" log line, and the balance stays at 100.
        ShadowDialog.getLatestDialog().findViewById(R.id.wx_pay).performClick();
        idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("sendReq failed")));
        assertTrue(wallet(4).contains("\"balance\":100"));
        // A WeChat notice with a made-up order number and signature is answered with 签名错误.
        assertTrue(post("wxpay/notify", "out_trade_no", "0", "total_fee", "2850", "sign", "x").contains("签名错误"));
    }

    @Test
    public void rechargeTreatyOpensItsPage() throws Exception {
        login(4);
        RechargeActivity recharge = start(RechargeActivity.class);
        recharge.findViewById(R.id.recharge_treaty).performClick();
        // The agreement link opens WebActivity with the server's treaty page for type 5 in the Url
        // extra, and fetching that page returns text about recharge.
        Intent web = shadowOf(recharge).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "treaty?type=5", web.getStringExtra("Url"));
        assertTrue(get(web.getStringExtra("Url")).contains("充值"));
    }

    @Test
    public void withdrawalToABankCardChecksMethodAmountAndBalance() throws Exception {
        buySeries(1);
        login(1);
        WalletActivity wallet = start(WalletActivity.class);
        // Series 1 earns user 1 ￥30.00 of income.
        idleUntil(() -> text(wallet, R.id.wallet_income).equals("￥30.00"));
        ReflectActivity reflect = opened(wallet, R.id.wallet_reflect, ReflectActivity.class);
        // The method is checked first: submitting with nothing chosen is refused before any amount
        // is typed.
        reflect.findViewById(R.id.reflect_btn).performClick();
        awaitToast("请选择提现方式！");

        SelectBankActivity banks = opened(reflect, R.id.reflect_bank_select, SelectBankActivity.class);
        RecyclerView list = banks.findViewById(R.id.bank_recycler_view);
        idleUntil(() -> dataRows(list) == 1);
        // Choosing a card closes the list and shows the bank and the masked card number, which
        // keeps the first four and last four digits.
        row(list, 0).performClick();
        assertTrue(banks.isFinishing());
        assertEquals("招商银行", text(reflect, R.id.reflect_bank));
        assertEquals("6225 **** **** 0001", text(reflect, R.id.reflect_bank_no));

        EditText amount = reflect.findViewById(R.id.reflect_input);
        // The amount received is the typed amount less 0.10, so 0.5 gives 0.40, 500 gives 499.50
        // and all of 30 gives 29.90. An amount under 1 yuan is refused before the balance is
        // checked, while 500 passes that check and is refused against the 30 available.
        amount.setText("0.5");
        assertEquals("到账金额：￥0.40", text(reflect, R.id.reflect_rmb));
        reflect.findViewById(R.id.reflect_btn).performClick();
        awaitToast("提现金额不能少于1元！");
        amount.setText("500");
        assertEquals("到账金额：￥499.50", text(reflect, R.id.reflect_rmb));
        reflect.findViewById(R.id.reflect_btn).performClick();
        awaitToast("可提现金额不足");

        reflect.findViewById(R.id.reflect_all).performClick();
        assertEquals("到账金额：￥29.90", text(reflect, R.id.reflect_rmb));
        reflect.findViewById(R.id.reflect_btn).performClick();
        awaitToast("提现申请已提交，请耐心等待！");
        // A successful request finishes the screen, and the wallet, still open, drops to ￥0.00.
        assertTrue(reflect.isFinishing());
        idleUntil(() -> text(wallet, R.id.wallet_income).equals("￥0.00"));
    }

    @Test
    public void withdrawalToWeChatOrAlipayNeedsTheirSignIn() throws Exception {
        buySeries(3);
        login(3);
        // The screen gets the 60.0 to withdraw directly through its money extra, without opening
        // the wallet first.
        Intent intent = new Intent(app(), ReflectActivity.class).putExtra("money", 60.0);
        ReflectActivity reflect = Robolectric.buildActivity(ReflectActivity.class, intent).setup().get();
        SelectBankActivity select = opened(reflect, R.id.reflect_bank_select, SelectBankActivity.class);
        // Without the stub.wechat properties, the WeChat sign-in reports that no client is
        // installed. With a union id and name set, it succeeds, closes the chooser and marks
        // WeChat as chosen.
        confirm(select, R.id.select_wx);
        awaitToast("错误没有安装微信客户端");
        System.setProperty("stub.wechat.unionid", "wx-union-3");
        System.setProperty("stub.wechat.name", "张老师");
        confirm(select, R.id.select_wx);
        idleUntil(select::isFinishing);
        assertEquals("已选择提现至微信", text(reflect, R.id.reflect_bank_no_select));
        assertEquals(View.VISIBLE, reflect.findViewById(R.id.reflect_wx_select).getVisibility());
        ((EditText) reflect.findViewById(R.id.reflect_input)).setText("10");
        reflect.findViewById(R.id.reflect_btn).performClick();
        // A WeChat withdrawal is still refused until a real name is entered.
        awaitToast("请输入真实姓名！");

        select = opened(reflect, R.id.reflect_bank_select, SelectBankActivity.class);
        // Alipay likewise fails authorisation until stub.alipay.userid is set.
        confirm(select, R.id.select_zfb);
        awaitToast("授权失败");
        System.setProperty("stub.alipay.userid", "2088000000000003");
        confirm(select, R.id.select_zfb);
        awaitToast("授权成功");
        assertEquals("已选择提现至支付宝", text(reflect, R.id.reflect_bank_no_select));
        // The 10 typed earlier stays in the field, so the Alipay withdrawal takes the income from
        // 60 to 50.
        reflect.findViewById(R.id.reflect_btn).performClick();
        awaitToast("提现申请已提交，请耐心等待！");
        assertTrue(post("user/mineIncome", "userId", "3").contains("\"income\":50"));
    }

    /**
     * Taps a method in the chooser and then 确定 in the dialog that tap opened.
     */
    private static void confirm(Activity select, int option) {
        select.findViewById(option).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    private String wallet(int user) throws Exception {
        return post("user/mineWallet", "userId", "" + user);
    }

    private String get(String url) throws Exception {
        // Fetches a page with a new OkHttpClient and returns its body as text.
        return new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute().body().string();
    }

    private static String field(String order, String key) {
        // Takes the value after key= up to the next & or the end of the string, and returns an
        // empty string when the key is absent. For example, field("a=1&total_amount=5.88",
        // "total_amount") gives "5.88".
        Matcher m = Pattern.compile(key + "=([^&]*)").matcher(order);
        return m.find() ? m.group(1) : "";
    }

    /** The payment provider's signature of its notice, with the merchant key of the seed (config 904). */
    private static String sign(String no, String total) throws Exception {
        StringBuilder sb = new StringBuilder();
        // MD5 of the order number, the total and the key joined by &, written as 32 uppercase hex
        // digits, two per byte by %02X.
        for (byte b : MessageDigest.getInstance("MD5").digest((no + "&" + total + "&stubmerchantkey").getBytes("UTF-8"))) sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
