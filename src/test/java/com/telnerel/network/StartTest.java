/*
 * Walks the launch path from SplashActivity and prints the text of each screen it reaches. A first
 * start shows an agreement dialog; agreeing leads to the welcome pages and then to MainActivity,
 * whose recommended list fills from the backend. A later start skips straight to MainActivity
 * after a delay.
 */
package com.telnerel.network;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.telnerel.network.activity.MainActivity;
import com.telnerel.network.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start from its launcher; prints each screen it reaches (the README's start command). */
public class StartTest extends AppTest {

    @Test
    public void firstStartAgreesAndReachesMainWithHomeData() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        Dialog agreement = ShadowDialog.getLatestDialog();
        System.out.println("== SplashActivity, agreement dialog\n" + texts(agreement.getWindow().getDecorView()));
        agreement.findViewById(R.id.dialog_treatys_agree).performClick();
        // Runs the work posted by the agree handler, so the welcome pages exist before their text
        // is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== SplashActivity, welcome pages\n" + texts(splash));
        splash.findViewById(R.id.welcome_btn).performClick();

        final MainActivity main = next(splash, MainActivity.class);
        final RecyclerView recommended = main.findViewById(R.id.live_recycler_view);
        idleUntil(() -> recommended.getAdapter() != null && recommended.getAdapter().getItemCount() > 0);
        // Idles one more second so updates posted after the list fills are part of the printed
        // screen.
        idleFor(1000);
        String screen = texts(main);
        System.out.println("== MainActivity\n" + screen);
        // radioGroup is static on MainActivity and holds the five bottom tabs.
        assertEquals(5, MainActivity.radioGroup.getChildCount());
        assertTrue(screen, recommended.getAdapter().getItemCount() > 0);
    }

    @Test
    public void laterStartOpensMainAfterTheDelay() throws Exception {
        SplashActivity first = start(SplashActivity.class);
        // Agreeing in a first start is what turns the second start into a later start. The first
        // splash is then finished so only one remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_treatys_agree).performClick();
        first.finish();

        SplashActivity splash = start(SplashActivity.class);
        // 3000 ms covers the splash delay before MainActivity is started.
        idleFor(3000);
        next(splash, MainActivity.class);
    }
}
