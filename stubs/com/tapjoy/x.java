package com.tapjoy;

import android.view.View;

/**
 * Stand-in for the offer-wall SDK's display-ad listener (obfuscated name): a(View) when an ad view
 * is ready, P(String) when none could be had.
 */
public interface x
{
	void P(String error);

	void a(View adView);
}
