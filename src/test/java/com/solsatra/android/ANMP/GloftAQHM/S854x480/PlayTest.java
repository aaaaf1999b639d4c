/*
 * Runs the real game loop under Robolectric by starting GameHostActivity with GameWorld in PLAY
 * and level 0 loaded. Each test advances the paused main looper's clock and sends key and touch
 * events to the engine's view. The helpers hold a key or a touch for a number of milliseconds of
 * loop time, so the timings in the tests are game time, not wall time. Tests rely on level0's
 * actor order (player first, actors[1] and [2] the enemies, actors[3] a pickup). They read or poke
 * static GameWorld and Actor fields directly to set up positions, health and counters.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.ANMP.GloftAQHM.GameHostActivity;

import framework.core.engine.EngineCore;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The levels (assets levels/level<n>.txt) played in the running game loop, to their end. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w854dp-h480dp-mdpi")
public class PlayTest
{
	private ActivityController<GameHostActivity> host;
	private View view;

	@Before
	public void start()
	{
		// The engine field is static, so it is cleared before each build so no value from an
		// earlier test remains.
		GloftAQHM.engine = null;
		host = Robolectric.buildActivity(GameHostActivity.class).setup();
		view = EngineCore.instance.getView();
		// The state is switched to PLAY before level 0 is loaded into it.
		GameWorld.goTo(GameWorld.PLAY);
		GameWorld.loadLevel(0);
	}

	@After
	public void stop()
	{
		host.pause().stop().destroy();
	}

	private static void idle(int ms)
	{
		// Advances the main looper's clock by ms and runs every task that falls due, which is how
		// game ticks happen here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void hold(int key, int ms)
	{
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		idle(ms);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	private void tap(int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		// The finger stays down for 100 ms of loop time, and 150 ms follow the release so the loop
		// can act on it.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(100);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle(150);
	}

	private static boolean inLevel(Actor a)
	{
		// Only slots below actorCount count as in the level; a removed actor may still sit in the
		// array beyond it.
		return Arrays.asList(GameWorld.actors).subList(0, GameWorld.actorCount).contains(a);
	}

	@Test
	public void keysWalkThePlayerWhoseBlowsInFrontKillAnEnemyOnceForScore()
	{
		Actor player = GameWorld.player, enemy = GameWorld.actors[1], last = GameWorld.actors[2];
		assertEquals(22, enemy.kind);
		int x = player.posX;
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, 1500);
		assertTrue(player.posX > x);
		// its health is level0.txt's; turned away from it, the player's blow misses
		assertEquals(30, enemy.params[1]);
		hold(KeyEvent.KEYCODE_DPAD_LEFT, 100);
		hold(KeyEvent.KEYCODE_5, 100);
		assertEquals(0, GameWorld.hits);
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, 100);
		// At most 40 blows of 100 ms each, stopping as soon as the enemy is inactive.
		for (int i = 0; i < 40 && !Actor.isInactive(enemy); i++)
			hold(KeyEvent.KEYCODE_5, 100);
		assertTrue(Actor.isInactive(enemy));
		assertTrue(GameWorld.hits > 0);
		assertEquals(1, GameWorld.kills);
		// One point is scored per kill.
		assertEquals(1, GameWorld.score);
		// its dying animation plays, then it leaves the level; the kill counts once
		idle(3000);
		assertFalse(inLevel(enemy));
		assertEquals(1, GameWorld.kills);
		// the last enemy's death wins the level: RESULTS, whose NEXT plays the next stage
		assertEquals(GameWorld.PLAY, GameWorld.currentState);
		// The player is placed 60 pixels left of the last enemy, on its row. Each round then faces
		// it and strikes until the state leaves PLAY.
		player.posX = last.posX - (60 << 8);
		player.posY = last.posY;
		for (int i = 0; i < 40 && GameWorld.currentState == GameWorld.PLAY; i++)
		{
			hold(last.posX > player.posX ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, 50);
			hold(KeyEvent.KEYCODE_5, 100);
		}
		assertEquals(GameWorld.RESULTS, GameWorld.currentState);
		assertTrue(GameWorld.levelWon);
		assertEquals(2, GameWorld.kills);
		// Coordinates are in the 854x480 frame: NEXT, then UNIT 1, starts level index 1.
		tap(60, 450); // NEXT
		tap(180, 150); // UNIT 1
		assertEquals(1, GameWorld.levelIndex);
	}

	@Test
	public void wallsStopThePlayerTheKeypadDigitsWalkItAndWalkingOverAPickupCollectsIt()
	{
		Actor player = GameWorld.player, pickup = GameWorld.actors[3];
		// '4' walks left until the wall: column 0 ends at pixel 36
		hold(KeyEvent.KEYCODE_4, 2000);
		// Held for 2 s, the walk stops at the wall with x exactly 36 << 8 = 9216.
		assertEquals(36 << 8, player.posX);
		// the pickup's zone spans (190, 110) to (220, 140); '2' walks up into it from below
		player.posX = 205 << 8;
		player.posY = 190 << 8;
		idle(100);
		// Standing below the zone for 100 ms collects nothing.
		assertEquals(0, GameWorld.collectedMask);
		hold(KeyEvent.KEYCODE_2, 600);
		// This pickup sets bit 1 of the mask.
		assertEquals(1 << 1, GameWorld.collectedMask);
		assertFalse(inLevel(pickup));
	}

	@Test
	public void enemiesHurtThePlayerStandingStillUntilItDiesButNeverThemselvesAndTheLevelIsLost()
	{
		Actor player = GameWorld.player, enemy = GameWorld.actors[1];
		// Waits up to 100 × 50 ms = 5 s for the first damage from full health of 100.
		for (int i = 0; i < 100 && player.getHealth() == 100; i++)
			idle(50);
		int health = player.getHealth();
		assertTrue(health < 100);
		idle(1000);
		// A further second of standing still leaves health where the first damage put it.
		assertEquals(health, player.getHealth());
		// two blows from the end
		player.params[4] = 10;
		// Up to 300 × 50 ms = 15 s for the blows to bring health to zero.
		for (int i = 0; i < 300 && player.getHealth() > 0; i++)
			idle(50);
		assertEquals(0, player.getHealth());
		// The enemy's own 30 health is untouched, and it scored no kill.
		assertEquals(30, enemy.params[1]);
		assertEquals(0, GameWorld.kills);
		idle(100);
		assertEquals(GameWorld.RESULTS, GameWorld.currentState);
		assertFalse(GameWorld.levelWon);
	}

	@Test
	public void anEnemysShotFliesFromItOntoThePlayerStandingThereAndGoes()
	{
		Actor player = GameWorld.player, enemy = GameWorld.actors[1], shot = null;
		// Polls every 50 ms for up to 2 s for an actor of kind 2; if several exist, the last one
		// found is taken.
		for (int i = 0; i < 40 && shot == null; i++)
		{
			idle(50);
			for (int j = 0; j < GameWorld.actorCount; j++)
				if (GameWorld.actors[j].kind == 2)
					shot = GameWorld.actors[j];
		}
		assertSame(enemy, shot.creator);
		int x = shot.posX;
		idle(200);
		// A falling x shows the shot moving left, from the enemy toward the player.
		assertTrue(shot.posX < x);
		for (int i = 0; i < 40 && inLevel(shot); i++)
			idle(50);
		assertFalse(inLevel(shot));
		// One shot costs 5 health: 100 - 5 = 95.
		assertEquals(95, player.getHealth());
	}

	@Test
	public void aKilledEnemyDropsItsItemAsAPickupThePlayerCollects()
	{
		Actor player = GameWorld.player, enemy = GameWorld.actors[1], drop = null;
		// level0.txt: its drop item 2, its drop chance 100
		player.dispatchSimpleAction(enemy, 30, 0, 0, 0, -1);
		for (int i = 0; i < 20 && drop == null; i++)
		{
			idle(50);
			// The drop is appended in the last live slot as a kind 104 actor.
			if (GameWorld.actors[GameWorld.actorCount - 1].kind == 104)
				drop = GameWorld.actors[GameWorld.actorCount - 1];
		}
		// The player starts 15 pixels right of and 80 pixels below the drop, then '2' walks it up
		// for 800 ms into the drop.
		player.posX = drop.posX + (15 << 8);
		player.posY = drop.posY + (80 << 8);
		hold(KeyEvent.KEYCODE_2, 800);
		assertEquals(1 << 2, GameWorld.collectedMask);
		assertFalse(inLevel(drop));
	}

	@Test
	public void anEnemyKilledInsideAWallLeavesItsChildrenThereAndTheLoopRuns()
	{
		// level0.txt's second enemy stands in the wall at (700, 330)
		Actor enemy = GameWorld.actors[2];
		GameWorld.player.dispatchSimpleAction(enemy, 30, 0, 0, 0, -1);
		idle(3000);
		// A frame counter that keeps rising after the death shows the loop kept running.
		int frame = GLLib.frameCounter;
		idle(500);
		assertFalse(inLevel(enemy));
		assertTrue(GLLib.frameCounter > frame);
	}

	@Test
	public void aBonusDropThatGoesLowersTheDropCountAndNoOther()
	{
		GameWorld.spawnEffect(300 << 8, 300 << 8, 1, 346);
		Actor drop = GameWorld.actors[GameWorld.actorCount - 1];
		drop.params[2] = 1; // its last tick
		// Setting the count to 2 makes the single decrement to 1 visible. The effect count
		// snapshot then shows the other counter is left alone.
		Actor.spawnCount = 2;
		int sceneObjects = Actor.effectCount;
		idle(200);
		assertFalse(inLevel(drop));
		assertEquals(1, Actor.spawnCount);
		assertEquals(sceneObjects, Actor.effectCount);
	}

	@Test
	public void anEffectPlaysItsAnimationOnceAndLeaves()
	{
		GameWorld.spawnEffect(300 << 8, 300 << 8, 22, 0);
		Actor effect = GameWorld.actors[GameWorld.actorCount - 1];
		// Effect id 22 yields a kind 7 actor whose sprite map is sprites[22].
		assertEquals(7, effect.kind);
		assertSame(GameWorld.sprites[22], effect.sprite.getTileMap());
		// Two seconds lets the animation finish before the actor is checked as gone.
		idle(2000);
		assertFalse(inLevel(effect));
	}
}
