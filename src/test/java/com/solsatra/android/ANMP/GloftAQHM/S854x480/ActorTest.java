/*
 * Unit tests that build single actors from raw short records with Actor.create and check what each
 * kind does: positions scaled to fixed point, hits lowering health until death, walking to a
 * waypoint, pickup zones, group spawning and a child's target. Actors reach one another only
 * through static GameWorld state (player, actors, actorCount, collectedMask), so effects carry
 * across tests that don't reset it. The record helper sets out the slots each test fills.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ActorTest
{
	/** A record of kind's layout: [1] group, [2] and [3] the position in pixels, then the kind's own values. */
	private static short[] record(int group, int x, int y, int... rest)
	{
		// Slot [0] and every slot past the given values stay zero, so a kind reads zero for any
		// value the test leaves out.
		short[] r = new short[24];
		r[1] = (short) group;
		r[2] = (short) x;
		r[3] = (short) y;
		for (int i = 0; i < rest.length; i++)
			r[4 + i] = (short) rest[i];
		return r;
	}

	@Test
	public void createsThePlayerFromItsRecord()
	{
		// [4] animation, [5] flags, [6] timer, [7] health
		Actor p = Actor.create(0, record(7, 100, 50, 3, 0, 0, 40));
		assertEquals(0, p.kind);
		assertEquals(7, p.groupId);
		// Positions are kept in 8-bit fixed point: 100 pixels becomes 100 << 8 = 25600.
		assertEquals(100 << 8, p.posX);
		assertEquals(50 << 8, p.posY);
		assertEquals(40, p.getHealth());
		assertSame(p, GameWorld.player);
	}

	@Test
	public void takesHitsUntilItDies()
	{
		Actor attacker = Actor.create(0, record(1, 0, 0, 0, 0, 0, 10));
		// kind 22: [7] health 30
		Actor victim = Actor.create(22, record(2, 40, 40, 0, 0, 0, 30));
		attacker.dispatchSimpleAction(victim, 20, 0, 0, 0, -1);
		// The first hit takes health from 30 to 10 and leaves the victim active in state 6. The
		// second hit takes it to -10, which gives state 7 and makes it inactive. The third hit is
		// ignored, so health stays at -10.
		assertEquals(10, victim.params[1]);
		assertEquals(6, victim.state);
		assertFalse(Actor.isInactive(victim));
		attacker.dispatchSimpleAction(victim, 20, 0, 0, 0, -1);
		assertEquals(7, victim.state);
		assertTrue(Actor.isInactive(victim));
		// a dead actor takes no more hits
		attacker.dispatchSimpleAction(victim, 20, 0, 0, 0, -1);
		assertEquals(-10, victim.params[1]);
	}

	@Test
	public void walksToItsWaypointAndStops()
	{
		Actor a = Actor.create(15, record(3, 0, 0));
		a.currentAction = new Point(40 << 8, 0);
		// A step of 512 is two pixels per tick. The result stays 3 while walking and becomes 1 on
		// arrival, after 20 steps for 40 pixels, well under the loop's 100.
		assertEquals(3, a.tickAction(512, 1));
		assertEquals(512, a.posX);
		int result = 3;
		for (int i = 0; i < 100 && result == 3; i++)
			result = a.tickAction(512, 1);
		assertEquals(1, result);
		assertEquals(40 << 8, a.posX);
		assertEquals(0, a.posY);
	}

	@Test
	public void aPickupZoneCollectsWhenThePlayerOverlapsIt()
	{
		Actor p = Actor.create(0, record(1, 0, 0, 0, 0, 0, 10));
		// kind 104: [4] [5] width and height, [6] flags, [7] subtype 5 (pickup), [12] pickup bit 3
		Actor zone = Actor.create(104, record(2, 90, 90, 40, 40, 0, 5, 0, 0, 0, 0, 3));
		zone.applyTilePath(3);
		// The zone at (90, 90), 40 by 40, spans 90 to 130; this box ends at 10 and misses it,
		// while the later box at 100 to 110 lies inside.
		p.bounds = new int[] {0, 0, 10 << 8, 10 << 8};
		zone.tick(false);
		assertFalse(p.pickupCollected);
		p.bounds = new int[] {100 << 8, 100 << 8, 110 << 8, 110 << 8};
		zone.tick(false);
		assertTrue(p.pickupCollected);
		// Pickup bit 3 from slot [12] sets mask bit 8 = 1 << 3.
		assertTrue((GameWorld.collectedMask & 8) != 0);
		assertTrue(zone.hasFlag(0x10000));
	}

	@Test
	public void aKind41ActorLosesTheHealthAHitTakes()
	{
		Actor attacker = Actor.create(0, record(1, 0, 0, 0, 0, 0, 10));
		// kind 41: [7] health 40
		Actor guard = Actor.create(41, record(2, 40, 40, 0, 0, 0, 40));
		guard.state = 1;
		attacker.dispatchSimpleAction(guard, 15, 0, 0, 0, -1);
		// Health 40 minus a 15-point hit leaves 25.
		assertEquals(25, guard.params[1]);
	}

	@Test
	public void kindsWithNoUpdateOfTheirOwnTickWithoutReadingAnotherKindsRecord()
	{
		Actor.create(11, record(2, 40, 40)).tick(false);
		Actor.create(4, record(2, 40, 40)).tick(false);
	}

	@Test
	public void aGroupMakesTheSpawnsItMayAndGoesOnPastARefusedOne()
	{
		int before = count(15);
		// A zeroed 9 by 40 table, so every unit's looked-up health is zero.
		Actor.hitMatrix = new int[9][40]; // the units' health by level (no table in the tree fills it)
		// kind 13: [6] budget, [9] 3 units, [12] only slot 5 (spawns, at most two alive), [17] no target
		Actor.create(13, record(3, 100, 100, 0, 0, 9999, 0, 0, 3, 0, 0, 32, 0, 0, 0, 0, -1)).tick(false);
		assertEquals(before + 2, count(15));
	}

	@Test
	public void aChildFliesToThePointItsParentGives()
	{
		Actor parent = Actor.create(22, record(2, 40, 40, 0, 0, 0, 30));
		Actor child = parent.spawnChild(90 << 8, 60 << 8, 1);
		assertEquals(90 << 8, child.params[8]);
		assertEquals(60 << 8, child.params[9]);
	}

	private static int count(int kind)
	{
		int n = 0;
		// Only the first actorCount slots are live; entries past it are not counted.
		for (int i = 0; i < GameWorld.actorCount; i++)
			if (GameWorld.actors[i].kind == kind)
				n++;
		return n;
	}
}
