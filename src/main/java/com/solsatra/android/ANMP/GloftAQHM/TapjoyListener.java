/*
 * Tapjoy callbacks for the banner attempt: the failure callback clears ready, and the success
 * callback sets ready and stores the delivered view. Both interrupt the loader worker to end its
 * ten-second wait.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.view.View;

class TapjoyListener implements com.tapjoy.x {
	final AdsBannerController host;
	
	TapjoyListener(AdsBannerController controller) {
		host = controller;
	}
	
	@Override
	public void P(String error) {
		host.ready = false;
		
		String failMessage = "***************************TAPJOY FAIL, error: " + error;
			
		try{		
			host.worker.interrupt();
		} catch (Exception e) {}
	}
	 
	@Override
	public void a(View view) {
		host.ready = true;
		// Stored before the interrupt so that the woken worker finds the view when it checks
		// adView.
		host.adView = view;
			
		try{
			
			host.worker.interrupt();
		
		} catch (Exception e) {}
	}
 	
}
