/*
 * Exercises the base screen behaviour that activities inherit: view lookup and click wiring,
 * routing of permission results to the handling method, and the HTTP client that parses JSON into
 * models. Each test starts real activities through the AppTest helpers and drives them by clicks
 * or direct callback calls. The HTTP tests call the backend held in server. They then poll with
 * idleUntil until a callback has stored its result in an AtomicReference, and check which thread
 * the callback ran on.
 */
package com.telnerel.network;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.telnerel.framelibrary.http.HttpCallBack;
import com.telnerel.framelibrary.image.ImageSelectActivity;
import com.telnerel.network.activity.AboutActivity;
import com.telnerel.network.activity.FeedbackActivity;
import com.telnerel.network.model.CategoryModel;
import com.telnerel.network.model.CommonRet;
import com.telnerel.network.service.CommonService;
import com.telnerel.network.service.HomeService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that baselibrary and framelibrary give every screen. */
public class LibraryTest extends AppTest {

    @Test
    public void injectsViewsAndClickHandlersAndBackFinishes() {
        AboutActivity about = start(AboutActivity.class);
        // The version label is filled in during setup. Only its fixed prefix is checked, so the
        // assertion does not depend on the version number.
        TextView version = about.findViewById(R.id.about_version);
        assertTrue(version.getText().toString().startsWith("当前版本"));
        // The feedback row's click handler starts FeedbackActivity, which next expects as the
        // following started screen.
        about.findViewById(R.id.home_feedback).performClick();
        next(about, FeedbackActivity.class);
        // leftClickLayout is the back area. Its handler finishes this screen instead of starting
        // another.
        about.findViewById(R.id.leftClickLayout).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void permissionResultGoesToTheAnnotatedMethod() {
        FeedbackActivity feedback = start(FeedbackActivity.class);
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        feedback.canSelectImage();
        // canSelectImage asks for both permissions under request code 314. The results below reuse
        // that code so they reach the same handler.
        assertEquals(314, shadowOf(feedback).getLastRequestedPermission().requestCode);
        // Drains any intent already queued, so the assertNull below only sees screens started
        // because of the denied result.
        shadowOf(feedback).getNextStartedActivity();
        feedback.onRequestPermissionsResult(314, permissions, denied);
        assertEquals(feedback.getString(R.string.permissionFailGetImage), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        // Grants the permissions in the shadow app before reporting success; both 0 values equal
        // PackageManager.PERMISSION_GRANTED.
        shadowOf(app()).grantPermissions(permissions);
        feedback.onRequestPermissionsResult(314, permissions, new int[]{0, 0});
        next(feedback, ImageSelectActivity.class);
    }

    @Test
    public void httpGetAndPostAreParsedIntoTheModelOnTheMainThread() throws Exception {
        // The callback stores into these final holders, and the test and its lambdas read them
        // while waiting.
        final AtomicReference<CategoryModel> category = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        HomeService.me.getCategory(app()).execute(new HttpCallBack<CategoryModel>() {
            @Override
            public void onSuccess(CategoryModel model) {
                thread.set(Thread.currentThread());
                category.set(model);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        // Waits until onSuccess has stored a model. The thread check after it shows the result was
        // delivered on the main looper, not on a worker thread.
        idleUntil(() -> category.get() != null);
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
        assertEquals("语文", category.get().getData().getSubjects().get(0).getName());

        final AtomicReference<CommonRet> sent = new AtomicReference<>();
        CommonService.me.sendMsg(app(), "13912345678", 1).execute(new HttpCallBack<CommonRet>() {
            @Override
            public void onSuccess(CommonRet ret) {
                sent.set(ret);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        idleUntil(() -> sent.get() != null);
        assertEquals(200, (int) sent.get().getCode());
        // lastSmsCode is not null only if the send request reached the backend for that number.
        assertNotNull(BackendServer.lastSmsCode("13912345678"));
    }

    @Test
    public void anUnreachableServerReportsTheErrorOnTheMainThread() throws Exception {
        // With the server stopped the request cannot connect, so only onError runs, and the wait
        // is on the thread it stores.
        server.stop();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        HomeService.me.getCategory(app()).execute(new HttpCallBack<CategoryModel>() {
            @Override
            public void onSuccess(CategoryModel model) {
            }

            @Override
            public void onError(Exception e) {
                thread.set(Thread.currentThread());
            }
        });
        idleUntil(() -> thread.get() != null);
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
    }
}
