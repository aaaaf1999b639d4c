/*
 * Refuses at once: configure reads the key's profile, logs that this billing service is absent and
 * sets IapConfig's result to 3, not bought.
 */
package com.solsatra.android2d.iap.billings.google;

import com.solsatra.android2d.iap.IapConfig;
import com.solsatra.android2d.iap.billings.BillingProfile;
import com.solsatra.android2d.iap.util.Logger;

/**
 * Billing through store B's billing service, which this build does not hold: the purchase is refused (result 3).
 */
public class GoogleBilling extends BillingProfile
{
	public void configure(String key)
	{
		readProfile(key);
		Logger.log("IAP-GoogleBilling", "Not bought, this build has no such service: " + key);
		IapConfig.setResult(3);
	}
}
