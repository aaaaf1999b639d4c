/*
 * Drives the Facebook sign-in flow end to end under Robolectric. setUp starts the game server,
 * points Facebook at the social_graph_url resource, signs the client out and registers a fresh
 * user. Each test opens the login screen through LoginLauncher, replays the recorded intent into a
 * real Facebook_Wrapper, then hands the WebView client the URL the sign-in page would load. Static
 * state carries the outcome: GameWorld.onlineUser, LoginLauncher's saved credentials and
 * Facebook.walls. settle() follows each step because the answers come from other threads.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.Facebook;
import com.b.a.FacebookActivity;
import com.solsatra.android.ANMP.GloftAQHM.S854x480.GameWorld;
import com.solsatra.android.common.AppContext;

import framework.core.config.GameSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginLauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest
{
	String name;
	String uid;

	@Before
	public void setUp() throws Exception
	{
		GameServer.start();
		AppContext.screenSize = "854x480";
		AppContext.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		Facebook.start(AppContext.getContext().getString(R.string.social_graph_url));
		FacebookActivity.facebook.logout(null);
		// nanoTime makes the name unique per run, so a user left over from an earlier test never
		// matches.
		name = "Sam " + System.nanoTime();
		uid = Facebook.addUser(name, "sampass1");
	}

	static void settle() throws InterruptedException
	{
		// The sleep lets network work on other threads finish. Idling the main looper then runs
		// whatever that work posted to the main thread.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Activity start(boolean quick) throws InterruptedException
	{
		if (quick)
			LoginLauncher.quickLogin("facebook");
		else
			LoginLauncher.launchLogin("facebook");
		// Robolectric records the started intent instead of opening it, so it is taken here and
		// used to build the social screen by hand.
		Intent intent = shadowOf(AppContext.getActivity()).getNextStartedActivity();
		Activity social = Robolectric.buildActivity(Facebook_Wrapper.class, intent).setup().get();
		settle();
		return social;
	}

	/** The sign-in page sends the login view on with its answer for this password. */
	Activity signedIn(String password) throws InterruptedException
	{
		Activity social = start(false);
		WebView view = FacebookActivity.instance.webView;
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, Facebook.signIn(name, password));
		settle();
		return social;
	}

	static String status(Activity social)
	{
		return ((TextView) social.findViewById(R.id.txt)).getText().toString();
	}

	@Test
	public void signInShowsTheNameAndBothPicturesAndLogsTheGameIn() throws Exception
	{
		Activity social = signedIn("sampass1");
		// One more round, because the checks below depend on work that follows the sign-in.
		settle();
		assertEquals(name, status(social));
		assertNotNull(((BitmapDrawable) ((ImageView) social.findViewById(R.id.user_pic)).getDrawable()).getBitmap());
		assertNotNull(((BitmapDrawable) ((ImageView) social.findViewById(R.id.app_pic)).getDrawable()).getBitmap());
		assertEquals(uid, GameWorld.onlineUser);
		assertEquals(uid, LoginLauncher.getUsername("facebook"));
	}

	@Test
	public void theGameServerRefusesATokenTheNetworkDidNotIssue() throws Exception
	{
		GameWorld.onlineUser = null;
		// The network never issued this token, so the game server must refuse it and leave
		// onlineUser null. The sleep gives the refusal time to arrive.
		EngineRouter.login(uid, "forged-token", "facebook");
		Thread.sleep(500);
		assertNull(GameWorld.onlineUser);
	}

	@Test
	public void aRefusedSignInShowsTheErrorAndKeepsNoSession() throws Exception
	{
		Activity social = signedIn("wrongpass");
		assertTrue(status(social).contains("access_denied"));
		assertFalse(LoginLauncher.hasCredentials("facebook"));
	}

	@Test
	public void theSavedSessionIsRestoredOnTheNextStartAndLogoutEndsIt() throws Exception
	{
		signedIn("sampass1").finish();
		// Clearing the in-memory token leaves only the saved session. hasCredentials and the
		// restored name then show that the stored copy is read on the next start.
		FacebookActivity.facebook.setAccessToken(null);
		assertTrue(LoginLauncher.hasCredentials("facebook"));
		assertEquals(name, status(start(false)));

		LoginLauncher.logout("facebook");
		assertFalse(LoginLauncher.hasCredentials("facebook"));
	}

	@Test
	public void quickLoginLogsTheGameInAndCloses() throws Exception
	{
		signedIn("sampass1").finish();
		GameWorld.onlineUser = null;
		// Set beforehand so the test can see quick login clear it once the game is logged in.
		GameSettings.quickLoginPending = true;
		Activity quick = start(true);
		assertEquals(uid, GameWorld.onlineUser);
		assertFalse(GameSettings.quickLoginPending);
		assertTrue(quick.isFinishing());
	}

	@Test
	public void aCommentIsPostedToTheWallAndAnEmptyOneIsNot() throws Exception
	{
		Activity social = signedIn("sampass1");
		((EditText) social.findViewById(R.id.editComment)).setText("Hello wall");
		social.findViewById(R.id.postButton).performClick();
		settle();
		// The first post on the user's wall holds the comment.
		assertEquals("Hello wall", Facebook.walls.get(uid).get(0).getString("message"));
		assertEquals("Posted to Facebook", ShadowToast.getTextOfLatestToast());

		// Cleared so that a toast from the empty post would show here rather than be hidden by the
		// earlier one.
		ShadowToast.reset();
		((EditText) social.findViewById(R.id.editComment)).setText("");
		social.findViewById(R.id.postButton).performClick();
		settle();
		// Still one post and no toast: the empty comment is neither sent nor announced.
		assertEquals(1, Facebook.walls.get(uid).size());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
