/*
 * Each script id maps to itself, and a played effect counts as finished once the frames since
 * play, plus the extra steps update adds, reach LENGTH. setEffect (or any of its other names)
 * picks the script, and play or start records the start frame. isFinished and isBusy then read
 * that clock. isPathFree is separate and only scans the game's actor list.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/**
 * Plays a scripted effect (a scene or trigger script) by its id. The scripts' data is not in the
 * project: each one plays for LENGTH frames and then is finished.
 */
class EffectPlayer
{
	static final int LENGTH = 30;

	private int script = -1;
	private boolean playing;
	private int startFrame;
	private int steps;

	/** The script that effect id names; ids are the scripts' own numbers. */
	static int findEffect(int id)
	{
		return id;
	}

	static int getResourceId(int id)
	{
		return findEffect(id);
	}

	static int getResource(int id)
	{
		return findEffect(id);
	}

	static int dataFor(int id)
	{
		return findEffect(id);
	}

	static int loadData(int id)
	{
		return findEffect(id);
	}

	static int loadScript(int id)
	{
		return findEffect(id);
	}

	static int resolveEffect(int id)
	{
		return findEffect(id);
	}

	/** A path is free when no unit other than actorId is on it. */
	static boolean isPathFree(int pathId, int actorId)
	{
		for (int i = 0; i < GameWorld.actorCount; i++)
		{
			Actor a = GameWorld.actors[i];
			// Kind 1 keeps its path in params[6] and kind 22 in params[10]; any other kind counts
			// as path 0, so asking about path 0 is blocked by any such actor outside the group.
			// The length test guards both reads.
			if (a != null && a.groupId != actorId && a.params != null && a.params.length > 10
					&& (a.kind == 1 ? a.params[6] : a.kind == 22 ? a.params[10] : 0) == pathId)
				return false;
		}
		return true;
	}

	void setEffect(int script)
	{
		this.script = script;
	}

	void load(int script)
	{
		setEffect(script);
	}

	void setData(int script)
	{
		setEffect(script);
	}

	void setScript(int script)
	{
		setEffect(script);
	}

	void setSource(int script)
	{
		setEffect(script);
	}

	void play()
	{
		// A script below 0 never plays, and -1 is the start value, so without a setEffect
		// isFinished is true at once.
		playing = script >= 0;
		startFrame = GLLib.frameCounter;
		steps = 0;
	}

	void start()
	{
		play();
	}

	/** Plays on by one step besides the frames the game counts. */
	void update(int time)
	{
		steps++;
	}

	boolean isFinished()
	{
		// Example: played at frame 100 with 5 update calls since, it finishes at frame 125, as 125
		// - 100 + 5 = 30.
		return !playing || GLLib.frameCounter - startFrame + steps >= LENGTH;
	}

	boolean isBusy()
	{
		return !isFinished();
	}
}
