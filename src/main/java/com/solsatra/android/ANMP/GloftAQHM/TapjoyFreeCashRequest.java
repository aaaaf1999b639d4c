/*
 * Sends the same free-cash request as FreeCashRequest on a background thread and keeps the filled
 * URL in lastError. It does not set enabled from the reply; instead it then makes one call into
 * the Tapjoy library.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.os.Build;

import com.solsatra.android.common.AppContext;

class TapjoyFreeCashRequest implements Runnable {
	final AdsBannerController host;
	
	TapjoyFreeCashRequest(AdsBannerController controller) {
		host = controller;
	}
	
	@Override
	public void run()  
    {
		
		String UDID = AppContext.getDeviceId();
		String deviceName = Build.MANUFACTURER+'_'+Build.MODEL;
		String Firmware = Build.VERSION.RELEASE;
		
		host.lastError = host.freeCashUrl.replace("LANGUAGE", host.languages[host.languageIndex]);
		host.lastError = host.lastError.replace("GAME_CODE", host.variant);
		host.lastError = host.lastError.replace("UDID", UDID);
		host.lastError = host.lastError.replace("DEVICE_NAME", deviceName);
		host.lastError = host.lastError.replace("FIRMWARE", Firmware);
		host.lastError = host.lastError.replace("GAMEVERSION", host.sdkVersion);
		host.lastError = host.lastError.replaceAll(" ", "");
		
		String requestMessage = "********************|| free cash request: ||******************** " + host.lastError;
		String responseMessage = "********************|| free cash response: ||******************** " + host.fetchEncrypted(host.lastError);
		
		// Runs only after the request returns, since fetchEncrypted is called synchronously just
		// above.
		com.tapjoy.k.sr().sn();
    	
    }

}
