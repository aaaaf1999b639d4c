package com.b.a;

/*
 * Stand-in for the social network SDK's request callback: the answer, or the error that ended the
 * request. Both do nothing unless overridden.
 */
public abstract class RequestListener
{
	public void onSuccess(String response, Object state)
	{
	}

	public void onFacebookError(FacebookException e, Object state)
	{
	}
}
