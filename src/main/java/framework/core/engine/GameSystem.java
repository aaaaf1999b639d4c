/*
 * Stores two display switches that EngineCore reads: keepScreenOn once when a canvas view is
 * built, and showFrameRate on every draw.
 */
package framework.core.engine;

/**
 * Engine-wide switches that Start sets before the game is created.
 */
public class GameSystem
{
	public static boolean keepScreenOn;
	public static boolean showFrameRate;

	public static void configure(boolean keepScreenOn, boolean showFrameRate)
	{
		GameSystem.keepScreenOn = keepScreenOn;
		GameSystem.showFrameRate = showFrameRate;
	}
}
