/*
 * Blanks and hides the controller's web view, then, if an ad view exists, hides the click area and
 * clears that reference.
 */
package com.solsatra.android.ANMP.GloftAQHM;

class WebViewResetTask implements Runnable {
    final AdsBannerController owner;

    WebViewResetTask(AdsBannerController controller) {
        this.owner = controller;
    }

    @Override
    public void run() {
        this.owner.webView.loadData("", "text/html", null);
        // 8 is View.GONE.
        this.owner.webView.setVisibility(8);
        if (this.owner.adView != null) {
            // Any exception is ignored so adView is still set to null.
            try {
                this.owner.adClickArea.setVisibility(8);
            } catch (Exception e) {
            }
            this.owner.adView = null;
        }
    }
}
