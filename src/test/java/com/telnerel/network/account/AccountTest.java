/*
 * Covers the account flow: the agreement on first start, restoring a saved user, the main tabs,
 * log-in by SMS code and by a stubbed WeChat login, binding a phone, and logging out. Session
 * state lives in the static App.USER_INFO and App.userId and in SPUtils preferences. Several tests
 * clear the statics by hand to act like a fresh process, then check what a start rebuilds from the
 * preferences. Each result is checked against the backend rows read through user() or post().
 */
package com.telnerel.network.account;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telnerel.framelibrary.util.SPUtils;
import com.telnerel.network.R;
import com.telnerel.network.activity.BindPhoneActivity;
import com.telnerel.network.activity.MainActivity;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.SettingActivity;
import com.telnerel.network.activity.SplashActivity;
import com.telnerel.network.activity.WxBindPhoneActivity;
import com.telnerel.network.activity.series.SeriesDetActivity;
import com.telnerel.network.activity.webview.WebActivity;
import com.telnerel.network.app.App;
import com.telnerel.network.jpush.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, main shell, log-in by phone and WeChat, binding a phone, log-out. */
public class AccountTest extends AccountBase {

    /**
     * The WeChat login is stubbed through these system properties. Clearing them after each test
     * keeps a set union id from leaking into a later test, where the first WeChat click must fail.
     */
    @After
    public void clearWeChat() {
        System.clearProperty("stub.wechat.unionid");
        System.clearProperty("stub.wechat.name");
    }

    @Test
    public void agreementLinksOpenTreatiesAndDisagreeClosesWithoutStoring() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        Dialog agreement = ShadowDialog.getLatestDialog();
        // Each treaty link opens WebActivity with its page URL, built from server.url(), in the
        // "Url" extra. post confirms the backend serves that page.
        agreement.findViewById(R.id.dialog_treatys_4).performClick();
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.url() + "treaty?type=4", web.getStringExtra("Url"));
        assertTrue(post("treaty?type=4").contains("用户协议"));
        agreement.findViewById(R.id.dialog_treatys_6).performClick();
        assertEquals(server.url() + "treaty?type=6", shadowOf(splash).getNextStartedActivity().getStringExtra("Url"));
        assertTrue(post("treaty?type=6").contains("隐私政策"));

        // Disagreeing finishes the splash and stores nothing, so the welcome value still reads
        // back as its default 0.
        agreement.findViewById(R.id.dialog_treatys_disagree).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(0, SPUtils.get(app(), "TelneRel_Welcome", 0));
    }

    @Test
    public void savedUserIsRestoredAndDeepLinkOpensTheSeriesOverMain() throws Exception {
        // login(4) saves user 4; nulling the statics leaves only the stored preferences, and the
        // welcome value 2 lets the splash run without the agreement dialog.
        login(4);
        App.USER_INFO = null;
        App.userId = 0;
        SPUtils.put(app(), "TelneRel_Welcome", 2);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("callke://app?path=series&id=2"));
        // The asserts right after setup() show the user is restored during creation, before any
        // idling.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        assertEquals(4, App.userId);
        assertEquals("13800000004", App.USER_INFO.getData().getMobile());
        assertEquals(4, SPUtils.get(app(), App.jPushSPName, 0));

        idleFor(3000);
        // After the delay the series detail for id 2 is started first, then MainActivity is queued
        // behind it, so back from the detail lands on main.
        Intent det = shadowOf(splash).getNextStartedActivity();
        assertEquals(SeriesDetActivity.class.getName(), det.getComponent().getClassName());
        assertEquals(2, det.getIntExtra("id", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedUserWithoutMobileIsLoggedOutAtStart() throws Exception {
        login(4);
        // Stores the user JSON with the mobile number blanked; such a saved user must be treated
        // as logged out at start.
        SPUtils.put(app(), "TelneRel_Studemt_Info", post("student/getStudentById?id=4").replace("13800000004", ""));
        App.USER_INFO = null;
        App.userId = 0;
        SPUtils.put(app(), "TelneRel_Welcome", 2);
        SplashActivity splash = start(SplashActivity.class);
        assertNull(App.USER_INFO);
        assertEquals(0, App.userId);
        // The stored user info and the push id are both reset, not only the statics.
        assertEquals("", SPUtils.get(app(), "TelneRel_Studemt_Info", ""));
        assertEquals(0, SPUtils.get(app(), App.jPushSPName, 0));
        idleFor(3000);
        next(splash, MainActivity.class);
    }

    @Test
    public void meTabNeedsLoginAndTheTabSurvivesRecreation() throws Exception {
        // Keeping the controller lets recreate() rebuild this same activity later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // While logged out, the fourth tab opens PhoneLoginActivity, and the selection stays on
        // the home tab.
        main.findViewById(R.id.fourth_rb).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((RadioButton) main.findViewById(R.id.home_rb)).isChecked());

        login(4);
        main.findViewById(R.id.fourth_rb).performClick();
        final TextView shown = main.findViewById(R.id.user_cen_nick_name);
        idleUntil(() -> "小明".equals(shown.getText().toString()));
        // After recreation the user center is still the visible fragment, found by its tag, and
        // the home fragment is hidden.
        main = controller.recreate().get();
        final TextView nick = main.findViewById(R.id.user_cen_nick_name);
        idleUntil(() -> "小明".equals(nick.getText().toString()));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("UserCenterFragment").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("HomeFragment").isVisible());
    }

    @Test
    public void pushMessageShowsAToastAndBackGoesToTheLauncher() throws Exception {
        MainActivity main = start(MainActivity.class);
        // The message and its extras arrive through the app's own LocalBroadcastManager. The toast
        // joins them as "message : …\nextras : …\n".
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
                .putExtra(MainActivity.KEY_MESSAGE, "上课啦").putExtra(MainActivity.KEY_EXTRAS, "{\"id\":1}"));
        awaitToast("message : 上课啦\nextras : {\"id\":1}\n");

        // Back is consumed (returns true) and starts a HOME intent instead of finishing, so main
        // stays alive.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void phoneLoginChecksThePhoneAndTheSmsCode() throws Exception {
        PhoneLoginActivity login = start(PhoneLoginActivity.class);
        EditText phone = login.findViewById(R.id.phone_login_phone);
        EditText code = login.findViewById(R.id.phone_login_pwd);
        final TextView send = login.findViewById(R.id.phone_login_send);
        // The phone checks run before any request: an empty field, then a 7-digit number, are each
        // answered with a toast. The log-in button rejects the bad number too.
        send.performClick();
        awaitToast("请先输入手机号！");
        phone.setText("1234567");
        send.performClick();
        awaitToast("请先输入正确有效的手机号！");
        login.findViewById(R.id.phone_login_do).performClick();
        awaitToast("请输入正确有效的手机号！");

        phone.setText("13900000009");
        send.performClick();
        // A valid number starts the countdown. The button text switches to the timed form and the
        // button is disabled until it ends.
        idleUntil(() -> send.getText().toString().endsWith("秒后重新获取"));
        assertFalse(send.isEnabled());
        login.findViewById(R.id.phone_login_do).performClick();
        awaitToast("请输入验证码！");
        // The backend rejects a wrong code, and App.userId stays 0.
        code.setText("wrong");
        login.findViewById(R.id.phone_login_do).performClick();
        awaitToast("验证码错误或已失效");
        assertEquals(0, App.userId);

        // The real code is read from BackendServer. A successful log-in finishes the screen and
        // stores the user, the push id (equal to userId) and the login phone.
        code.setText(BackendServer.lastSmsCode("13900000009"));
        login.findViewById(R.id.phone_login_do).performClick();
        idleUntil(login::isFinishing);
        assertEquals("13900000009", App.USER_INFO.getData().getMobile());
        assertEquals(App.userId, SPUtils.get(app(), App.jPushSPName, 0));
        assertEquals("13900000009", SPUtils.get(app(), "TelneRel_Login_Phone", ""));
        assertEquals("13900000009", user(App.userId).getMobile());
    }

    @Test
    public void weChatLogInBindsAPhoneToANewAccountThenLogsStraightIn() throws Exception {
        PhoneLoginActivity login = start(PhoneLoginActivity.class);
        login.findViewById(R.id.phone_login_wx).performClick();
        // Without the stub properties the WeChat login fails with an error toast. String.valueOf
        // keeps the poll from failing while no toast text exists yet.
        idleUntil(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("错误"));

        System.setProperty("stub.wechat.unionid", "union-77");
        System.setProperty("stub.wechat.name", "小红");
        // With a union id that has no account yet, the app opens WxBindPhoneActivity with its tips
        // shown instead of logging in.
        login.findViewById(R.id.phone_login_wx).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        WxBindPhoneActivity bind = next(login, WxBindPhoneActivity.class);
        assertEquals(android.view.View.VISIBLE, bind.findViewById(R.id.bind_tips).getVisibility());
        ((EditText) bind.findViewById(R.id.bind_phone_phone)).setText("13900000077");
        bind.findViewById(R.id.bind_phone_send).performClick();
        idleUntil(() -> BackendServer.lastSmsCode("13900000077") != null);
        ((EditText) bind.findViewById(R.id.bind_phone_code)).setText(BackendServer.lastSmsCode("13900000077"));
        bind.findViewById(R.id.bind_phone_do).performClick();
        // Binding the phone creates the account; a non-zero App.userId marks the log-in as done.
        idleUntil(() -> App.userId != 0);
        int id = App.userId;
        assertEquals("小红", user(id).getWeixinName());
        // The union id is kept under TelneRel_Login_OpenId, and the bind screen starts
        // MainActivity.
        assertEquals("union-77", SPUtils.get(app(), "TelneRel_Login_OpenId", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());

        // The session is cleared, but the stub still returns the same union id. A second WeChat
        // log-in now finds the account and finishes without starting the bind screen.
        App.userId = 0;
        App.USER_INFO = null;
        PhoneLoginActivity again = start(PhoneLoginActivity.class);
        again.findViewById(R.id.phone_login_wx).performClick();
        idleUntil(again::isFinishing);
        assertEquals(id, App.userId);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void bindPhoneGivesTheLoggedInUserANewNumber() throws Exception {
        login(4);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent(app(), BindPhoneActivity.class).putExtra("type", 0)).setup().get();
        EditText phone = bind.findViewById(R.id.bind_phone_phone);
        // An empty phone is rejected before any SMS is sent.
        bind.findViewById(R.id.bind_phone_do).performClick();
        awaitToast("请输入手机号！");
        // 13800000001 already belongs to another account, so even with a valid code the bind is
        // refused.
        phone.setText("13800000001");
        bind.findViewById(R.id.bind_phone_send).performClick();
        idleUntil(() -> BackendServer.lastSmsCode("13800000001") != null);
        ((EditText) bind.findViewById(R.id.bind_phone_code)).setText(BackendServer.lastSmsCode("13800000001"));
        bind.findViewById(R.id.bind_phone_do).performClick();
        awaitToast("该手机号已被绑定");

        phone.setText("13900000044");
        bind.findViewById(R.id.bind_phone_send).performClick();
        idleUntil(() -> BackendServer.lastSmsCode("13900000044") != null);
        ((EditText) bind.findViewById(R.id.bind_phone_code)).setText(BackendServer.lastSmsCode("13900000044"));
        bind.findViewById(R.id.bind_phone_do).performClick();
        // Binding a free number finishes the screen and updates user 4's backend row.
        idleUntil(bind::isFinishing);
        assertEquals("13900000044", user(4).getMobile());
    }

    @Test
    public void logOutFromSettingsClearsTheSessionForTheNextStart() throws Exception {
        login(4);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.fourth_rb).performClick();
        // Lets the user center load before settings are opened on top of it.
        settle();
        SettingActivity settings = start(SettingActivity.class);
        // Logging out finishes settings, returns main to the home tab, and clears both the statics
        // and the stored user and push id.
        settings.findViewById(R.id.login_out_bt).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(((RadioButton) main.findViewById(R.id.home_rb)).isChecked());
        assertNull(App.USER_INFO);
        assertEquals(0, App.userId);
        assertEquals("", SPUtils.get(app(), "TelneRel_Studemt_Info", ""));
        assertEquals(0, SPUtils.get(app(), App.jPushSPName, 0));

        SPUtils.put(app(), "TelneRel_Welcome", 2);
        // A following splash start finds no saved user to restore.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(App.USER_INFO);

        login(4);
        // Opening the log-in screen through show also clears an existing session first.
        PhoneLoginActivity.show(main);
        assertNull(App.USER_INFO);
        assertEquals("", SPUtils.get(app(), "TelneRel_Studemt_Info", ""));
        assertEquals(0, SPUtils.get(app(), App.jPushSPName, 0));
    }
}
