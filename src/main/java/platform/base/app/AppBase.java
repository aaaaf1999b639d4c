/*
 * The lifecycle contract for the entry class. It holds no state, so each subclass keeps its own
 * across onPause and the next onTick.
 */
package platform.base.app;

/**
 * The program's entry class. The host activity calls onTick when the program starts or comes back
 * to the front, onPause when it leaves the front, and onDestroy when it ends.
 */
public abstract class AppBase
{
	public abstract void onTick();

	public abstract void onPause();

	public abstract void onDestroy(boolean unconditional);
}
