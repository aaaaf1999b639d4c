/*
 * Builds text lines from GameWorld's static state for LaunchPlay: the screen name, the actor list,
 * the player and camera, the totals, the level, the results and the offset to the nearest living
 * enemy. Positions are shifted right by 8 to give pixels. player() and toNearestEnemy() need
 * GameWorld.player set; totals() checks for null and reports the screen instead.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/** What the play shows, for LaunchPlay to print: the actors, the player and the counts. */
public class PlayReport
{
	/** The name of the screen the game shows. */
	public static String screen()
	{
		// currentState is used as an index into SCREEN_NAMES, so it must be in range.
		return GameWorld.SCREEN_NAMES[GameWorld.currentState];
	}

	public static String actors()
	{
		// For example: "2 actors: player@36,100 enemy@300,100(health 30, state 0)".
		StringBuilder s = new StringBuilder(GameWorld.actorCount + " actors:");
		for (int i = 0; i < GameWorld.actorCount; i++)
			s.append(' ').append(describe(GameWorld.actors[i]));
		return s.toString();
	}

	public static String player()
	{
		return "player " + describe(GameWorld.player) + ", camera " + GameWorld.cameraX + "," + GameWorld.cameraY;
	}

	public static String totals()
	{
		return "hits " + GameWorld.hits + ", kills " + GameWorld.kills + ", score " + GameWorld.score
				+ ", pickups collected 0x" + Integer.toHexString(GameWorld.collectedMask) + (GameWorld.player == null ? ", level left: screen " + screen() : ", player health " + GameWorld.player.getHealth());
	}

	/** The level in play: its number, stage and size, and its actors. */
	public static String level()
	{
		// The stage number is levelIndex + 1, so level 0 shows as STAGE 1.
		return "level " + GameWorld.levelIndex + " (STAGE " + (GameWorld.levelIndex + 1) + ", " + GameWorld.mapWidth + "x" + GameWorld.mapHeight + " tiles), " + actors();
	}

	/** What RESULTS shows of the run, and whether its NEXT is offered. */
	public static String results()
	{
		return "score " + GameWorld.score + ", kills " + GameWorld.kills + ", " + (GameWorld.levelWon ? "WON" : "LOST") + (GameWorld.canContinue ? ", NEXT offered" : ", no NEXT");
	}

	/** From the player to the nearest enemy still alive, in pixels; null when none is. */
	public static int[] toNearestEnemy()
	{
		int[] d = null;
		for (int i = 0; i < GameWorld.actorCount; i++)
		{
			Actor a = GameWorld.actors[i];
			// Shifting by 8 drops the fractional bits before squaring, and the squared distances
			// are compared without a square root.
			int dx = (a.posX - GameWorld.player.posX) >> 8, dy = (a.posY - GameWorld.player.posY) >> 8;
			// Because the comparison is strict, a tie keeps the earlier actor: (3, 4) and (5, 0)
			// both give 25, so the first one found stays.
			if (Actor.isEnemyKind(a.kind) && !Actor.isInactive(a) && (d == null || dx * dx + dy * dy < d[0] * d[0] + d[1] * d[1]))
				d = new int[] {dx, dy};
		}
		return d;
	}

	private static String describe(Actor a)
	{
		// Kinds other than these five show as "kind n". Only kind 22 adds its health and state.
		String name = a.kind == 0 ? "player" : a.kind == 22 ? "enemy" : a.kind == 104 ? "pickup" : a.kind == 36 ? "object" : a.kind == 2 ? "shot" : "kind " + a.kind;
		return name + "@" + (a.posX >> 8) + "," + (a.posY >> 8) + (a.kind == 22 ? "(health " + a.params[1] + ", state " + a.state + ")" : "");
	}
}
