package framework.core.engine;

/**
 * The game's drawing surface. Start sets its scale, logging and memory bounds before any game
 * screen exists.
 */
public abstract class EngineCore
{
	public static EngineCore instance;

	static float scaleX = 1.0f;
	static float scaleY = 1.0f;
	static boolean debugEnabled;
	static boolean traceEnabled;
	static int minimumMemory;
	static int maximumMemory;

	public static void setScale(float x, float y)
	{
		scaleX = x;
		scaleY = y;
	}

	public static void setDebugEnabled(boolean enabled)
	{
		debugEnabled = enabled;
	}

	public static void setTraceEnabled(boolean enabled)
	{
		traceEnabled = enabled;
	}

	public static void setMinimumMemory(int bytes)
	{
		minimumMemory = bytes;
	}

	public static void setMaximumMemory(int bytes)
	{
		maximumMemory = bytes;
	}
}
