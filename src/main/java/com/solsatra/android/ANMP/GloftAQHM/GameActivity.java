/*
 * A full-screen activity for one interstitial web page, with helpers that open whatever a link
 * names: an installed game by package name, its store page, a browser or viewer URL, or a store
 * product intent. Every external launch goes through view, which turns a missing handler into a
 * toast instead of a crash. closeBrowser and showToast post to the UI thread, so they can be
 * called from any thread.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Shows the interstitial page given in the extra "interstitial_url", in the orientation of the
 * extra "orientation" (1 portrait, else landscape). GameWebViewClient routes its links.
 */
public class GameActivity extends Activity
{
	WebView webView;
	ViewGroup rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A missing extra reads as 0 and so gives landscape.
		setRequestedOrientation(getIntent().getIntExtra("orientation", 0) == 1 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		rootLayout = new FrameLayout(this);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new GameWebViewClient(this));
		webView.setWebChromeClient(new SilentChromeClient(this));
		// Shown by GameWebViewClient once the page has loaded without error.
		webView.setVisibility(View.INVISIBLE);
		rootLayout.addView(webView);
		setContentView(rootLayout);
		webView.loadUrl(getIntent().getStringExtra("interstitial_url"));
	}

	/** Destroys the web view and closes the interstitial; any thread may call it. */
	void closeBrowser()
	{
		runOnUiThread(new DestroyWebViewRunnable(this));
	}

	/** Starts the installed game of that package, or opens its store page. */
	void launchGame(String packageName)
	{
		// Null when the package has no launchable activity, for example when it is not installed.
		Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null)
			startActivity(intent);
		else
			openMarket("market://details?id=" + packageName);
	}

	void openBrowser(String url)
	{
		view(url);
	}

	void openMarket(String url)
	{
		view(url);
	}

	void openYoutube(String url)
	{
		view(url);
	}

	/**
	 * The carrier store's product page for that id, or null when the store app is not installed.
	 */
	Intent getStoreIntent(Context context, String id)
	{
		// Null when the store package has no launch intent; otherwise that same launch intent is
		// retargeted below.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
		if (intent != null)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
			intent.setAction("COLLAB_ACTION");
			// The product address goes in as the platform-default bytes of PRODUCT_VIEW/<id>/0, so
			// id 123 gives PRODUCT_VIEW/123/0.
			intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + id + "/0").getBytes());
			intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
		}
		return intent;
	}

	/** Shows a short toast; any thread may call it. */
	void showToast(String message)
	{
		runOnUiThread(new ToastRunnable(this, message));
	}

	private void view(String url)
	{
		try
		{
			// ACTION_VIEW lets the system pick a handler by the address's scheme, such as market:,
			// http: or https:.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (ActivityNotFoundException e)
		{
			// Only ActivityNotFoundException is caught; any other failure from startActivity
			// propagates.
			showToast("No application can open " + url);
		}
	}
}
