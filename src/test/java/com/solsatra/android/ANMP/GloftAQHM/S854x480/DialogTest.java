/*
 * Tests the dialog's paging: text 0 wraps to nine lines, shown four to a page over three pages. A
 * key-driven dialog holds dialogOpen until its slide-out ends, while a timed dialog spreads its
 * delay over its pages. The host is built and then paused, and ticks() calls dialogText.update
 * directly, with KEY_OK pressed or not.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import com.solsatra.android.ANMP.GloftAQHM.GameHostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The dialog box's paging rules, as the game shows it (GameWorld.showDialog, paintDialog). */
@RunWith(RobolectricTestRunner.class)
public class DialogTest
{
	/** Nine lines (three pages of four) in the dialog's width, then one line. */
	@Before
	public void texts()
	{
		// Clearing the engine makes setup build a fresh one instead of reusing one left by an
		// earlier test.
		GloftAQHM.engine = null;
		// Pausing stops the loop, so only ticks() moves the dialog forward.
		Robolectric.buildActivity(GameHostActivity.class).setup().pause();
		// The "#1" prefix is stripped by substring(2) before wrapping. The 81 copies of "abcdefgh
		// " wrap to 9 lines, which the assert below checks.
		StringBuilder nine = new StringBuilder("#1");
		for (int i = 0; i < 9 * 9; i++)
			nine.append("abcdefgh ");
		GameWorld.texts = new String[] { nine.toString(), "#0One line." };
		assertEquals(9, GameWorld.fonts[3].wrapText(GameWorld.texts[0].substring(2), GameWorld.getLayoutParam(16, 5, 5))[0]);
		GameWorld.dialogOpen = false;
	}

	private static void ticks(int n, boolean ok)
	{
		for (int i = 0; i < n; i++)
		{
			GLLib.keysPressed = ok ? GameWorld.KEY_OK : 0;
			GameWorld.dialogText.update();
		}
		// Clearing the keys afterwards keeps a stray OK from reaching whatever runs next.
		GLLib.keysPressed = 0;
	}

	@Test
	public void keyDrivenTextTurnsAPageOnEachOkAndHoldsTheGameUntilItHasSlidOut()
	{
		GameWorld.showDialog(0, 1, 0);
		assertTrue(GameWorld.dialogOpen);
		ticks(100, false);
		// Pages 2 and 3 of text 0, then text 1: the box still shows.
		ticks(3, true);
		ticks(20, false);
		assertTrue(GameWorld.dialogText.isReady());
		// The last page's OK slides the box out (7 ticks) and frees it.
		ticks(1, true);
		ticks(7, false);
		assertTrue(GameWorld.dialogOpen);
		ticks(1, false);
		assertFalse(GameWorld.dialogText.isReady());
		assertFalse(GameWorld.dialogOpen);
	}

	@Test
	public void timedTextSpreadsItsDelayOverThePagesAndDoesNotHoldTheGame()
	{
		// 7 ticks slide in, then 600 ticks over 3 pages (200 each), then 8 ticks slide out.
		GameWorld.showDialog(0, 0, 600);
		assertFalse(GameWorld.dialogOpen);
		ticks(614, false);
		assertTrue(GameWorld.dialogText.isReady());
		ticks(1, false);
		assertFalse(GameWorld.dialogText.isReady());
		// Above 1000 the surplus is the delay: 1200 is 200, one page of text 1.
		GameWorld.showDialog(1, 1, 1200);
		ticks(214, false);
		assertTrue(GameWorld.dialogText.isReady());
		ticks(1, false);
		assertFalse(GameWorld.dialogText.isReady());
	}
}
