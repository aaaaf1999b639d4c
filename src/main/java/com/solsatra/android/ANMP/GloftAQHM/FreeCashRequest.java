/*
 * Asks the server on a background thread whether free cash is available. It fills the free-cash
 * URL template with device details, keeps the filled URL in lastError, and turns the reply into
 * the controller's enabled flag, which FreeCashWaiter polls.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.os.Build;

import com.solsatra.android.common.AppContext;

class FreeCashRequest implements Runnable {
	final AdsBannerController host;
	
	FreeCashRequest(AdsBannerController controller) {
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
		String response = host.fetchEncrypted(host.lastError);		
		String responseMessage = "********************|| free cash response: ||******************** " + response;
		
		// A null, empty or "0" reply means none; any other reply, such as "5", turns the flag on.
		if(response != null && !response.equals("") && !response.equals("0"))
		{
			host.enabled = true;
		}
		else
		{
			host.enabled = false;
		}
    }

}
