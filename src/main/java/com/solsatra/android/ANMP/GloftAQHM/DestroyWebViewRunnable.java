/*
 * Runnable that keeps its activity and does the whole teardown in one pass when run.
 */
package com.solsatra.android.ANMP.GloftAQHM;

// Tears down the web view and closes the activity.
class DestroyWebViewRunnable implements Runnable {
    final GameActivity activity;

    DestroyWebViewRunnable(GameActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public void run() {
        // Any exception here is swallowed, such as one from a web view that is already null, so
        // finish still runs.
        try {
            this.activity.webView.destroy();
            this.activity.webView = null;
            this.activity.rootLayout.removeAllViews();
        } catch (Exception e) {
        }
        System.gc();
        this.activity.finish();
    }
}
