/*
 * Turns pointer events into GameWorld's drag state. pointerPressed stores the press point and
 * zeroes pointerDeltaY. pointerDragged raises pointerDown once the finger strays past DRAG_SLOP
 * from that point, and stores the y movement since the previous event. pointerReleased clears
 * both.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * Hands each touch on to the game where the game takes touches directly: GameWorld's drag state
 * (pointerDown while a finger drags, pointerDeltaY). Where fingers are, GLLib keeps.
 */
class InputDispatcher
{
	/** How far (pixels) a finger moves before its touch counts as a drag. */
	static final int DRAG_SLOP = 8;
	private static int pressX, pressY, lastY;

	/** Whether the device has a touch screen, so the game offers what only touches reach. */
	static boolean isAvailable()
	{
		return com.solsatra.android.common.AppContext.getContext().getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_TOUCHSCREEN);
	}

	static void pointerPressed(int x, int y)
	{
		pressX = x;
		pressY = lastY = y;
		GameWorld.pointerDeltaY = 0;
	}

	static void pointerDragged(int x, int y)
	{
		// |= leaves pointerDown set even if the finger comes back inside the slop, and only
		// release clears it; for example, a press at y 100 and a drag to 109 gives 9 > 8, so it
		// turns true.
		GameWorld.pointerDown |= Math.abs(x - pressX) > DRAG_SLOP || Math.abs(y - pressY) > DRAG_SLOP;
		GameWorld.pointerDeltaY = y - lastY;
		lastY = y;
	}

	static void pointerReleased(int x, int y)
	{
		GameWorld.pointerDown = false;
		GameWorld.pointerDeltaY = 0;
	}
}
