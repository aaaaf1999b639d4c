/*
 * Opens the store for an skt: URL off the UI thread, and falls back to a toast when no store
 * intent is available.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.content.Intent;

class StoreLaunchRunnable implements Runnable {
    final String url;
    final GameWebViewClient client;

    StoreLaunchRunnable(GameWebViewClient webViewClient, String url) {
        this.client = webViewClient;
        this.url = url;
    }

    @Override
    public void run() {
        Intent intent = this.client.activity.getStoreIntent(this.client.activity, this.url.replace("skt:", ""));
        if (intent != null) {
            this.client.activity.startActivity(intent);
        } else {
            this.client.activity.showToast("T store application not installed...");
        }
        // Runs on both paths, so the browser closes whether or not the store opened.
        this.client.activity.closeBrowser();
    }
}
