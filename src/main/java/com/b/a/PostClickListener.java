/*
 * When the post button is tapped, posts the comment field's current text to the feed.
 */
package com.b.a;

import android.view.View;

class PostClickListener implements View.OnClickListener
{
	final FacebookActivity activity;

	PostClickListener(FacebookActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
{
	activity.postMessage(activity.commentField.getText().toString());
}
}
