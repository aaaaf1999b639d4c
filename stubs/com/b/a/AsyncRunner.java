package com.b.a;

import android.os.Bundle;

/*
 * Stand-in for the social network SDK's runner of background requests: each request runs on its
 * own thread and its answer goes to the listener there, an error answer to onFacebookError.
 */
public class AsyncRunner
{
	final Facebook facebook;

	public AsyncRunner(Facebook facebook)
	{
		this.facebook = facebook;
	}

	public void request(String path, Bundle params, RequestListener listener)
	{
		request(path, params, "GET", listener, null);
	}

	public void request(final String path, final Bundle params, final String method, final RequestListener listener, final Object state)
	{
		new Thread()
		{
			public void run()
			{
				String response = facebook.request(path, params, method);
				try
				{
					Logger.parseJson(response);
					listener.onSuccess(response, state);
				}
				catch (Exception e)
				{
					listener.onFacebookError(e instanceof FacebookException ? (FacebookException) e : new FacebookException(e.getMessage()), state);
				}
			}
		}.start();
	}
}
