package com.solsatra.android.ANMP.GloftAQHM.S854x480;

/** What the play shows, for LaunchPlay to print: the actors, the player and the counts. */
public class PlayReport
{
	/** The name of the screen the game shows. */
	public static String screen()
	{
		return GameWorld.SCREEN_NAMES[GameWorld.currentState];
	}

	public static String actors()
	{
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
				+ ", pickups collected 0x" + Integer.toHexString(GameWorld.collectedMask) + ", player health " + GameWorld.player.getHealth();
	}

	private static String describe(Actor a)
	{
		String name = a.kind == 0 ? "player" : a.kind == 22 ? "enemy" : a.kind == 104 ? "pickup" : a.kind == 36 ? "object" : a.kind == 2 ? "shot" : "kind " + a.kind;
		return name + "@" + (a.posX >> 8) + "," + (a.posY >> 8) + (a.kind == 22 ? "(health " + a.params[1] + ", state " + a.state + ")" : "");
	}
}
