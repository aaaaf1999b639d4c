/*
 * Fetches an interstitial ad choice and opens it full screen. It builds the ad-server request with
 * "&interstitials=1" appended, and builds the interstitial page URL from its own placeholder set
 * plus the screen width and height. It then tries the reply entries in order. Only a "SOLSATRA"
 * entry launches GameActivity with the encrypted page URL and the orientation. The fetching flag
 * is cleared at the end.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.solsatra.android.ANMP.GloftAQHM.crypto.StringCipher;
import com.solsatra.android.common.AppContext;

import java.util.Locale;

class InterstitialAdLoader implements Runnable {
   
	final AdsBannerController host;
	
	InterstitialAdLoader(AdsBannerController controller) {
		host = controller;
	}

    /**
     * Only the "SOLSATRA" entry launches anything. Any other type returns false, so run moves on
     * to the next entry.
     */
    boolean launchSolsatraAd(String lastCapping) {
		boolean launched = false;
        
        if (lastCapping.equals("SOLSATRA")){
        	// lastCappingUrl must contain '?'; otherwise splits[1] throws out of run, because run
        	// has no catch.
        	String[] splits = host.lastCappingUrl.split("[?]");
    		String encryptedUrl = splits[0] + "?data="+StringCipher.encrypt(splits[1])+"&enc=1";

    		Intent ad = new Intent(host.activity, GameActivity.class);
    		ad.putExtra("interstitial_url", encryptedUrl);

    		// pass the device orientation to the interstitial screen
    		int orientation = (host.activity.getResources().getConfiguration().orientation);
    		// 1 for portrait, 0 for any other orientation, including landscape and undefined.
    		ad.putExtra("orientation", ((orientation == Configuration.ORIENTATION_PORTRAIT) ? 1 : 0));
    		host.activity.startActivity(ad);
    		launched = true;
		}
        
		return launched;
    }

    @Override
    public void run() {
		String UDID = AppContext.getDeviceId();
		String deviceName = Build.MANUFACTURER + '_' + Build.MODEL;
		String Firmware = Build.VERSION.RELEASE;

		Locale l = Locale.getDefault();

		String COUNTRY = l.getCountry();

		host.lastResponse = host.adsServerUrl.replace("LANGUAGE",
				host.languages[host.languageIndex]);
		host.lastResponse = host.lastResponse
				.replace("GAME_CODE", host.variant);
		host.lastResponse = host.lastResponse.replace("UDID", UDID);
		host.lastResponse = host.lastResponse.replace("DEVICE_NAME", deviceName);
		host.lastResponse = host.lastResponse.replace("FIRMWARE", Firmware);
		host.lastResponse = host.lastResponse.replace("GAMEVERSION",
				host.sdkVersion);
		host.lastResponse = host.lastResponse.replaceAll(" ", "");

		// interstitial
		host.lastResponse += "&interstitials=1";

		// this address is for ads
		host.lastCappingUrl = host.interstitialUrl;
		// Replacements are plain substring matches made in this order, so a template containing
		// "LANGUAGE" would have its "LANG" part replaced and keep "UAGE" after the language code.
		host.lastCappingUrl = host.lastCappingUrl.replace("VERSION",
				host.sdkVersion);
		host.lastCappingUrl = host.lastCappingUrl.replace("LANG",
				host.languages[host.languageIndex]);
		host.lastCappingUrl = host.lastCappingUrl.replace("COUNTRY", COUNTRY);
		host.lastCappingUrl = host.lastCappingUrl.replace("FROM", host.variant);
		host.lastCappingUrl = host.lastCappingUrl
				.replace("DEVICE", deviceName);
		host.lastCappingUrl = host.lastCappingUrl.replace("FIRMWARE", Firmware);
		host.lastCappingUrl = host.lastCappingUrl.replace("UDIDPHONE", UDID);
		host.lastCappingUrl = host.lastCappingUrl.replaceAll(" ", "");

		// add screen width and height in url
		Display display = ((WindowManager) host.activity.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		int height = display.getHeight(); // deprecated
		int width = display.getWidth();

		// On API levels 11 and 12, 48 pixels are taken off the height, e.g. 800x1280 is sent as
		// width=800&height=1232; otherwise 20 pixels come off when the lowercased device name
		// contains the checked word.
		if (Build.VERSION.SDK_INT == 11 || Build.VERSION.SDK_INT == 12) 
		{
			height -= 48;
		}
		else if ( deviceName.toLowerCase().contains( "kindle" ) ) 
		{					
				height -= 20;
		}

		// Appended after all replacements, so these values are never touched by placeholder
		// matching.
		host.lastCappingUrl += "&width=" + width + "&height=" + height;

		String requestMessage = "********************|| ad request: ||******************** "
				+ host.lastResponse;
		String response = host.fetchEncrypted(host.lastResponse);

		if (response != null) {
			String responseMessage = "********************|| ad response: ||******************** "
					+ response;

			// Entries are tried in reply order, so "A|SOLSATRA" skips A and launches the second
			// entry. A null reply skips the loop.
			String attempts[] = response.split("\\|");

			for (int i = 0; i < attempts.length; i++) {

				String attemptMessage = "********************|| Attempt to load: "
						+ attempts[i];

				boolean success = launchSolsatraAd(attempts[i]);

				if (success == true) {
					break;
				}

			}

		}
		// Cleared after the loop or after a null reply.
		host.fetching = false;
	}
}
