/*
 * Runs the game as an activity started for a result and checks that Start passes the outcome back
 * and stops. Robolectric launches nothing by itself, so the test takes the intent Start recorded,
 * builds the game host from it and plays to an exit. It then hands the host's result code and
 * intent to Start by hand, before moving Start through restart, resume and destroy.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.view.KeyEvent;

import framework.core.config.GameSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command with the launcher started for a result (GameSettings.returnsResult, as its
 * caller sets it): Start starts the game for request 274; the player leaves the game (BACK on the
 * main menu, YES), Start gets the game's result, returns 274 and finishes, starting nothing again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class LaunchResult
{
	@Test
	public void startedForAResult() throws Exception
	{
		Launch.startServers();
		// Set before Start is built so its start-up already sees it.
		GameSettings.returnsResult = true;
		ActivityController<Start> start = Robolectric.buildActivity(Start.class).setup();
		Launch.show(start.get());
		ShadowActivity.IntentForResult game = shadowOf(start.get()).getNextStartedActivityForResult();
		System.out.println("starts " + game.intent.getComponent().getClassName() + " for request " + game.requestCode);
		// Start is paused and stopped as it would be with the game on top.
		start.pause().stop();
		ActivityController<GameHostActivity> host = Robolectric.buildActivity(GameHostActivity.class, game.intent).setup();
		Launch.show(host.get());
		LaunchDisplays.toMenu();
		LaunchDisplays.key(KeyEvent.KEYCODE_BACK, "BACK on the main menu");
		LaunchDisplays.tap(527, 300, "YES");
		System.out.println("game " + (host.get().isFinishing() ? "finishing" : "running") + "; Start gets its result for request " + game.requestCode);
		// receiveResult calls Start's onActivityResult with the host's result code and intent, the
		// step the system takes when the game finishes.
		shadowOf(start.get()).receiveResult(game.intent, shadowOf(host.get()).getResultCode(), shadowOf(host.get()).getResultIntent());
		host.pause().stop().destroy();
		// A null from getNextStartedActivityForResult means Start did not launch the game a second
		// time on resume.
		start.restart().start().resume();
		System.out.println("Start returns " + shadowOf(start.get()).getResultCode() + (start.get().isFinishing() ? ", finishing" : ", running")
				+ "; starts the game again: " + (shadowOf(start.get()).getNextStartedActivityForResult() == null ? "no" : "yes"));
		start.destroy();
		System.out.println("Start destroyed: returns " + shadowOf(start.get()).getResultCode());
	}
}
