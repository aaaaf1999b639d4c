/*
 * Posted by AdLoaderTask to load the ad page URL into the controller's web view on the UI thread.
 */
package com.solsatra.android.ANMP.GloftAQHM;

class LoadUrlTask implements Runnable {
	final AdLoaderTask owner;
	final String url;

	LoadUrlTask(AdLoaderTask owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		this.owner.host.webView.loadUrl(this.url);
	}
}
