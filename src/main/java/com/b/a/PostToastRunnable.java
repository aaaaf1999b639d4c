/*
 * Runs on the UI thread after a successful post: it cancels the progress dialog and shows a short
 * confirmation toast.
 */
package com.b.a;

import android.widget.Toast;

class PostToastRunnable implements Runnable
{
	 final PostCallback owner;

	PostToastRunnable(PostCallback owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.activity.progressDialog.cancel();
		Toast.makeText(owner.activity.getApplicationContext(), "Posted to Facebook",Toast.LENGTH_SHORT).show();
	}
}
