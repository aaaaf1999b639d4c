/*
 * Runs on a worker thread to choose and show one banner ad. It fills the controller's ad-server
 * and ad-page URL templates with device details, fetches a pipe-separated list of ad types, and
 * tries each type in reply order until one succeeds. Each attempt clears the shared ready flag,
 * starts loading on the UI thread, then sleeps for up to ten seconds. A page-load or Tapjoy
 * callback sets ready and interrupts the worker to end that wait early. The result goes into the
 * controller's status field.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.os.Build;
import android.view.ViewGroup;

import com.solsatra.android.ANMP.GloftAQHM.crypto.StringCipher;
import com.solsatra.android.common.AppContext;

import java.util.Locale;

class AdLoaderTask implements Runnable {
	
	final AdsBannerController host;
	private ViewGroup container;
	
	AdLoaderTask(AdsBannerController controller, ViewGroup container) {
		host = controller;
		this.container = container;
	}

	/**
	 * Returns true only when the page callback reported success within the wait and no stop was
	 * requested; status ends as "SOLSATRA" or "none", including when anything here throws.
	 */
	private boolean loadSolsatraAd() 
	{	
		boolean success = false;
		
		try 
		{	
			// Cleared first so that a true left over from an earlier attempt cannot count as this
			// page having loaded.
			host.ready = false;
			
			host.status = "SOLSATRA_LOADING";
			
			String urlMessage = "+++++++++++++++++ ACMEGAMES_AD_URL = " + host.lastAdUrl;
			
			// The part after the first '?' is encrypted and sent as the data parameter, e.g.
			// "h/p?a=1" becomes "h/p?data=" + encrypt("a=1") + "&enc=1"; a URL with no '?' makes
			// splits[1] throw, which the catch reports as failure.
			String[] splits = host.lastAdUrl.split("[?]");
			
			host.lastAdUrl = splits[0] + "?data=" + StringCipher.encrypt(splits[1]) + "&enc=1";
			
			String encryptedUrlMessage = "+++++++++++++++++ ACMEGAMES_AD_URL encrypted: " + host.lastAdUrl;
						
			final String url = host.lastAdUrl;
			// loadUrl has to run on the UI thread, so it is posted to the web view rather than
			// called from this worker.
			host.webView.post(new LoadUrlTask(this, url));
			
			try 
			{
				// An interrupt from the callback is the normal early wake-up, so it is swallowed
				// and the flags below decide the outcome.
				Thread.sleep(10 * 1000); // 10 seconds timeout, cut short by the page load callback
			} 
			catch (InterruptedException e) 
			{
			}
			
			if(host.ready && !host.stopRequested)
			{
				// Display the ad web view
				host.webView.post(new ShowWebViewTask(this));
				
				host.status = "SOLSATRA";
				success = true;
			}
			else
			{
				host.status = "none";
				success = false;
			}
		}
		catch(Exception e)
		{
			
			host.status = "none";
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Succeeds only when the listener set ready within the wait, no stop was requested and the
	 * listener supplied an ad view.
	 */
	private boolean loadTapjoyAd()
	{
		boolean success = false;
		
		host.ready = false;
		
		com.tapjoy.k.sr().aa(true);		
		com.tapjoy.k.sr().a(host.pointsCallback);
		
		//wait up to 10 seconds, cut short by the Tapjoy listener
		try {
			Thread.sleep(10 * 1000);
		} catch (InterruptedException e) {}	
						
		if(host.ready && !host.stopRequested)
		{	
			if (host.adView != null) 
			{	
				host.adClickArea.post(new ShowTapjoyBackgroundTask(this));
				
				host.status = "TAPJOY";
				
				success = true;
				
			}		
		}	
		
		return success;
		
	}

	/**
	 * Unknown type strings return false so run moves on to the next entry; type must not be null.
	 */
	public boolean selectAdType(String type) {
		boolean success = false;

		if (type.equals("SOLSATRA")) {
			success = loadSolsatraAd();
		} else { if (type.equals("TAPJOY")) {
			success = loadTapjoyAd();
			}
		}

		if (success == true) {
			String selectedMessage = "********************|| ad type selected: ||******************** "
							+ type;
		}

		return success;
	}
    
		
    @Override
    public void run()  
    {
        // Reset at the start so a stop requested during an earlier run does not cancel this one.
        host.stopRequested = false;
        
		String UDID = AppContext.getDeviceId();
		String deviceName = Build.MANUFACTURER+'_'+Build.MODEL;
		String Firmware = Build.VERSION.RELEASE;
		
		Locale l = Locale.getDefault();
		
		String COUNTRY = l.getCountry();
		
		// The request URL is kept in lastResponse; placeholders are plain substring replacements,
		// and spaces are stripped last, so a device name "Acme_Model X" is sent as "Acme_ModelX".
		host.lastResponse = host.adsServerUrl.replace("LANGUAGE", host.languages[host.languageIndex]);
		host.lastResponse = host.lastResponse.replace("GAME_CODE", host.variant);
		host.lastResponse = host.lastResponse.replace("UDID", UDID);
		host.lastResponse = host.lastResponse.replace("DEVICE_NAME", deviceName);
		host.lastResponse = host.lastResponse.replace("FIRMWARE", Firmware);
		host.lastResponse = host.lastResponse.replace("GAMEVERSION", host.sdkVersion);
		host.lastResponse = host.lastResponse.replaceAll(" ", "");		
		
		// The ad page URL is built now but is used only if a "SOLSATRA" entry is tried.
		host.lastAdUrl = host.adViewUrl.replace("LANGUAGE", host.languages[host.languageIndex]);
		host.lastAdUrl = host.lastAdUrl.replace("GAME_CODE", host.variant);
		host.lastAdUrl = host.lastAdUrl.replace("UDID", UDID);
		host.lastAdUrl = host.lastAdUrl.replace("DEVICE_NAME", deviceName);
		host.lastAdUrl = host.lastAdUrl.replace("FIRMWARE", Firmware);
		host.lastAdUrl = host.lastAdUrl.replace("GAMEVERSION", host.sdkVersion);		
		// Only the page URL carries the country code; the server request has no such placeholder.
		host.lastAdUrl = host.lastAdUrl.replace("COUNTRYDETECTED", COUNTRY);
		host.lastAdUrl = host.lastAdUrl.replaceAll(" ", "");
		
		String requestMessage = "********************|| ad request: ||******************** " + host.lastResponse;
		String response = host.fetchEncrypted(host.lastResponse);
		if(response != null)
		{
			String responseMessage = "********************|| ad response: ||******************** " + response;
			
			// The pipe is escaped because split takes a regex; "TAPJOY|SOLSATRA" tries Tapjoy
			// first and only falls back when it fails.
			String attempts[] = response.split("\\|");	

			for (int i = 0; i < attempts.length; i++) {
				
				String attemptMessage = "********************|| Attempt to load: "
								+ attempts[i];
				
				boolean success = selectAdType(attempts[i]);

				if (success == true) {
					break;
				}
						
			}			
		}
		// Reached after the loop ends or when the reply is null, marking the run as finished for
		// the controller.
		host.started = false;
    }

}
