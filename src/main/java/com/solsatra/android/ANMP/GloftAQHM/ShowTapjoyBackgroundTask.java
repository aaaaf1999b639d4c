/*
 * Runs on the UI thread after a Tapjoy ad loads. Unless a stop was requested in the meantime, it
 * copies the ad view's background onto the click area and makes the area visible.
 */
package com.solsatra.android.ANMP.GloftAQHM;

class ShowTapjoyBackgroundTask implements Runnable {
	final AdLoaderTask owner;

	ShowTapjoyBackgroundTask(AdLoaderTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			if (!this.owner.host.stopRequested) {
				this.owner.host.adClickArea.setBackgroundDrawable(this.owner.host.adView.getBackground());
				// 0 is View.VISIBLE.
				this.owner.host.adClickArea.setVisibility(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
