/*
 * Web view client for the activity's browser. An error during a load closes the browser when that
 * page finishes, and a clean load makes the view visible. Intercepted URLs are routed by prefix to
 * activity actions, and most of these actions are followed by closeBrowser.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class GameWebViewClient extends WebViewClient {
    /**
     * onReceivedError sets this flag and onPageFinished reads and clears it, so an error affects
     * only the load that raised it.
     */
    boolean hasError = false;
    final GameActivity activity;

    GameWebViewClient(GameActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        this.hasError = true;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (this.hasError) {
            this.activity.closeBrowser();
        } else {
            try {
                // 0 is View.VISIBLE.
                webView.setVisibility(0);
            } catch (Exception e) {
            }
        }
        this.hasError = false;
    }

    // Custom schemes are routed to the activity; any other URL loads in place.
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (url.startsWith("exit:")) {
            this.activity.closeBrowser();
        } else if (url.startsWith("play:")) {
            // Drops the query, then the scheme, so play:abc?x=1 becomes play:abc and then abc.
            // replace removes every occurrence, not only the prefix.
            this.activity.launchGame(url.split("[?]")[0].replace("play:", ""));
            this.activity.closeBrowser();
        } else if (url.startsWith("goto:")) {
            AdsBannerController.handleGoto(url.replace("goto:", ""));
            this.activity.closeBrowser();
        } else if (url.startsWith("link:")) {
            this.activity.openBrowser(url.replace("link:", ""));
            this.activity.closeBrowser();
        } else if (url.startsWith("market://")) {
            this.activity.openMarket(url);
            this.activity.closeBrowser();
        } else if (url.startsWith("amzn://")) {
            this.activity.openBrowser(url);
            this.activity.closeBrowser();
        } else if (url.startsWith("vnd.youtube:")) {
            this.activity.openYoutube(url);
            this.activity.closeBrowser();
        } else if (url.startsWith("skt:")) {
            // Runs off the UI thread, and StoreLaunchRunnable closes the browser itself when it
            // finishes.
            new Thread(new StoreLaunchRunnable(this, url)).start();
        } else if (url.startsWith("http://ads.example/redir/") && url.contains("from=") && !url.contains("t=bundle") && !url.contains("op=SKTS")) {
            this.activity.openBrowser(url);
            this.activity.closeBrowser();
        } else {
            webView.loadUrl(url);
        }
        // Returning true claims every URL, so the web view never navigates on its own and in-place
        // loads happen only through loadUrl.
        return true;
    }
}
