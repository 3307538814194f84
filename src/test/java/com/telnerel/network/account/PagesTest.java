/*
 * Tests the feedback form with its image picker, the invite poster, the about page, and the web
 * screens. The web screens include their link routing, the exam exit prompt and the JavaScript
 * bridge. Screens are started directly or reached by clicks. started() pops the next started
 * intent so one string compare checks both its target class and its "Url" extra. WebView callbacks
 * are invoked by hand through ShadowWebView, with link() supplying requests.
 */
package com.telnerel.network.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnerel.framelibrary.image.entity.ImageEntity;
import com.telnerel.framelibrary.service.BaseService;
import com.telnerel.network.R;
import com.telnerel.network.activity.AboutActivity;
import com.telnerel.network.activity.FeedbackActivity;
import com.telnerel.network.activity.InviteFriendsActivity;
import com.telnerel.network.activity.PhoneLoginActivity;
import com.telnerel.network.activity.mine.RechargeActivity;
import com.telnerel.network.activity.webview.AndroidInterface;
import com.telnerel.network.activity.webview.WebActivity;
import com.telnerel.network.activity.webview.WebNoRefreshActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, invite friends, about, and the web screens with their JS bridge. */
public class PagesTest extends AccountBase {

    /**
     * Gives null when nothing was started. A missing Url extra shows up as "null" after the class
     * name.
     */
    private static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName() + " " + intent.getStringExtra("Url");
    }

    @Test
    public void feedbackNeedsTextAndImagesAndSendsThem() throws Exception {
        login(4);
        AboutActivity about = start(AboutActivity.class);
        about.findViewById(R.id.home_feedback).performClick();
        FeedbackActivity feedback = next(about, FeedbackActivity.class);
        // Sending with an empty title is stopped with a toast; with title and content but no
        // images, the next send asks for images.
        feedback.findViewById(R.id.feedback_btn).performClick();
        awaitToast("请输入反馈标题");
        ((EditText) feedback.findViewById(R.id.feedback_title)).setText("闪退");
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("打开直播课时闪退");
        feedback.findViewById(R.id.feedback_btn).performClick();
        awaitToast("请选择反馈图片");

        // The permissions are granted first so the add row goes straight to the picker, started
        // for a result.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView images = feedback.findViewById(R.id.feedback_recycler_view);
        // The list starts with one row, the add slot. Returning two picks gives three rows, and
        // closing row 1 leaves two.
        row(images, 0).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        ArrayList<ImageEntity> picked = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File file = jpeg(name);
            picked.add(new ImageEntity(name, file.getPath(), file.lastModified()));
        }
        // The picker result carries an ArrayList of ImageEntity under EXTRA_RESULT, built from
        // real JPEG files written by jpeg().
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT", picked));
        assertEquals(3, images.getAdapter().getItemCount());
        row(images, 1).findViewById(R.id.item_get_image_close).performClick();
        assertEquals(2, images.getAdapter().getItemCount());

        // With text and two images the send succeeds, shows a toast and finishes the screen.
        feedback.findViewById(R.id.feedback_btn).performClick();
        awaitToast("反馈成功！");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void invitePosterShowsTheConfigAndIsSharedOrSaved() throws Exception {
        login(4);
        InviteFriendsActivity invite = start(InviteFriendsActivity.class);
        final TextView title = invite.findViewById(R.id.shared_title);
        final TextView reward = invite.findViewById(R.id.invite_reward);
        // Waits until the config from the backend has filled both the title and the reward text.
        idleUntil(() -> "和我一起在Call课学习吧".equals(title.getText().toString()) && reward.getText().length() > 0);
        assertEquals("邀请你一起参与Call课丰富多彩的课程", reward.getText().toString());
        assertEquals("小明", ((TextView) invite.findViewById(R.id.teacher_name)).getText().toString());
        assertNotNull(((ImageView) invite.findViewById(R.id.qr_code)).getDrawable());

        // The WeChat share ends in a failure toast, while saving writes the poster into
        // DCIM/Screenshots under a name built from today's date in yyyyMMdd form.
        invite.findViewById(R.id.shared_wx).performClick();
        awaitToast("失败没有安装微信客户端");
        invite.findViewById(R.id.shared_xc).performClick();
        awaitToast("保存成功！");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Screenshots/shared_img_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".JPEG");
        assertTrue(saved.length() > 0);
    }

    @Test
    public void aboutShowsTheVersionAndOpensAgreementHotlineHelpAndFeedback() throws Exception {
        AboutActivity about = start(AboutActivity.class);
        assertEquals("当前版本 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        about.findViewById(R.id.rc_user_treaty).performClick();
        assertEquals(WebActivity.class.getName() + " " + server.url() + "treaty?type=4", started(about));

        // The hotline row asks for confirmation in a dialog; confirming starts ACTION_DIAL with a
        // tel: URI for the number shown.
        about.findViewById(R.id.about_mobile).performClick();
        Dialog dial = ShadowDialog.getLatestDialog();
        assertTrue(texts(dial.getWindow().getDecorView()).contains("确认拨打4001234567？"));
        click(dial.getWindow().getDecorView(), "确定");
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:4001234567"), call.getData());

        about.findViewById(R.id.page_help_center).performClick();
        // The help center opens help page 15 in WebNoRefreshActivity.
        assertEquals(WebNoRefreshActivity.class.getName() + " " + server.url() + "helpCenterDet?id=15", started(about));
        assertTrue(post("helpCenterDet?id=15").contains("帮助中心"));
        about.findViewById(R.id.home_feedback).performClick();
        assertTrue(started(about).startsWith(FeedbackActivity.class.getName()));
    }

    /**
     * Builds a main-frame GET request with a user gesture, so shouldOverrideUrlLoading can be
     * called directly with any URL.
     */
    private static WebResourceRequest link(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    /**
     * The URL goes in the "Url" extra, the same key the started intents carry.
     */
    private WebActivity open(Class<? extends WebActivity> type, String url) {
        return start(type, "Url", url);
    }

    @Test
    public void webScreenLoadsThePageTitlesItAndFollowsAppLinksOnly() throws Exception {
        String page = server.url() + "treaty?type=4";
        WebActivity web = open(WebActivity.class, page);
        WebView view = first(web.getWindow().getDecorView(), WebView.class);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(page, shadow.getLastLoadedUrl());
        // The 11-character title comes back as its first six characters plus "...".
        shadow.getWebChromeClient().onReceivedTitle(view, "Call课用户服务协议");
        assertEquals("Call课用...", ((TextView) web.findViewById(R.id.textTitle)).getText().toString());
        // requestDataRefresh reloads the WebView exactly once.
        web.requestDataRefresh();
        assertEquals(1, shadow.getReloadInvocations());

        // A link to another host is consumed (true) and starts nothing.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, link("https://elsewhere.example/a")));
        assertNull(started(web));
        // Links under BaseService.BaseH5Url open in WebNoRefreshActivity. An exam link
        // additionally gets &isImplant=true appended.
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, link(BaseService.BaseH5Url + "/treaty?type=6"));
        assertEquals(WebNoRefreshActivity.class.getName() + " " + BaseService.BaseH5Url + "/treaty?type=6", started(web));
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, link(BaseService.BaseH5Url + "/wx/exam/exam?id=3"));
        assertEquals(WebNoRefreshActivity.class.getName() + " " + BaseService.BaseH5Url + "/wx/exam/exam?id=3&isImplant=true", started(web));
    }

    @Test
    public void leavingAnExamAsksFirst() throws Exception {
        WebActivity exam = open(WebNoRefreshActivity.class, BaseService.BaseH5Url + "/wx/exam/exam?id=3&isImplant=true");
        // Back on an exam page shows a confirm dialog. Cancelling keeps the screen, and confirming
        // finishes it.
        exam.findViewById(R.id.leftClickLayout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("退出后本次考试作废，确认要退出考试吗？"));
        click(confirm.getWindow().getDecorView(), "取消");
        assertTrue(!exam.isFinishing());
        exam.findViewById(R.id.leftClickLayout).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(exam.isFinishing());
    }

    @Test
    public void jsBridgeRunsTheAppsActions() throws Exception {
        WebActivity web = open(WebActivity.class, server.url() + "becomeTeacher");
        WebView view = first(web.getWindow().getDecorView(), WebView.class);
        // The bridge object is registered on the WebView under the name "mobile".
        AndroidInterface js = (AndroidInterface) shadowOf(view).getJavascriptInterface("mobile");
        // quanDet opens the log-in screen while logged out. Once logged in, it runs jumpDet() in
        // the page instead.
        js.jsNative("quanDet", "");
        assertTrue(started(web).startsWith(PhoneLoginActivity.class.getName()));
        login(4);
        js.jsNative("quanDet", "");
        assertEquals("javascript:jumpDet()", shadowOf(view).getLastEvaluatedJavascript());
        js.jsNative("goRecharge", "");
        assertTrue(started(web).startsWith(RechargeActivity.class.getName()));
        // shareUrl takes a JSON object with the address and title. Here it ends in the WeChat
        // failure toast.
        js.jsNative("shareUrl", "{\"urlAddr\":\"" + server.url() + "shareStudentApp\",\"urlTitle\":\"Call课\"}");
        awaitToast("失 败没有安装微信客户端");

        // goBack with newUrl finishes this screen and opens the page that
        // BaseService.getWebViewUrl builds from that path in WebNoRefreshActivity.
        js.jsNative("goBack", "{\"newUrl\":\"helpCenterDet?id=15\"}");
        idleUntil(web::isFinishing);
        assertEquals(WebNoRefreshActivity.class.getName() + " " + BaseService.getWebViewUrl("helpCenterDet?id=15"), started(web));
    }
}
