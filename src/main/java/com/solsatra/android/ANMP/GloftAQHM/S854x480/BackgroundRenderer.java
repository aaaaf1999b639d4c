/*
 * Fills the whole 854 by 480 frame with black on every paint and draws nothing else.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import a.a.b.y;

import framework.core.engine.EngineCore;

/**
 * The blank screen shown while the game is being built.
 */
public class BackgroundRenderer extends EngineCore
{
	@Override
	protected void paint(y g)
	{
		g.setColor(0x000000);
		g.fillRect(0, 0, 854, 480);
	}
}
