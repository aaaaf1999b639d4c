/*
 * On a successful feed post, posts the follow-up to the UI thread through the activity's handler.
 */
package com.b.a;

final class PostCallback extends RequestListener
{
	final FacebookActivity activity;

	PostCallback(FacebookActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response, Object state)
	{
		activity.handler.post(new PostToastRunnable(this));
	}
}
