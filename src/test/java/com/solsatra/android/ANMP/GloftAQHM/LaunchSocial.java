/*
 * Plays the social sign-in from the game's MORE screen through the login activity, checks the wall
 * post, then logs out. Robolectric neither starts activities nor loads web pages, so open builds
 * the activity from the intent the game recorded. page calls the WebViewClient callbacks a real
 * page would trigger, feeding it the redirect that the social network's sign-in returns. settle
 * follows each step so work off the main thread can finish and post back; LaunchLogin supplies the
 * taps, step headings and screen dumps.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.b.a.Facebook;
import com.b.a.FacebookActivity;
import com.solsatra.android.ANMP.GloftAQHM.S854x480.GameWorld;
import com.solsatra.android.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginLauncher;

import static org.robolectric.Shadows.shadowOf;

/**
 * The social login and wall post as a user tries them, from the game's own screen:
 * by touch into MORE, whose SOCIAL entry opens it (LoginLauncher.launchLogin("facebook")) and, while
 * signed in with it, reads LOG OUT (LoginLauncher.logout("facebook")). The user already has an
 * account with the social network (its stand-in), which serves the user's and the app's pictures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-mdpi")
public class LaunchSocial
{
	@Test
	public void socialLogin() throws Exception
	{
		// The account must exist before sign-in; the later right-password attempt uses the same
		// name and password.
		Facebook.addUser("Alex Player", "alexpass1");
		LaunchLogin.toMore();

		LaunchLogin.step("The player taps SOCIAL");
		Activity social = open();
		LaunchLogin.step("The sign-in page loads; the user types a wrong password");
		page(social, "Alex Player", "wrongpass");
		// The failed attempt's activity is closed so the next tap opens a fresh one.
		social.finish();

		LaunchLogin.step("Again, with the right password");
		social = open();
		page(social, "Alex Player", "alexpass1");
		System.out.println("game: signed in as " + GameWorld.onlineUser + " (the social uid)");
		LaunchLogin.screen();

		LaunchLogin.step("Post a comment to the wall");
		((EditText) social.findViewById(R.id.editComment)).setText("Having fun!");
		social.findViewById(R.id.postButton).performClick();
		settle();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("the wall holds: \"" + Facebook.walls.get(GameWorld.onlineUser).get(0).getString("message") + "\"");

		LaunchLogin.step("Post an empty comment");
		// Clearing toasts first means the printed text is this attempt's, or null if none was
		// shown.
		ShadowToast.reset();
		((EditText) social.findViewById(R.id.editComment)).setText("");
		social.findViewById(R.id.postButton).performClick();
		settle();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + "; \"Posting ...\" still showing: " + ShadowDialog.getLatestDialog().isShowing());
		social.finish();

		LaunchLogin.step("The player taps LOG OUT");
		System.out.println("hasCredentials(\"facebook\") before logout: " + LoginLauncher.hasCredentials("facebook"));
		LaunchLogin.tap(LaunchLogin.SOCIAL_X, LaunchLogin.ENTRY_Y, "LOG OUT");
		settle();
		System.out.println("hasCredentials(\"facebook\") after logout: " + LoginLauncher.hasCredentials("facebook"));
		LaunchLogin.game();
		LaunchLogin.step("SOCIAL after logout: the sign-in page again");
		open();
	}

	static void settle() throws InterruptedException
	{
		// A real 500 ms sleep for work on other threads, then idle to run what it posted to the
		// main looper.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The player taps SOCIAL. */
	static Activity open() throws Exception
	{
		LaunchLogin.tap(LaunchLogin.SOCIAL_X, LaunchLogin.ENTRY_Y, "SOCIAL");
		// Robolectric records the intent instead of starting the activity; it is read from the
		// activity AppContext currently holds.
		Intent intent = shadowOf(AppContext.getActivity()).getNextStartedActivity();
		System.out.println("opens " + intent.getComponent().getShortClassName());
		Activity social = Robolectric.buildActivity(Facebook_Wrapper.class, intent).setup().get();
		settle();
		LaunchLogin.show(social);
		return social;
	}

	/** The sign-in page in the login view: it loads, the user signs in, the page sends the view on. */
	static void page(Activity social, String name, String password) throws InterruptedException
	{
		WebView view = FacebookActivity.instance.webView;
		WebViewClient client = shadowOf(view).getWebViewClient();
		// onPageFinished is called by hand with the URL the view last loaded, since Robolectric's
		// WebView never reports a load.
		client.onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		LaunchLogin.show(social);
		String redirect = Facebook.signIn(name, password);
		System.out.println("the page sends the view to " + redirect);
		// The redirect goes through shouldOverrideUrlLoading as a navigating page would send it,
		// so the client sees the sign-in result that way.
		client.shouldOverrideUrlLoading(view, redirect);
		// Two settles give work started during the first one its own sleep and idle.
		settle();
		settle();
		LaunchLogin.show(social);
	}
}
