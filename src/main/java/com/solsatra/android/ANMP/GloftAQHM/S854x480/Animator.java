/*
 * Holds one optional animation and moves it on by the tick's measured time on each update; after
 * free, update does nothing and isActive is false.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * Moves an actor's extra animation along: the animation it holds is played on each update until
 * it is freed.
 */
class Animator
{
	Animation animation;

	void update()
	{
		if (animation != null)
			animation.advance(GLLib.frameTime);
	}

	/** Active while it has an animation that has not finished. */
	boolean isActive()
	{
		return animation != null && !animation.isFinished();
	}

	void free()
	{
		animation = null;
	}
}
