/*
 * Renders an actor of kind 22 into an 854x480 bitmap in native graphics mode and checks that it
 * appears as a box in its tile map's colour, standing on its position. With the camera at 0,0,
 * world pixels equal screen pixels.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import a.a.b.y;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaceholderTest
{
	/**
	 * Only the position is set, so the actor has no group and no values of its own.
	 */
	private static short[] record(int x, int y)
	{
		short[] r = new short[24];
		r[2] = (short) x;
		r[3] = (short) y;
		return r;
	}

	@Test
	public void anActorWithoutSpriteDataShowsAsABoxInItsSheetsColour()
	{
		Bitmap screen = Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888);
		GLLib.graphics = new y(new Canvas(screen));
		GameWorld.setCamera(0, 0);
		// A player is created first, at (300, 300), well away from the pixels checked.
		Actor.create(0, record(300, 300));
		Actor a = Actor.create(22, record(100, 100));
		a.render(GLLib.graphics);
		// graphics is cleared after rendering so nothing later draws into this bitmap.
		GLLib.graphics = null;
		// the box stands on the actor's position
		assertEquals(0xFF000000 | a.sprite.getTileMap().color, screen.getPixel(100, 100 - TileMap.SIZE / 2));
		// Two pixels below the position the bitmap is still 0, so the box lies only above the
		// position.
		assertEquals(0, screen.getPixel(100, 100 + 2));
	}
}
