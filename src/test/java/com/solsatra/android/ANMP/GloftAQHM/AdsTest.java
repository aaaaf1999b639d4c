/*
 * Robolectric tests that drive the ad test panel, an InputDispatcher activity, against a local
 * AdServer. They cover banners, the offer-wall display ad, interstitials and the free-cash button.
 * setUp resets the server's offered types and answering flag and opens the panel with 5 of free
 * cash; tearDown waits until no start or fetch is in progress, so nothing spills into the next
 * test. Robolectric runs no browser engine and replies arrive off the main thread, so loadPage
 * fetches pages itself and waitFor spins the main looper until a condition holds.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import adserver.AdServer;

import com.solsatra.android.common.AppContext;

import framework.core.config.GameSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts with a server that offers both ad types and answers; tests that need otherwise
 * change those statics first.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	InputDispatcher panel;
	AdsBannerController controller;

	@Before
	public void setUp() throws Exception
	{
		// The server's state is static and survives between tests, so it is reset before the panel
		// opens.
		AdServer.adTypes = "SOLSATRA|TAPJOY";
		AdServer.answering = true;
		panel = openPanel(5);
		controller = panel.controller;
	}

	@After
	public void tearDown() throws Exception
	{
		// Turned back on so that a request still waiting on a silent server can end before the
		// next test.
		AdServer.answering = true;
		waitFor(() -> !controller.started && !controller.fetching);
	}

	@Test
	public void bannerLoadsTheAdPageFromTheServerAndShowsIt() throws Exception
	{
		click(panel, "Show banner");
		// The banner only becomes visible after loadPage reports the page finished, which
		// Robolectric never does by itself.
		String page = loadPage(controller.webView);
		assertTrue(shadowOf(controller.webView).getLastLoadedUrl().startsWith("http://127.0.0.1:18081/banner?data="));
		assertTrue(page, page.contains("New from the makers of AQHM"));
		waitFor(() -> controller.webView.getVisibility() == View.VISIBLE);
		assertEquals("SOLSATRA", controller.status);
	}

	@Test
	public void hideBannerResetsTheShownBanner() throws Exception
	{
		click(panel, "Show banner");
		loadPage(controller.webView);
		waitFor(() -> controller.webView.getVisibility() == View.VISIBLE);
		click(panel, "Hide banner");
		assertEquals(View.GONE, controller.webView.getVisibility());
	}

	@Test
	public void offerWallDisplayAdShowsWhenTheBannerIsNotOfferedAndATapReachesIt() throws Exception
	{
		// With only the offer-wall type offered, showing the banner falls back to the display ad.
		AdServer.adTypes = "TAPJOY";
		click(panel, "Show banner");
		waitFor(() -> controller.adClickArea.getVisibility() == View.VISIBLE);
		assertEquals("TAPJOY", controller.status);
		// The click area shares the ad view's background drawable, so the tap target shows the
		// same image.
		assertSame(controller.adView.getBackground(), controller.adClickArea.getBackground());
		GameSettings.adClicked = false;
		controller.adClickArea.performClick();
		assertTrue(GameSettings.adClicked);
	}

	@Test
	public void anAdServerThatDoesNotAnswerLeavesNoAdShown() throws Exception
	{
		// With the server silent, the request ends without loading any URL or showing either ad
		// view.
		AdServer.answering = false;
		click(panel, "Show banner");
		waitFor(() -> !controller.started);
		assertNull(shadowOf(controller.webView).getLastLoadedUrl());
		assertEquals(View.GONE, controller.webView.getVisibility());
		assertEquals(View.GONE, controller.adClickArea.getVisibility());
	}

	@Test
	public void interstitialOpensInGameActivityAndExitClosesIt() throws Exception
	{
		click(panel, "Show interstitial");
		// The activity is started after a reply arrives, so the test polls until it appears.
		waitFor(() -> shadowOf(panel).peekNextStartedActivity() != null);
		Intent intent = shadowOf(panel).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("interstitial_url").startsWith("http://127.0.0.1:18081/interstitial?data="));
		GameActivity interstitial = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		WebView view = interstitial.webView;
		assertTrue(loadPage(view).contains("href=\"exit:\""));
		assertEquals(View.VISIBLE, view.getVisibility());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "exit:");
		assertTrue(interstitial.isFinishing());
		// Closing also drops the activity's web view reference.
		assertNull(interstitial.webView);
	}

	@Test
	public void freeCashOfferedShowsTheButtonWhichOpensTheOfferWall() throws Exception
	{
		// No click is made: the free cash set up by setUp is found once the panel opens, and the
		// button is shown.
		Button freeCash = button(panel, "Free cash");
		waitFor(() -> "Free cash available.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, freeCash.getVisibility());
		freeCash.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Offer wall"));
	}

	@Test
	public void aSecondCheckFindingNoFreeCashSaysSoAndHidesTheButton() throws Exception
	{
		waitFor(() -> button(panel, "Free cash").getVisibility() == View.VISIBLE);
		// Locked as openPanel locks it, since the running server shares this map.
		synchronized (AdServer.freeCash)
		{
			AdServer.freeCash.put(AppContext.getDeviceId(), 0);
		}
		// Cleared so the wait below sees only toasts from this check.
		ShadowToast.reset();
		click(panel, "Check free cash");
		waitFor(() -> "No free cash available.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, button(panel, "Free cash").getVisibility());
	}

	// ---- helpers, shared with LaunchAds ----

	/**
	 * Opens the ad test panel, with the ad server holding that much free cash for this device.
	 * The running activity is set as the game's host activity sets it, and the device gets an id.
	 */
	static InputDispatcher openPanel(int freeCash) throws Exception
	{
		AdServer.start();
		// AppContext is static, so an activity set by an earlier test is reused.
		if (AppContext.getActivity() == null)
			AppContext.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		// Sets a fixed ANDROID_ID before getDeviceId is called below, so the free-cash entry is
		// stored under a stable id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		synchronized (AdServer.freeCash)
		{
			AdServer.freeCash.put(AppContext.getDeviceId(), freeCash);
		}
		ShadowToast.reset();
		return Robolectric.buildActivity(InputDispatcher.class).setup().get();
	}

	static ViewGroup contentOf(Activity activity)
	{
		return AppContext.getRootView(activity);
	}

	static Button button(Activity activity, String label)
	{
		// Searches only the direct children of the content view's first child, matching the
		// button's label exactly.
		ViewGroup panel = (ViewGroup) contentOf(activity).getChildAt(0);
		for (int i = 0; i < panel.getChildCount(); i++)
			if (panel.getChildAt(i) instanceof Button && label.equals(((Button) panel.getChildAt(i)).getText().toString()))
				return (Button) panel.getChildAt(i);
		throw new AssertionError("no button " + label);
	}

	static void click(Activity activity, String label)
	{
		button(activity, label).performClick();
		// Idling runs the UI tasks the click posted before the helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread's tasks until the condition holds, for at most 15 seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Polls every 20 ms and checks the deadline only after a failed poll, so a condition that
		// turns true at the last moment still passes.
		long end = System.currentTimeMillis() + 15 * 1000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/**
	 * Does what the browser engine does for the web view, which Robolectric lacks: waits for the
	 * URL it is told to load, fetches the page and reports it finished. Returns the page.
	 */
	static String loadPage(WebView view) throws Exception
	{
		// Waits because the URL may be set only when a background reply arrives.
		waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
		String url = shadowOf(view).getLastLoadedUrl();
		// Fetches the same URL over java.net, so the page comes from the local server, as the web
		// view would load it.
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		in.transferTo(page);
		in.close();
		// Reporting the page finished drives the client's shown-or-failed logic, as the browser
		// engine would.
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		shadowOf(Looper.getMainLooper()).idle();
		return page.toString("UTF-8");
	}
}
