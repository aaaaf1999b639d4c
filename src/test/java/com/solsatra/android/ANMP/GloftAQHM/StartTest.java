/*
 * Tests the Start launcher activity in its two modes, chosen by GameSettings.returnsResult. When
 * it is off, Start sets the screen size, launches GameHostActivity and finishes at once. When it
 * is on, nothing happens until onResume, which starts the game for request 274. Once the game
 * comes back, Start finishes with result 274 and does not relaunch it. The static fields are reset
 * around every test so each test starts from the same state.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.content.Intent;

import com.solsatra.android.common.AppContext;

import framework.core.config.GameSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Before
	public void reset()
	{
		// AppContext and GameSettings are static, so each test starts with no size chosen and with
		// launcher mode.
		AppContext.screenSize = null;
		GameSettings.returnsResult = false;
	}

	@After
	public void clear()
	{
		GameSettings.returnsResult = false;
	}

	@Test
	public void launcherPicksTheBuiltSizeStartsTheGameAndFinishes()
	{
		// The launch intent comes from the manifest, so Start sees the same intent as when it is
		// opened from the home screen.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.solsatra.android.ANMP.GloftAQHM");
		Activity start = Robolectric.buildActivity(Start.class, launch).setup().get();
		assertTrue(start.isFinishing());
		assertTrue(GameSettings.startCreated);
		assertEquals("854x480", AppContext.screenSize);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals("com.solsatra.android.ANMP.GloftAQHM.GameHostActivity", next.getComponent().getClassName());
	}

	@Test
	public void resultModeStartsTheGameForRequest274OnResumeAndOnceItIsLeftReturns274WithoutStartingItAgain()
	{
		GameSettings.returnsResult = true;
		ActivityController<Start> controller = Robolectric.buildActivity(Start.class).create();
		assertFalse(controller.get().isFinishing());
		// In result mode onCreate does nothing yet; the size is only set once the activity
		// resumes.
		assertNull(AppContext.screenSize);
		controller.start().resume();
		assertEquals("854x480", AppContext.screenSize);
		ShadowActivity.IntentForResult game = shadowOf(controller.get()).getNextStartedActivityForResult();
		assertEquals(274, game.requestCode);

		controller.pause().stop();
		// Delivers a cancelled result for the game's request while Start is stopped, as when the
		// player leaves the game.
		shadowOf(controller.get()).receiveResult(game.intent, Activity.RESULT_CANCELED, null);
		controller.restart().start().resume();
		assertEquals(274, shadowOf(controller.get()).getResultCode());
		assertTrue(controller.get().isFinishing());
		// Null here shows that the second resume did not start the game again.
		assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
	}

	@Test
	public void resultModeAnyOtherResultOnlyFinishesAndDestroyStillReturns274()
	{
		GameSettings.returnsResult = true;
		ActivityController<Start> controller = Robolectric.buildActivity(Start.class).create();
		// Request code 1 is not the game's 274, so Start only finishes. The result stays
		// RESULT_CANCELED until destroy sets 274.
		controller.get().onActivityResult(1, Activity.RESULT_OK, null);
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
		controller.destroy();
		assertEquals(274, shadowOf(controller.get()).getResultCode());
	}
}
