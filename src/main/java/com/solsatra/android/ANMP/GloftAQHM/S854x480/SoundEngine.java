/*
 * Wraps one SoundPool of at most eight simultaneous streams on the music stream. stopAll pauses
 * everything playing, and destroy releases the pool for good.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays the game's sounds from one sound pool.
 */
class SoundEngine
{
	private SoundPool pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);

	/** Stops every sound that plays. */
	void stopAll()
	{
		pool.autoPause();
	}

	/** Releases the pool; the engine plays nothing after this. */
	void destroy()
	{
		pool.release();
	}
}
