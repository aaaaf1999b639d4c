/*
 * Moves billing traffic onto mobile data by turning Wi-Fi off and later back on, reading network
 * state through the connectivity and Wi-Fi services of the app's context. switchToPhoneData
 * records whether Wi-Fi was on before it disables it, and restoreWifi relies on that record, so
 * both must be called in that order on the same instance. The callers poll isPhoneDataActive,
 * isWifiEnabled and isWifiBeingEnabled to wait for each switch. The id and secret are
 * package-visible so HttpRequest.send can read them straight into its form.
 */
package com.solsatra.android2d.iap.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.solsatra.android.common.AppContext;

/**
 * The device's data connection for HTTP billing, which goes over mobile data: turns Wi-Fi off
 * and back on through Android's connectivity and Wi-Fi services. Holds the app's billing id and
 * secret, which HttpRequest sends.
 */
public class DataConnection
{
	/**
	 * Sent unchanged by HttpRequest.send as the appId and appSecret form fields.
	 */
	final String appId;
	final String appSecret;
	/**
	 * Set only by switchToPhoneData. It starts false, so restoreWifi does nothing if it is called
	 * before any switch.
	 */
	private boolean wifiWasEnabled;

	public DataConnection(String appId, String appSecret)
	{
		this.appId = appId;
		this.appSecret = appSecret;
	}

	private static ConnectivityManager connectivity()
	{
		return (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static WifiManager wifi()
	{
		return (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** True when the device has a mobile data network that can be used. */
	public static boolean canSwitchToPhoneData()
	{
		// A null result, meaning the device reports no such network type, counts as unavailable.
		NetworkInfo mobile = connectivity().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mobile != null && mobile.isAvailable();
	}

	/** The name of the mobile data network in use (its access point), or "" when traffic goes another way. */
	public String getNetworkName()
	{
		NetworkInfo active = connectivity().getActiveNetworkInfo();
		// getExtraInfo is only asked of an active mobile network; Wi-Fi or no connection gives the
		// empty string.
		return active != null && active.getType() == ConnectivityManager.TYPE_MOBILE ? active.getExtraInfo() : "";
	}

	public void switchToPhoneData()
	{
		// Read before Wi-Fi is disabled; otherwise restoreWifi could not tell whether Wi-Fi was on
		// to begin with.
		wifiWasEnabled = wifi().isWifiEnabled();
		wifi().setWifiEnabled(false);
	}

	public boolean isWifiEnabled()
	{
		return wifi().isWifiEnabled();
	}

	public boolean isPhoneDataActive()
	{
		NetworkInfo active = connectivity().getActiveNetworkInfo();
		// Requires a connected network, not just an available one, so it stays false while mobile
		// data is still coming up after the switch.
		return active != null && active.getType() == ConnectivityManager.TYPE_MOBILE && active.isConnected();
	}

	/** Turns Wi-Fi back on if switchToPhoneData turned it off. */
	public void restoreWifi()
	{
		if (wifiWasEnabled)
			wifi().setWifiEnabled(true);
	}

	public boolean isWifiBeingEnabled()
	{
		return wifi().getWifiState() == WifiManager.WIFI_STATE_ENABLING;
	}
}
