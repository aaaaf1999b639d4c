package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.ANMP.GloftAQHM.GameHostActivity;
import com.solsatra.android.ANMP.GloftAQHM.R;

import framework.core.engine.EngineCore;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Touches on the game view, through TouchInputHandler, become keys and screen changes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-mdpi")
public class TouchScreensTest
{
	private ActivityController<GameHostActivity> host;
	private View view;

	@Before
	public void start()
	{
		GloftAQHM.engine = null;
		host = Robolectric.buildActivity(GameHostActivity.class).setup();
		view = EngineCore.instance.getView();
		tick(1);
	}

	@After
	public void stop() throws InterruptedException
	{
		// A reload the shop started must not run on and set the next test's dataReady.
		waitFor(() -> GameWorld.dataReady);
		host.pause().stop().destroy();
	}

	@Test
	public void aTapOnAButtonOpensTheScreenItNames() throws Exception
	{
		tap(427, 240);
		assertEquals(GameWorld.TITLE, GameWorld.currentState);
		assertTrue(GameWorld.confirmShown);
		tap(527, 300); // SOUND OFF
		assertFalse(GameWorld.soundEnabled);
		tap(427, 240);
		assertEquals(GameWorld.MENU, GameWorld.currentState);
		tap(427, 405); // EXIT asks first
		assertTrue(GameWorld.confirmShown);
		tap(327, 300); // NO
		assertFalse(GameWorld.confirmShown);
		GameWorld.dataReady = false;
		tap(427, 195); // SHOP: its tabs, once its lists are in
		waitForLists();
		tap(230, 100);
		assertEquals(1, GameWorld.shopTab);
		tap(794, 450);
		assertEquals(GameWorld.MENU, GameWorld.currentState);
		tap(427, 335); // MORE: a list
		assertEquals(GameWorld.MORE, GameWorld.currentState);
		tap(554, 130); // its second entry
		assertEquals(GameWorld.GALLERY, GameWorld.currentState);
		tap(794, 240); // the right arrow
		assertEquals(1, GameWorld.helpPage);
		tap(794, 450); // the right soft key goes back
		assertEquals(GameWorld.MORE, GameWorld.currentState);
		// A press and its release within one tick select nothing.
		touch(MotionEvent.ACTION_DOWN, 300, 130);
		touch(MotionEvent.ACTION_UP, 300, 130);
		tick(2);
		assertEquals(GameWorld.MORE, GameWorld.currentState);
		GameWorld.soundEnabled = true;
	}

	@Test
	@Config(qualifiers = "w640dp-h480dp-land-mdpi")
	public void onASmallerDisplayTheFrameFitsAndItsButtonsAnswerWhereTheyShow()
	{
		assertEquals(640, view.getWidth());
		GameWorld.goTo(GameWorld.MENU);
		tick(2);
		tap(427, 335); // MORE
		assertEquals(GameWorld.MORE, GameWorld.currentState);
		tap(794, 450); // the right soft key, in the frame's bottom right corner
		assertEquals(GameWorld.MENU, GameWorld.currentState);
	}

	@Test
	public void backPausesInPlayGoesToTheParentInAMenuAndAsksBeforeTheMainMenuIsLeft()
	{
		GameWorld.goTo(GameWorld.PLAY);
		tick(2);
		back();
		assertTrue(GameWorld.inPause);
		GameWorld.goTo(GameWorld.OPTIONS);
		tick(2);
		back();
		assertEquals(GameWorld.MENU, GameWorld.currentState);
		back();
		assertTrue(GameWorld.confirmShown);
		// a screen whose only back is the left soft key goes back on BACK too
		GameWorld.goTo(GameWorld.TIPS);
		tick(2);
		back();
		assertEquals(GameWorld.EXTRAS, GameWorld.currentState);
		assertFalse(host.get().isFinishing());
	}

	@Test
	public void theShopShowsTheListedProductsAndCashAndABuyWithBillingOffShowsNotBought() throws Exception
	{
		try
		{
			com.solsatra.android.ANMP.GloftAQHM.GameServer.start();
			adserver.AdServer.start();
		}
		catch (java.net.BindException e)
		{
		}
		GameWorld.onlineUser = "visitor" + System.nanoTime();
		GameWorld.shopTab = GameWorld.tapjoyPoints = 0;
		GameWorld.dataReady = false;
		GameWorld.goTo(GameWorld.SHOP);
		tick(2);
		waitForLists();
		for (int i = 0; i < 20 && GameWorld.dialogOpen; i++)
		{
			tap(600, 165); // the first product: selected, then OK pages the keeper's dialog
			tick(10);
		}
		assertTrue(shown(), shown().contains("|Rifle & scope|4.99 USD  OWNED 0|") && shown().contains("|CASH 0|"));
		tap(600, 165);
		assertTrue(shown(), shown().startsWith("SHOP  NOT BOUGHT|")); // billing is off
		tap(227, 300); // OK
		android.provider.Settings.Secure.putString(view.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
		adserver.AdServer.freeCash.put(com.solsatra.android.common.AppContext.getDeviceId(), 40);
		tap(200, 260); // FREE CASH
		Thread.sleep(500);
		assertTrue(shown(), shown().contains("|CASH 40|"));
	}

	/** Waits for the shop's reload, then three ticks for its touch areas to be built again for the lists. */
	private static void waitForLists() throws Exception
	{
		for (int i = 0; i < 200 && !GameWorld.dataReady; i++)
		{
			Thread.sleep(50);
			tick(1);
		}
		tick(3);
	}

	/** The words the game draws on its screen now, each followed by "|". */
	static String shown()
	{
		final StringBuilder words = new StringBuilder();
		GloftAQHM.engine.paint(new a.a.b.y(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(854, 480, android.graphics.Bitmap.Config.ARGB_8888)))
		{
			public void drawString(String s, int x, int y, int anchor)
			{
				words.append(s).append('|');
			}
		});
		return words.toString();
	}

	@Test
	public void inPlayThePadAndTheActionButtonHoldKeysAndThePauseButtonPauses()
	{
		GameWorld.goTo(GameWorld.PLAY);
		tick(2);
		touch(MotionEvent.ACTION_DOWN, 200, 380); // right of the pad's centre
		tick(1);
		assertEquals(GameWorld.KEY_6 | GameWorld.KEY_RIGHT, GLLib.keysHeld);
		touch(MotionEvent.ACTION_MOVE, 100, 380); // its centre, then right again
		tick(1);
		touch(MotionEvent.ACTION_MOVE, 200, 380);
		tick(1);
		assertEquals(GameWorld.KEY_6 | GameWorld.KEY_RIGHT, GLLib.keysHeld);
		touch(MotionEvent.ACTION_MOVE, 100, 280); // above it
		tick(1);
		assertEquals(1 << 2 | GameWorld.KEY_UP, GLLib.keysHeld);
		touch(MotionEvent.ACTION_UP, 100, 280);
		tick(1);
		assertEquals(0, GLLib.keysHeld);
		// The action zone holds '5' while the finger is on it and lets go when it slides off.
		touch(MotionEvent.ACTION_DOWN, 780, 330);
		tick(1);
		assertEquals(GameWorld.KEY_5, GLLib.keysHeld);
		touch(MotionEvent.ACTION_MOVE, 620, 200);
		tick(1);
		assertEquals(0, GLLib.keysHeld);
		touch(MotionEvent.ACTION_UP, 620, 200);
		tick(1);
		tap(800, 40);
		assertTrue(GameWorld.player.isInMenu()); // the actors read the pause the button sets
		tap(427, 200); // RESUME
		assertFalse(GameWorld.player.isInMenu());
		tap(800, 40);
		tap(427, 280); // QUIT
		assertEquals(GameWorld.RESULTS, GameWorld.currentState);
	}

	@Test
	public void eachStageOnTheMapPlaysItsOwnLevelRetryPlaysItAfreshAndANewStartIsClean() throws Exception
	{
		GameWorld.goTo(GameWorld.MAP);
		tick(2);
		for (int k = 0; k < 12; k++)
		{
			tap(100 + 120 * (k % 6), 180 + 130 * (k / 6)); // STAGE k + 1
			tap(180, 150); // UNIT 1
			assertEquals(GameWorld.PLAY, GameWorld.currentState);
			assertEquals(k, GameWorld.levelIndex);
			tap(800, 40);
			tap(427, 280); // QUIT
			tap(60, 450); // NEXT: not after a quit
			assertEquals(GameWorld.RESULTS, GameWorld.currentState);
			tap(k < 11 ? 327 : 527, 250); // MAP, at last RETRY
		}
		Actor before = GameWorld.player;
		tap(800, 40);
		tap(427, 280);
		tap(527, 250);
		assertEquals(11, GameWorld.levelIndex);
		assertNotSame(before, GameWorld.player);
		stop();
		start();
		assertNull(GameWorld.player);
	}

	@Test
	public void aReleaseZonePressesItsKeyForOneTickAndADelayedZoneLater() throws Exception
	{
		GameWorld.goTo(GameWorld.MAP);
		tick(2);
		touch(MotionEvent.ACTION_DOWN, 60, 450); // the map's MENU button, the left soft key
		tick(1);
		assertEquals(0, GLLib.keysHeld);
		touch(MotionEvent.ACTION_UP, 60, 450);
		tick(1);
		assertEquals(GameWorld.KEY_SOFT_LEFT, GLLib.keysHeld);
		tick(1);
		assertEquals(0, GLLib.keysHeld);
		assertEquals(GameWorld.MENU, GameWorld.currentState);

		GameWorld.goTo(GameWorld.LOADING);
		tick(2);
		java.lang.reflect.Field zones = TouchInputHandler.class.getDeclaredField("zones");
		zones.setAccessible(true);
		((int[][]) zones.get(null))[5][7] = 2; // the full-screen zone waits two more updates
		touch(MotionEvent.ACTION_DOWN, 427, 240);
		touch(MotionEvent.ACTION_UP, 427, 240);
		tick(3);
		assertEquals(GameWorld.LOADING, GameWorld.nextState);
		tick(1);
		assertEquals(GameWorld.TITLE, GameWorld.nextState);
	}

	@Test
	public void moreOpensTheOnlineAccountShowsThePlayerSignedInAndLogsOut() throws Exception
	{
		try
		{
			com.solsatra.android.ANMP.GloftAQHM.GameServer.start();
		}
		catch (java.net.BindException e)
		{
		}
		com.solsatra.android.common.AppContext.screenSize = "854x480";
		GameWorld.createAccount("toucher", "toucherpass", "t@mail.com");
		waitFor(() -> "toucher".equals(GameWorld.onlineUser));
		GameWorld.onlineUser = null; // a player with an account, not signed in
		GameWorld.goTo(GameWorld.MORE);
		tick(2);
		tap(300, 400); // ACCOUNT
		android.content.Intent intent = shadowOf(host.get()).getNextStartedActivity();
		android.app.Activity login = Robolectric.buildActivity(com.solsatra.android.ANMP.GloftAQHM.Gllive_Login.class, intent).setup().get();
		((android.widget.EditText) login.findViewById(R.id.username)).setText("toucher");
		((android.widget.EditText) login.findViewById(R.id.password)).setText("toucherpass");
		login.findViewById(R.id.connect).performClick();
		waitFor(() -> GameWorld.onlineUser != null);
		assertTrue(drawn().startsWith("MORE  SIGNED IN|"));
		assertTrue(drawn().contains("|LOG OUT|SOCIAL|"));
		tap(300, 400); // LOG OUT
		waitFor(() -> GameWorld.onlineUser == null);
		assertFalse(unnamed.LoginLauncher.hasCredentials("gllive"));
		assertTrue(drawn().startsWith("MORE|"));
	}

	/** The words the current screen shows, each followed by '|'. */
	private static String drawn()
	{
		final StringBuilder words = new StringBuilder();
		GameWorld.drawScreen(new a.a.b.y(new Canvas(Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				words.append(text).append('|');
			}
		}));
		return words.toString();
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
	}

	private void tap(int x, int y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		tick(1);
		touch(MotionEvent.ACTION_UP, x, y);
		tick(2);
	}

	/** A finger at (x, y) of the game's 854x480 frame, where the view shows that point. */
	private void touch(int action, int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		float fit = Math.min(view.getWidth() / 854f, view.getHeight() / 480f);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (view.getWidth() - 854 * fit) / 2 + x * fit, (view.getHeight() - 480 * fit) / 2 + y * fit, 0));
	}

	/** Android's BACK key, pressed and let go. */
	private void back()
	{
		host.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tick(1);
		host.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		tick(1);
	}

	/** n ticks of the game's loop. */
	private static void tick(int n)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / com.solsatra.android.ANMP.GloftAQHM.S854x480.Config.tickRate * n));
	}
}
