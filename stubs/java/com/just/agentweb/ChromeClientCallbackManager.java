// Stand-in for AgentWeb ChromeClientCallbackManager: holds the page-title callback type.
package com.just.agentweb;

import android.webkit.WebView;

public class ChromeClientCallbackManager {
    public interface ReceivedTitleCallback {
        void onReceivedTitle(WebView view, String title);
    }
}
