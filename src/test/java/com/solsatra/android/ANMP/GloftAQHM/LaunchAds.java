/*
 * Drives the ad test panel after a normal launch. It shows and hides the banner and follows its
 * link. It opens the interstitial and closes it through its exit: link, then claims free cash. It
 * checks again once the server's credit for this device is zero, and again once the server stops
 * answering. Each step waits through AdsTest.waitFor on something visible (a toast, a visibility,
 * a started intent) before printing, so the output follows the replies rather than fixed delays.
 * AdServer.answering is static, shared state and is set back to true at the end.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import adserver.AdServer;

import com.solsatra.android.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Ads and offers under the start command: from the app's start, opens the ad test panel and uses
 * it as a user would, with the stand-in ad server answering and then not.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAds
{
	@Test
	public void ads() throws Exception
	{
		Activity start = Launch.launchApp();
		System.out.println("application " + start.getApplication().getClass().getName());
		AdServer.start();
		System.out.println("ad server on 127.0.0.1:" + AdServer.PORT + " offers " + AdServer.adTypes + ", 5 free cash for this device");
		InputDispatcher panel = AdsTest.openPanel(5);
		AdsBannerController controller = panel.controller;
		Launch.show(panel);
		// The Free cash button's visibility is read only after a first toast has appeared, so the
		// printout reflects the panel's answer rather than its initial state.
		AdsTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"; Free cash button " + visibility(AdsTest.button(panel, "Free cash")));

		System.out.println("taps Show banner");
		AdsTest.click(panel, "Show banner");
		String page = AdsTest.loadPage(controller.webView);
		System.out.println("  banner web view loads " + shadowOf(controller.webView).getLastLoadedUrl());
		System.out.println("  page: " + page);
		AdsTest.waitFor(() -> controller.webView.getVisibility() == View.VISIBLE);
		System.out.println("  banner " + visibility(controller.webView) + ", status " + controller.status);
		// Greedy .* on both sides with (?s) makes group 1 the last href in the page. For example,
		// a page with href="x" then href="y" gives y. A page with no href does not match, and the
		// whole page comes back unchanged.
		String link = page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
		System.out.println("taps the banner's link " + link);
		// The client's shouldOverrideUrlLoading is called with the link as a tap on it would;
		// printStarted then reports any activity that call started.
		shadowOf(controller.webView).getWebViewClient().shouldOverrideUrlLoading(controller.webView, link);
		printStarted(panel);
		System.out.println("taps Hide banner");
		AdsTest.click(panel, "Hide banner");
		System.out.println("  banner " + visibility(controller.webView));

		System.out.println("taps Show interstitial");
		AdsTest.click(panel, "Show interstitial");
		// peek leaves the intent in place, so the following getNextStartedActivity still returns
		// the interstitial's intent.
		AdsTest.waitFor(() -> shadowOf(panel).peekNextStartedActivity() != null);
		Intent intent = shadowOf(panel).getNextStartedActivity();
		System.out.println("  starts " + intent.getComponent().getClassName() + " " + intent.getExtras());
		GameActivity interstitial = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		WebView view = interstitial.webView;
		System.out.println("  page: " + AdsTest.loadPage(view));
		System.out.println("  interstitial " + visibility(view));
		System.out.println("taps its link exit:");
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "exit:");
		System.out.println("  interstitial " + (interstitial.isFinishing() ? "closed" : "still open"));

		System.out.println("taps Free cash");
		AdsTest.button(panel, "Free cash").performClick();
		AdsTest.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Offer wall"));
		System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");

		System.out.println("the ad server holds no free cash for this device any more; taps Check free cash");
		// freeCash is locked on itself for the update, keyed by the id AppContext reports for this
		// device.
		synchronized (AdServer.freeCash)
		{
			AdServer.freeCash.put(AppContext.getDeviceId(), 0);
		}
		// Clearing toasts makes the wait below see only the reply to Check free cash, not the
		// earlier Offer wall toast.
		ShadowToast.reset();
		AdsTest.click(panel, "Check free cash");
		AdsTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"; Free cash button " + visibility(AdsTest.button(panel, "Free cash")));
		System.out.println("opens the panel again");
		InputDispatcher second = AdsTest.openPanel(0);

		System.out.println("the ad server stops answering; taps Show banner");
		AdServer.answering = false;
		AdsTest.click(second, "Show banner");
		// The controller's started flag going false ends the wait; the printed URL then shows
		// whether any page was loaded without an answer.
		AdsTest.waitFor(() -> !second.controller.started);
		System.out.println("  banner " + visibility(second.controller.webView) + ", display ad " + visibility(second.controller.adClickArea) + ", page loaded: " + shadowOf(second.controller.webView).getLastLoadedUrl());
		AdServer.answering = true;
	}

	static String visibility(View view)
	{
		// Both INVISIBLE and GONE print as hidden.
		return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}

	static void printStarted(Activity activity)
	{
		// Consumes the next started intent, so a later call reports only a later start; a missing
		// action or data prints as null.
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("  starts " + (next == null ? "nothing" : next.getAction() + " " + next.getDataString()));
	}
}
