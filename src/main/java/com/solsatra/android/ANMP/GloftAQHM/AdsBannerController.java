/*
 * An Application subclass that holds the process-wide ad state. onCreate reads the server
 * templates and settings from resources, picks the language, publishes the instance in logger and
 * connects the offer wall. An activity must call attach before startWorker or stopWorker, because
 * both use the web view that attach creates. Each action starts its own thread with a task that is
 * given this instance; the flags are volatile because those workers and the UI thread share them.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solsatra.android.ANMP.GloftAQHM.crypto.StringCipher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

/**
 * The application, and the ads it shows: the in-house banner or the offer wall's display ad, the
 * interstitial, the free-cash check and the offer wall. The manifest names its subclass
 * unnamed.GameApplication. The URL templates and the game's ad settings are string resources.
 */
public class AdsBannerController extends Application
{
	/** The game section an interstitial's "goto:" link asked for last. */
	public static String gotoTarget;

	public Activity activity;
	public WebView webView;
	public View adView;
	public View adClickArea;
	public volatile boolean ready;
	public volatile boolean stopRequested;
	public volatile boolean started;
	public volatile boolean fetching;
	public volatile boolean enabled;
	public volatile String status;
	public String lastAdUrl;
	public String lastResponse;
	public String lastCappingUrl;
	public String lastError;
	public String adsServerUrl;
	public String adViewUrl;
	public String interstitialUrl;
	public String freeCashUrl;
	public String variant;
	public String sdkVersion;
	public String[] languages;
	public int languageIndex;
	public Thread worker;
	public com.tapjoy.x pointsCallback;
	/** The running application; the game sends it commands and reads their answers by name. */
	public static AdsBannerController logger;
	private final java.util.Hashtable<String, String> answers = new java.util.Hashtable<String, String>();

	@Override
	public void onCreate()
	{
		super.onCreate();
		adsServerUrl = getString(R.string.ads_server_url);
		adViewUrl = getString(R.string.ads_view_url);
		interstitialUrl = getString(R.string.ads_interstitial_url);
		freeCashUrl = getString(R.string.ads_free_cash_url);
		variant = getString(R.string.ads_game_code);
		sdkVersion = getString(R.string.ads_sdk_version);
		languages = getResources().getStringArray(R.array.ads_languages);
		// Matches the device language, upper-cased, against the configured list. A language that
		// is not found gives -1, which max turns into 0, the first entry. For example, the list
		// {EN, FR} on a French device gives 1.
		languageIndex = Math.max(0, Arrays.asList(languages).indexOf(Locale.getDefault().getLanguage().toUpperCase()));
		logger = this;
		pointsCallback = new TapjoyListener(this);
		com.tapjoy.k.connect(this);
		com.tapjoy.k.sr().a(new TapjoyVideoListener(this));
	}

	/**
	 * Adds the banner's web view and the display ad's click area, both hidden, to the layout of
	 * the activity that shows the ads.
	 */
	public void attach(Activity owner, ViewGroup container)
	{
		activity = owner;
		webView = new WebView(owner);
		webView.setWebViewClient(new AdWebViewClient(this));
		webView.setVisibility(View.GONE);
		// The height of 100 is in pixels, because ViewGroup.LayoutParams takes pixel sizes.
		container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
		adClickArea = new View(owner);
		adClickArea.setOnClickListener(new ProxyClickListener(this));
		adClickArea.setVisibility(View.GONE);
		container.addView(adClickArea, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
	}

	/** Loads a banner on the worker thread, unless one is loading. */
	public void startWorker()
	{
		// While started is true, further calls do nothing.
		if (started)
			return;
		started = true;
		// The loader gets the web view's parent, the container from attach, so attach must already
		// have run.
		worker = new Thread(new AdLoaderTask(this, (ViewGroup) webView.getParent()));
		worker.start();
	}

	/** Hides the banner; a load in progress does not show it. */
	public void stopWorker()
	{
		stopRequested = true;
		// stopRequested is set before the reset is posted, so a load already in progress can see
		// it. The reset itself runs on the web view's UI thread.
		webView.post(new WebViewResetTask(this));
	}

	/** Fetches an interstitial and opens it, unless one is being fetched. */
	public void handleOptionThree()
	{
		if (fetching)
			return;
		// While fetching is true, further calls do nothing.
		fetching = true;
		new Thread(new InterstitialAdLoader(this)).start();
	}

	/**
	 * Asks the ad server again whether free cash is offered; the answer goes into enabled, which
	 * stays false until then.
	 */
	public void startAdRefresh()
	{
		// enabled is cleared before the request starts, so readers never see a stale true from an
		// earlier check.
		enabled = false;
		new Thread(new FreeCashRequest(this)).start();
	}

	/** Opens the offer wall, where free cash is earned. */
	public void openOfferWall()
	{
		new Thread(new TapjoyFreeCashRequest(this)).start();
	}

	public static void logMessage(String message)
	{
		android.util.Log.d("Ads", message);
	}

	/** The game's command: "REQUEST_GET_TAP_POINT" asks the offer wall for the player's points, answered as "GET_TAP_POINT". */
	public void onCommand(String command)
	{
		if (command.equals("REQUEST_GET_TAP_POINT"))
			answers.put("GET_TAP_POINT", String.valueOf(com.tapjoy.k.sr().getPoints()));
	}

	/** The answer of that name to the game's last command; null before any. */
	public String getValue(String name)
	{
		return answers.get(name);
	}

	public static void handleGoto(String target)
	{
		gotoTarget = target;
	}

	/**
	 * Sends the request with its query encrypted ("?data=...&enc=1") and returns the reply's text,
	 * or null when the server gives none.
	 */
	public String fetchEncrypted(String url)
	{
		try
		{
			String[] splits = url.split("[?]", 2);
			HttpURLConnection connection = (HttpURLConnection) new URL(splits[0] + "?data=" + StringCipher.encrypt(splits.length > 1 ? splits[1] : "") + "&enc=1").openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(10 * 1000);
			// Any status other than 200 gives null, the same as a network failure or a timeout.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Stops when read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0; )
				reply.write(buffer, 0, n);
			in.close();
			// The reply is decoded as UTF-8 and trimmed, so a trailing newline from the server is
			// dropped.
			return reply.toString("UTF-8").trim();
		}
		catch (Exception e)
		{
			// Every exception, including a timeout after 10 seconds, ends as null, so callers
			// cannot tell failures apart.
			return null;
		}
	}
}
