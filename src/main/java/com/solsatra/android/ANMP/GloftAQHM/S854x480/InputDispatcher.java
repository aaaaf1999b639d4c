package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * Hands each touch on to the game where the game takes touches directly: GameWorld's pointer
 * state (pointerDown while a finger drags, pointerDeltaY, the last touch point for isPointerIn).
 */
class InputDispatcher
{
	/** How far (pixels) a finger moves before its touch counts as a drag. */
	static final int DRAG_SLOP = 8;
	private static int pressX, pressY;

	/** Whether the device has a touch screen, so the game offers what only touches reach. */
	static boolean isAvailable()
	{
		return com.solsatra.android.common.AppContext.getContext().getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_TOUCHSCREEN);
	}

	static void pointerPressed(int x, int y)
	{
		GameWorld.touching = true;
		pressX = x;
		pressY = y;
		GameWorld.touchX = x;
		GameWorld.touchY = y;
		GameWorld.pointerDeltaY = 0;
	}

	static void pointerDragged(int x, int y)
	{
		GameWorld.pointerDown |= Math.abs(x - pressX) > DRAG_SLOP || Math.abs(y - pressY) > DRAG_SLOP;
		GameWorld.pointerDeltaY = y - GameWorld.touchY;
		GameWorld.touchX = x;
		GameWorld.touchY = y;
	}

	static void pointerReleased(int x, int y)
	{
		GameWorld.touching = GameWorld.pointerDown = false;
		GameWorld.pointerDeltaY = 0;
		GameWorld.touchX = x;
		GameWorld.touchY = y;
	}
}
