package com.tapjoy;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

/**
 * Stand-in for the offer-wall SDK's main class (obfuscated name), which cannot be had: a display ad
 * is a plain coloured view, the offer wall is a toast, and the points are those the stand-in ad
 * server awards the device. It plays no videos.
 */
public class k
{
	private static k instance;
	private static Context context;
	private boolean displayAds;

	/** Connects the SDK to the app; without it no display ad or offer wall can be shown. */
	public static void connect(Context appContext)
	{
		context = appContext;
	}

	public static synchronized k sr()
	{
		if (instance == null)
			instance = new k();
		return instance;
	}

	/** Turns display ads on or off. */
	public void aa(boolean enabled)
	{
		displayAds = enabled;
	}

	/** Asks for a display ad; the listener gets the ad view, or the reason there is none. */
	public void a(x listener)
	{
		if (context == null || !displayAds)
		{
			listener.P(context == null ? "not connected" : "display ads are off");
			return;
		}
		View ad = new View(context);
		ad.setBackgroundColor(Color.rgb(255, 160, 0));
		listener.a(ad);
	}

	/** Takes the video listener; no video plays here, so it is never called. */
	public void a(bc listener)
	{
	}

	/** The player's points: what the ad server's offers awarded this device (the stand-in ad server's free cash). */
	public int getPoints()
	{
		if (context == null)
			return 0;
		synchronized (adserver.AdServer.freeCash)
		{
			Integer points = adserver.AdServer.freeCash.get(com.solsatra.android.common.AppContext.getDeviceId());
			return points == null ? 0 : points;
		}
	}

	/** Shows the offer wall. */
	public void sn()
	{
		if (context == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				Toast.makeText(context, "Offer wall: earn free cash by trying these offers.", Toast.LENGTH_LONG).show();
			}
		});
	}
}
