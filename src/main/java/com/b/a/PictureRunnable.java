/*
 * Runs on the UI thread: sets the user picture from the given URL through SessionUtil.loadBitmap,
 * then starts a background load of the app picture.
 */
package com.b.a;

class PictureRunnable implements Runnable 
{
	final ProfileCallback owner;
	final String pictureUrl;
	final String appPicUrl;

	PictureRunnable(ProfileCallback owner, String pictureUrl, String appPicUrl)
	{
		this.owner = owner;
		this.pictureUrl = pictureUrl;
		this.appPicUrl = appPicUrl;
	}

	@Override
	public void run()
	{
		owner.activity.userPic.setImageBitmap(SessionUtil.loadBitmap(pictureUrl));
		owner.loadPicture(appPicUrl, owner.activity.appPic);
  }
}
