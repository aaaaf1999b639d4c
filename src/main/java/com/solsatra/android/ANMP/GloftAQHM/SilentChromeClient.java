/*
 * Chrome client attached to the activity's web view.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

// Swallows all console messages from the web page.
class SilentChromeClient extends WebChromeClient {
    final GameActivity activity;

    SilentChromeClient(GameActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks each message as handled, so the web view does not log it.
        return true;
    }
}
