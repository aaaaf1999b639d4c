/*
 * Robolectric tests for how the ad web views handle tapped links and page errors. The banner tests
 * take the controller from the test application, attach it to a fresh activity and call its
 * WebViewClient directly. The interstitial tests build a GameActivity from an interstitial_url
 * extra and tap each link through the interstitial helper. Each case checks one outcome: a toast,
 * a started ACTION_VIEW intent, a URL loaded in place, a stored goto target, or whether the
 * activity finishes.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * How the banner's and the interstitial's links are routed.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLinkRoutingTest
{
	@Test
	public void bannerLinksGoToTheCarrierStoreTheRedirectInPlaceOrOutside()
	{
		// Expects the test application to be the banner controller; under any other application
		// class the cast fails.
		AdsBannerController controller = (AdsBannerController) RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		controller.attach(activity, AdsTest.contentOf(activity));
		WebView view = controller.webView;
		AdWebViewClient client = (AdWebViewClient) shadowOf(view).getWebViewClient();

		// A store scheme that nothing on the device can open shows a toast and starts no activity.
		assertTrue(client.shouldOverrideUrlLoading(view, "skt:123"));
		assertEquals("T store not found...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		assertTrue(client.shouldOverrideUrlLoading(view, "http://ingameads.acmegames.example/redir/?id=1"));
		// A redirect link is loaded in the same view, with type and version parameters appended to
		// its query.
		assertEquals("http://ingameads.acmegames.example/redir/?id=1&type=GOOGLEMP&ver=100", shadowOf(view).getLastLoadedUrl());

		// Any other scheme leaves the app through an ACTION_VIEW intent for the unchanged URL.
		assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.example.newgame"));
		Intent outside = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("market://details?id=com.example.newgame", outside.getDataString());
	}

	@Test
	public void bannerPageErrorsHideOnlyAShownAdAndFailTheLoadInProgress()
	{
		AdsBannerController controller = (AdsBannerController) RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		controller.attach(activity, AdsTest.contentOf(activity));
		WebView view = controller.webView;
		WebViewClient client = shadowOf(view).getWebViewClient();

		// While a load is in progress, an error leaves the view visible and only fails the load;
		// onPageFinished then sets ready to false.
		controller.status = "SOLSATRA_LOADING";
		controller.ready = true;
		view.setVisibility(View.VISIBLE);
		client.onReceivedError(view, -2, "host lookup", "http://127.0.0.1:18081/banner");
		assertEquals(View.VISIBLE, view.getVisibility());
		client.onPageFinished(view, "http://127.0.0.1:18081/banner");
		assertFalse(controller.ready);

		// Once an ad is shown, the same error hides the view.
		controller.status = "SOLSATRA";
		client.onReceivedError(view, -2, "host lookup", "http://127.0.0.1:18081/banner");
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void interstitialLinksCloseItAfterRoutingExceptPlainPages() throws Exception
	{
		// A play: link is rewritten to the market details URL for its package, with the query
		// dropped.
		GameActivity activity = interstitial("play:com.example.newgame?from=ad");
		assertEquals("market://details?id=com.example.newgame", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());

		// A goto: link stores its target in a static field and starts no activity.
		interstitial("goto:shop");
		assertEquals("shop", AdsBannerController.gotoTarget);

		activity = interstitial("link:http://127.0.0.1:18081/banner");
		assertEquals("http://127.0.0.1:18081/banner", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());

		activity = interstitial("http://ads.example/redir/?from=AQHM");
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());

		// A redirect marked t=bundle stays inside the interstitial, unlike the plain redirect
		// above, which leaves it.
		activity = interstitial("http://ads.example/redir/?from=AQHM&t=bundle");
		assertEquals("http://ads.example/redir/?from=AQHM&t=bundle", shadowOf(activity.webView).getLastLoadedUrl());
		assertFalse(activity.isFinishing());

		GameActivity store = interstitial("skt:77");
		// In the missing-store case the toast and the finish come asynchronously, so both are
		// polled.
		AdsTest.waitFor(() -> "T store application not installed...".equals(ShadowToast.getTextOfLatestToast()));
		AdsTest.waitFor(() -> store.isFinishing());
	}

	@Test
	public void interstitialPageWithAnErrorCloses()
	{
		// Built directly rather than through interstitial(), so no link is tapped before the
		// error.
		GameActivity activity = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("interstitial_url", "http://127.0.0.1:1/")).setup().get();
		WebViewClient client = shadowOf(activity.webView).getWebViewClient();
		client.onReceivedError(activity.webView, -6, "refused", "http://127.0.0.1:1/");
		client.onPageFinished(activity.webView, "http://127.0.0.1:1/");
		assertTrue(activity.isFinishing());
	}

	/** A fresh interstitial whose link to that URL was tapped. */
	static GameActivity interstitial(String url)
	{
		// Each call builds a new activity, so one tap's result cannot carry over to the next.
		GameActivity activity = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("interstitial_url", "http://127.0.0.1:18081/interstitial")).setup().get();
		shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url);
		return activity;
	}
}
