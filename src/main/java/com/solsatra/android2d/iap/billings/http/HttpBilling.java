/*
 * configure always reads the http_2d profile, whatever the item key. It points the static
 * HttpRequest.serverUrl at that profile's URL plus path, then starts an HttpBillingThread with the
 * profile values, the item key, the device id and a new random UUID for each purchase. It returns
 * at once and leaves the network work to the thread.
 */
package com.solsatra.android2d.iap.billings.http;

import com.solsatra.android.common.AppContext;
import com.solsatra.android2d.iap.billings.BillingProfile;
import com.solsatra.android2d.iap.util.HttpRequest;

import java.util.UUID;

/**
 * Billing through the billing server over mobile data: reads the method's profile (key http_2d:
 * the server's address and the game's id there, the same for every item) and starts
 * HttpBillingThread, which posts the purchase of the item and sets the result.
 */
public class HttpBilling extends BillingProfile
{
	long startTime;
	boolean dataSwitched;
	/** How long to wait for mobile data, and for Wi-Fi to come back. */
	long timeoutMillis = 20000;

	public void configure(String key)
	{
		readProfile("http_2d");
		// serverUrl is static and shared, so it is set before the thread starts.
		HttpRequest.serverUrl = getHttpUrl() + getHttpPath();
		new HttpBillingThread(this, getChannelId(), getApiKey(), key, AppContext.getDeviceId(), UUID.randomUUID().toString(),
			getServiceCode(), getCurrency(), getPrice(), getDescription()).start();
	}
}
