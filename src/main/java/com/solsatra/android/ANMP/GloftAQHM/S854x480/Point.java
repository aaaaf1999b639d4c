/*
 * Stores one scene point: its coordinates, its record values and its links to neighbouring points,
 * both by id and by array index, with -1 meaning no link. The no-argument constructor leaves every
 * field zero or false except those four links. activate marks the point active and restarts
 * remainingTime from duration, so duration must be set before the first activation. reserve only
 * sets its own flag.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * A point of the scene: a waypoint, path node or spot an action happens at (fixed-point x, y),
 * with the values its record gives and the links to the next and previous points by id.
 */
class Point
{
	public int x;
	public int y;
	public int id;
	public int type;
	public int mode;
	public int direction;
	public int facing;
	public int speed;
	public int duration;
	/** Counts down while an actor waits at the point; set from duration when it is activated. */
	public int remainingTime;
	public int phase;
	public int action;
	public int effectId;
	public int actorId;
	public int actorIndex;
	public int ownerId;
	public int pathId;
	/** The next and previous point by id (nextId, prevId) and by index in the scene (nextIndex, prevIndex); -1 = none. */
	public int nextId = -1;
	public int prevId = -1;
	public int nextIndex = -1;
	public int prevIndex = -1;
	/** The record's values 5 to 11. */
	public short word5, word6, word7, word8, word9, word10, word11;
	boolean active;
	boolean reserved;

	Point()
	{
	}

	Point(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	/** An actor heads for or arrives at this point: its countdown starts again. */
	void activate()
	{
		active = true;
		// Copying rather than counting down duration keeps it intact, so each activation restarts
		// the full wait.
		remainingTime = duration;
	}

	/** An actor takes this point for itself. */
	void reserve()
	{
		reserved = true;
	}
}
