package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import framework.core.engine.EngineCore;

/**
 * The game: its loop, screens, actors and level, and its requests to the game's server.
 */
public class GameWorld extends EngineCore
{
	// ---- game loop and lifecycle ----

	// ---- level and actors ----

	// ---- screens and touch ----

	// ---- dialog box, server requests and shop ----

	// ---- online account ----

	// ---- push results ----

	/** What the game last received from the push manager: a request's code and data, and a result table. */
	public static volatile int pushRequest = -1;
	public static volatile int pushCode;
	public static volatile java.util.Hashtable pushData;
	public static volatile java.util.Hashtable pushTable;

	public static void dispatchRequest(int requestID, int ownerID, java.util.Hashtable requestData)
	{
		pushCode = ownerID;
		pushData = requestData;
		pushRequest = requestID;
	}

	public static void dispatchHashtable(java.util.Hashtable table)
	{
		pushTable = table;
	}

	// ---- billing ----
}
