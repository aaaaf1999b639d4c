package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * The game's shared state and helpers: keys, pointer and frame, drawing and maths.
 */
public class GLLib
{
	// ---- keys, pointer and frame ----

	/** Ticks run since the game was built, and the milliseconds since the tick before this one. */
	public static int frameCounter;
	static int frameTime;

	/**
	 * Keys down, and keys pressed since the last tick, one bit a key: bit n for the digit n,
	 * 10 to 13 for up, down, left and right, 14 for fire, 15 for *, 16 for #, 17 and 18 for the
	 * left and right soft keys.
	 */
	static int keysHeld;
	static int keysPressed;
	private static final int[] KEY_CODES = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, -1, -2, -3, -4, -5, 42, 35, -6, -7 };

	/** Up to ten pointers by id: where each is, and what it did since the last tick. */
	static final int[] pointerX = new int[10];
	static final int[] pointerY = new int[10];
	private static final boolean[] pointerDown = new boolean[10];
	private static final boolean[] pointerPressed = new boolean[10];
	private static final boolean[] pointerDragged = new boolean[10];
	private static final boolean[] pointerReleased = new boolean[10];

	/** Records a key going down or up; codes without a bit are ignored. */
	static void setKey(int keyCode, boolean down)
	{
		for (int bit = 0; bit < KEY_CODES.length; bit++)
			if (KEY_CODES[bit] == keyCode)
			{
				if (down)
				{
					keysHeld |= 1 << bit;
					keysPressed |= 1 << bit;
				}
				else
					keysHeld &= ~(1 << bit);
			}
	}

	/** Records pointer id at (x, y): action 0 presses, 1 drags, 2 releases. Ids past 9 are ignored. */
	static void setPointer(int id, int x, int y, int action)
	{
		if (id < 0 || id >= pointerX.length)
			return;
		pointerX[id] = x;
		pointerY[id] = y;
		pointerDown[id] = action != 2;
		pointerPressed[id] |= action == 0;
		pointerDragged[id] = action == 1;
		pointerReleased[id] |= action == 2;
	}

	static boolean isPointerPressed(int id)
	{
		return pointerPressed[id];
	}

	static boolean isPointerDragged(int id)
	{
		return pointerDragged[id];
	}

	/** The pointer is on the screen. */
	static boolean isPointerHeld(int id)
	{
		return pointerDown[id];
	}

	static boolean isPointerReleased(int id)
	{
		return pointerReleased[id];
	}

	/** Forgets every pointer, as if none had touched. */
	static void resetPointers()
	{
		for (int i = 0; i < pointerX.length; i++)
			pointerDown[i] = pointerPressed[i] = pointerDragged[i] = pointerReleased[i] = false;
	}

	/** Ends a tick: counts it and clears what happened during it. */
	static void endFrame()
	{
		frameCounter++;
		keysPressed = 0;
		for (int i = 0; i < pointerX.length; i++)
			pointerPressed[i] = pointerDragged[i] = pointerReleased[i] = false;
	}

	/** Lets go of all keys, pointers and frame counts when the game ends. */
	static void releaseAll()
	{
		keysHeld = keysPressed = 0;
		resetPointers();
		frameCounter = frameTime = 0;
	}

	// ---- drawing ----

	// ---- maths ----
}
