package com.tapjoy;

/**
 * Stand-in for the offer-wall SDK's video listener (obfuscated name): d(int) reports a video
 * error; U() and V() report video events.
 */
public interface bc
{
	void d(int error);

	void U();

	void V();
}
