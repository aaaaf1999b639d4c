/*
 * Keeps one GloftAQHM for each activity instance and forwards the lifecycle to it: resume calls
 * onTick, pause calls onPause before the superclass, and destroy tears the game down and clears
 * EngineCore.instance. AppContext receives the activity, and screenSize receives a value, before
 * the push object or the game is built.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.os.Bundle;

import com.solsatra.android.ANMP.GloftAQHM.S854x480.GloftAQHM;
import com.solsatra.android.common.AppContext;

import framework.core.engine.EngineCore;

/**
 * Hosts the game: starts the push manager, creates the entry class, which shows its canvas in this
 * activity, and hands on resume, pause and destroy. Touches and keys reach the canvas through its view.
 */
public class GameHostActivity extends Activity
{
	private GloftAQHM entry;

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		AppContext.setActivity(this);
		// Android recreates the host without Start after the process was killed: the built size.
		if (AppContext.screenSize == null)
			AppContext.screenSize = "854x480";
		// The object is not kept; only its construction matters here.
		new unnamed.PushNotificationBase();
		entry = new GloftAQHM();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The first onResume always follows onCreate, so entry is set here.
		entry.onTick();
	}

	@Override
	protected void onPause()
	{
		// The game pauses before the superclass does.
		entry.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		entry.onDestroy(true);
		// The program ends here, but the process lives on: the next start builds a new game.
		EngineCore.instance = null;
		super.onDestroy();
	}
}
