/*
 * Holds the state that every part of the game reads between ticks, plus small helpers over it. The
 * loop records key and pointer events through setKey and setPointer as they arrive. The tick's
 * code reads them through keysHeld, keysPressed and the pointer queries. endFrame then counts the
 * tick and clears the per-tick flags, so each press is seen for exactly one tick. The drawing
 * helpers act on graphics only while a paint has set it, and the maths helpers share one 8-bit
 * fixed point in which fixedOne, 256, is 1.0.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import a.a.b.y;

/**
 * The game's shared state and helpers: keys, pointer and frame, drawing and maths.
 */
public class GLLib
{
	// ---- keys, pointer and frame ----
	/** Ticks run since the game was built; the game loop counts it up. */
	public static int frameCounter;
	/** Milliseconds since the tick before this one (frameDelta the same). */
	public static int frameTime = 1000 / Config.tickRate;
	/**
	 * frameTime starts at the nominal period in integer division, so a rate of 30 gives 33, not
	 * 33.3. The loop overwrites both fields with each tick's measured time.
	 */
	public static int frameDelta = frameTime;

	/**
	 * Keys down, and keys pressed since the last tick, one bit a key: bit n for the digit n,
	 * 10 to 13 for up, down, left and right, 14 for fire, 15 for *, 16 for #, 17 and 18 for the
	 * left and right soft keys (GameWorld's KEY_ masks). The keypad's 2, 4, 6 and 8 also press up,
	 * left, right and down.
	 */
	static int keysHeld;
	static int keysPressed;
	/**
	 * A key code's index in this table is its bit in keysHeld and keysPressed.
	 */
	private static final int[] KEY_CODES = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, -1, -2, -3, -4, -5, 42, 35, -6, -7 };
	/**
	 * This table is also indexed by bit. Entries 2, 4, 6 and 8 add a direction mask, so those
	 * digits and their direction go down and up together; later bits add nothing.
	 */
	private static final int[] KEY_ALSO = { 0, 0, GameWorld.KEY_UP, 0, GameWorld.KEY_LEFT, 0, GameWorld.KEY_RIGHT, 0, GameWorld.KEY_DOWN };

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
		// The loop does not stop at the first match, so every entry equal to the code adds its
		// bit.
		for (int bit = 0; bit < KEY_CODES.length; bit++)
			if (KEY_CODES[bit] == keyCode)
			{
				// Example: key code 52 sits at index 4, so the mask is 1 << 4 | KEY_LEFT, which is
				// 0x1010. Releasing that key clears KEY_LEFT too, even while the key at index 12
				// still holds left down.
				int mask = 1 << bit | (bit < KEY_ALSO.length ? KEY_ALSO[bit] : 0);
				if (down)
				{
					keysHeld |= mask;
					// keysPressed is only set here and is cleared by endFrame, so a key pressed
					// and released within one tick still reads as pressed for that tick.
					keysPressed |= mask;
				}
				else
					keysHeld &= ~mask;
			}
	}

	/** Records pointer id at (x, y): action 0 presses, 1 drags, 2 releases. Ids past 9 are ignored. */
	static void setPointer(int id, int x, int y, int action)
	{
		// A bad id is dropped before any array is touched; the query methods below have no such
		// check and need an id from 0 to 9.
		if (id < 0 || id >= pointerX.length)
			return;
		pointerX[id] = x;
		pointerY[id] = y;
		// Pressed and released are or-ed in, so a tap whose press and release land in the same
		// tick shows both. Dragged is overwritten, so it reflects only the last event.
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
		// Positions are kept; only the state flags go false.
		for (int i = 0; i < pointerX.length; i++)
			pointerDown[i] = pointerPressed[i] = pointerDragged[i] = pointerReleased[i] = false;
	}

	/** Ends a tick: counts it and clears what happened during it. */
	static void endFrame()
	{
		// This runs after the tick's update and paint. Held state (keysHeld, pointerDown)
		// survives, and only the per-tick edges are cleared.
		frameCounter++;
		keysPressed = 0;
		for (int i = 0; i < pointerX.length; i++)
			pointerPressed[i] = pointerDragged[i] = pointerReleased[i] = false;
	}

	/** The game is leaving its screen for GameWorld.nextState. */
	static boolean isInterrupted()
	{
		// True from a GameWorld.goTo until the next updateScreens applies the change.
		return GameWorld.nextState != GameWorld.currentState;
	}

	/** The last purchase's result, as GameWorld keeps it. */
	static int getResultCode()
	{
		return GameWorld.getResultCode();
	}

	/** Lets go of all keys, pointers and frame counts when the game ends. */
	static void releaseAll()
	{
		keysHeld = keysPressed = 0;
		resetPointers();
		// With frameTime at 0, an Animator passes 0 to its animation until the loop measures a
		// tick again.
		frameCounter = frameTime = 0;
	}

	// ---- drawing ----
	/** The Graphics being drawn on during a paint; null outside painting. */
	public static y graphics;
	/**
	 * The colour always carries an alpha byte: setColor forces it opaque, while setAlphaColor
	 * keeps the caller's. fillAlphaRect is the only reader, so after a setColor, fillAlphaRect
	 * draws fully opaque.
	 */
	private static int color = 0xFF000000;
	/** The end points of the last line clipLine kept: {x1, y1}, {x2, y2}. */
	public static int[][] clipPoints = new int[2][2];
	private static int effects;

	public static void setColor(int rgb)
	{
		color = 0xFF000000 | rgb;
		// color is updated even with no graphics, so a later alpha fill still uses it.
		if (graphics != null)
			graphics.setColor(rgb);
	}

	public static void ah(int rgb)
	{
		setColor(rgb);
	}

	/** A colour with alpha (0xAARRGGBB) for the next fillAlphaRect. */
	public static void setAlphaColor(int argb)
	{
		color = argb;
	}

	public static void am(int argb)
	{
		setAlphaColor(argb);
	}

	public static void fillRect(y g, int x, int y, int w, int h)
	{
		if (g != null)
			g.fillRect(x, y, w, h);
	}

	public static void g(int x, int y, int w, int h)
	{
		if (graphics != null)
			graphics.drawRect(x, y, w, h);
	}

	public static void drawRect(y g, int x, int y, int w, int h)
	{
		if (g != null)
			g.drawRect(x, y, w, h);
	}

	public static void fillAlphaRect(y g, int x, int y, int w, int h)
	{
		if (g != null)
		{
			g.setARGBColor(color);
			g.fillRect(x, y, w, h);
		}
	}

	public static void l(y g, int x, int y, int w, int h)
	{
		fillAlphaRect(g, x, y, w, h);
	}

	public static void drawLine(int x1, int y1, int x2, int y2)
	{
		if (graphics != null)
			graphics.drawLine(x1, y1, x2, y2);
	}

	public static void setClip(int x, int y, int w, int h)
	{
		setGraphicsClip(graphics, x, y, w, h);
	}

	public static void setGraphicsClip(y g, int x, int y, int w, int h)
	{
		if (g != null)
			g.setClip(x, y, w, h);
	}

	/**
	 * Clips the line (x1, y1)-(x2, y2) to the rectangle left, top, right, bottom; the kept part
	 * goes to clipPoints. Returns 0 when nothing of the line is inside, else 1.
	 */
	public static int clipLine(int x1, int y1, int x2, int y2, int left, int top, int right, int bottom)
	{
		// Parametric clipping with t in 16-bit fixed point: t0 and t1 mark where the kept part
		// starts and ends along the line, from 0 to 65536. Each edge gives p, the line's motion
		// against that edge, and q, the start's distance inside it. A p of 0 means the line runs
		// parallel to that edge, and it is rejected only when it starts outside.
		long t0 = 0, t1 = 1 << 16;
		int dx = x2 - x1, dy = y2 - y1;
		int[] p = {-dx, dx, -dy, dy};
		int[] q = {x1 - left, right - x1, y1 - top, bottom - y1};
		for (int i = 0; i < 4; i++)
		{
			if (p[i] == 0)
			{
				if (q[i] < 0)
					return 0;
				continue;
			}
			// Example: the line (0, 0)-(100, 0) against left 25 and right 75. The left edge gives
			// (-25 << 16) / -100 = 16384, which raises t0. The right edge gives (75 << 16) / 100 =
			// 49152, which lowers t1. The kept ends are x 25 and x 75.
			long t = ((long) q[i] << 16) / p[i];
			if (p[i] < 0)
				t0 = Math.max(t0, t);
			else
				t1 = Math.min(t1, t);
		}
		// t0 past t1 means the line enters through one edge after it has already left through
		// another, so it misses the rectangle.
		if (t0 > t1)
			return 0;
		// dx * t0 is computed as a long, so the product cannot overflow before the shift; the
		// result truncates toward zero.
		clipPoints[0][0] = x1 + (int) (dx * t0 >> 16);
		clipPoints[0][1] = y1 + (int) (dy * t0 >> 16);
		clipPoints[1][0] = x1 + (int) (dx * t1 >> 16);
		clipPoints[1][1] = y1 + (int) (dy * t1 >> 16);
		return 1;
	}

	/** Turns a drawing effect (a bit of the effect mask) on or off. */
	public static void enableEffect(int id)
	{
		// id must be 0 to 31; Java masks the shift count, so 32 would set bit 0 again.
		effects |= 1 << id;
	}

	public static void disableEffect(int id)
	{
		effects &= ~(1 << id);
	}

	public static void debugLog(String s)
	{
		android.util.Log.d("GLLib", s);
	}

	public static void trace(String s)
	{
		debugLog(s);
	}

	/** Reports a unit the player has selected. */
	public static void reportUnit()
	{
		debugLog("unit selected");
	}

	public static void logError(String s)
	{
		android.util.Log.e("GLLib", s);
	}

	public static void log(String s)
	{
		debugLog(s);
	}

	/** True while the game is paused (its loop stopped); GameWorld sets it. */
	static boolean suspended;

	static boolean isSuspended()
	{
		return suspended;
	}

	/** Sends a command to the app around the game (the ad controller); its answer is read back by name. */
	static void sendCommand(String command)
	{
		com.solsatra.android.ANMP.GloftAQHM.AdsBannerController.logger.onCommand(command);
	}

	// ---- maths ----
	/** One in the 8-bit fixed point of positions, sines and interpolation. */
	public static final int fixedOne = 256;
	public static final int interpScale = fixedOne;
	public static final int interpolationScale = fixedOne;
	public static final int bezierOne = fixedOne;
	/** The point interpolate computed. */
	public static int resultX;
	public static int resultY;
	/** The point interpolateBezier computed. */
	public static int bezierX;
	public static int bezierY;
	private static final java.util.Random rnd = new java.util.Random();

	public static int abs(int a)
	{
		return a < 0 ? -a : a;
	}

	public static int Z(int a)
	{
		return abs(a);
	}

	public static int min(int a, int b)
	{
		return a < b ? a : b;
	}

	public static int max(int a, int b)
	{
		return a > b ? a : b;
	}

	public static int minOf(int a, int b)
	{
		return min(a, b);
	}

	public static int maxOf(int a, int b)
	{
		return max(a, b);
	}

	/** A random number from min up to max (max itself excluded unless max <= min). */
	public static int random(int min, int max)
	{
		// nextInt needs a positive bound, which the max <= min test guarantees. Example: random(3,
		// 6) gives 3, 4 or 5.
		return max <= min ? min : min + rnd.nextInt(max - min);
	}

	public static int B(int min, int max)
	{
		return random(min, max);
	}

	/** An angle in degrees, 0 to 359, into 0 to 359. */
	public static int normalizeAngle(int a)
	{
		a %= 360;
		// Java's % keeps the sign, so -90 stays -90 and is then lifted to 270; 725 becomes 5.
		return a < 0 ? a + 360 : a;
	}

	/** The angle of the vector (dx, dy) in degrees, 0 along x, 90 along y. */
	public static int atan2(int dx, int dy)
	{
		// Screen y grows downward, so (0, 10) gives 90, straight down on screen, and (-1, 0) gives
		// 180.
		return normalizeAngle((int) Math.round(Math.toDegrees(Math.atan2(dy, dx))));
	}

	public static int C(int dx, int dy)
	{
		return atan2(dx, dy);
	}

	/** Cosine of an angle in degrees, times fixedOne. */
	public static int cos(int deg)
	{
		// Example: cos(60) is 0.5 * 256 = 128, and sin(90) is 256.
		return (int) Math.round(Math.cos(Math.toRadians(deg)) * fixedOne);
	}

	public static int X(int deg)
	{
		return cos(deg);
	}

	public static int sin(int deg)
	{
		return (int) Math.round(Math.sin(Math.toRadians(deg)) * fixedOne);
	}

	public static int W(int deg)
	{
		return sin(deg);
	}

	/** Fixed point (8 fraction bits) to whole units. */
	public static int fixedToInt(int f)
	{
		// An arithmetic shift floors: 384 gives 1, and -1 gives -1 rather than 0.
		return f >> 8;
	}

	public static int T(int f)
	{
		return fixedToInt(f);
	}

	public static int toPixel(int f)
	{
		return fixedToInt(f);
	}

	public static int toPixels(int f)
	{
		return fixedToInt(f);
	}

	/** Whole units to fixed point (8 fraction bits). */
	public static int toFixed(int i)
	{
		// Values beyond 8388607 in size wrap, as the shift leaves only 23 whole bits.
		return i << 8;
	}

	public static int S(int i)
	{
		return toFixed(i);
	}

	public static int toVelocity(int i)
	{
		return toFixed(i);
	}

	public static int scale(int i)
	{
		return toFixed(i);
	}

	/** The quadratic curve from (x0, y0) over (x1, y1) to (x2, y2) at t (0 to fixedOne) into resultX, resultY. */
	public static void interpolate(int x0, int y0, int x1, int y1, int x2, int y2, int t)
	{
		// With t at 128, u is also 128 and each weight is 16384, so the result is (x0 + 2 * x1 +
		// x2) / 4: points 0, 100, 0 give 50. The largest weight is 65536, so coordinates must stay
		// under 32768 in size for the products to fit in an int.
		int u = fixedOne - t;
		resultX = (u * u * x0 + 2 * u * t * x1 + t * t * x2) / (fixedOne * fixedOne);
		resultY = (u * u * y0 + 2 * u * t * y1 + t * t * y2) / (fixedOne * fixedOne);
	}

	/** As interpolate, into bezierX, bezierY. */
	public static void interpolateBezier(int x0, int y0, int x1, int y1, int x2, int y2, int t)
	{
		interpolate(x0, y0, x1, y1, x2, y2, t);
		bezierX = resultX;
		bezierY = resultY;
	}

	/** An item record's acuity value: the record's own number. */
	public static int getItemAcuity(int value)
	{
		return value;
	}
}
