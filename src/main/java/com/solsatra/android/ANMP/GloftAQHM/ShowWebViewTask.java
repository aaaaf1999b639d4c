/*
 * Posted by AdLoaderTask once the page has loaded without error, to make the banner web view
 * visible on the UI thread.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.view.View;

class ShowWebViewTask implements Runnable {
	final AdLoaderTask owner;

	ShowWebViewTask(AdLoaderTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.host.webView.setVisibility(View.VISIBLE);
	}
}
