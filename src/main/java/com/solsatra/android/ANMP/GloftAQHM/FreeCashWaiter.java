/*
 * Waits on a background thread for the controller's free-cash flag, then posts FreeCashToast to
 * the UI thread.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.widget.Button;

class FreeCashWaiter implements Runnable {
	final InputDispatcher host;
	final Button button;
	
	FreeCashWaiter(InputDispatcher dispatcher, Button freeCashButton) {
		host = dispatcher;
		button = freeCashButton;
	}
	
	@Override
	public void run()
    {
		long currentTime = System.currentTimeMillis();		
		
		// wait up to 10 seconds for the free cash answer
		while(!host.controller.enabled && System.currentTimeMillis() - currentTime <= 10 * 1000);
		
		// Posted whether the flag turned on or ten seconds passed; the toast reads the flag again
		// to pick its message.
		host.runOnUiThread(new FreeCashToast(this));
    }
}
