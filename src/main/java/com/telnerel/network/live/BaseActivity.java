/*
 * Base for RTC room screens. Creation makes sure the application's single RtcWorker exists, and
 * the helpers reach its engine, config and event handler through the Application. Subclasses
 * implement the two UI hooks, and destruction runs deInitUIandEvent before the superclass
 * teardown. Toasts are posted to the UI thread, so they can be shown from callback threads.
 */
package com.telnerel.network.live;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.telnerel.network.app.Application;

import io.agora.rtc.RtcEngine;

/**
 * RTC 房间页的基类：启动应用的 RTC 引擎，销毁时调用 deInitUIandEvent
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The worker is created right after super.onCreate, so worker() and every helper built on
        // it are non-null from then on.
        super.onCreate(savedInstanceState);
        ((Application) getApplication()).initWorkerThread();
    }

    protected abstract void initUIandEvent();

    protected abstract void deInitUIandEvent();

    @Override
    protected void onDestroy() {
        deInitUIandEvent();
        super.onDestroy();
    }

    protected RtcEngine rtcEngine() {
        return worker().getRtcEngine();
    }

    protected final RtcWorker worker() {
        return ((Application) getApplication()).getWorkerThread();
    }

    protected final EngineConfig config() {
        return worker().getEngineConfig();
    }

    protected final MyEngineEventHandler event() {
        return worker().eventHandler();
    }

    public final void closeIME(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard attached to v's window, then drops v's focus.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        v.clearFocus();
    }

    public final void showShortToast(final String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public final void showLongToast(final String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    private void showToast(final String msg, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, duration).show();
            }
        });
    }
}
