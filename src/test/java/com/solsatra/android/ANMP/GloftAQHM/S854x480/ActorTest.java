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
		assertEquals(100 << 8, p.posX);
		assertEquals(50 << 8, p.posY);
		assertEquals(40, p.getHealth());
		assertSame(p, GameWorld.player);
	}

	@Test
	public void walksToItsWaypointAndStops()
	{
		Actor a = Actor.create(15, record(3, 0, 0));
		a.currentAction = new Point(40 << 8, 0);
		assertEquals(3, a.tickAction(512, 1));
		assertEquals(512, a.posX);
		int result = 3;
		for (int i = 0; i < 100 && result == 3; i++)
			result = a.tickAction(512, 1);
		assertEquals(1, result);
		assertEquals(40 << 8, a.posX);
		assertEquals(0, a.posY);
	}
}
