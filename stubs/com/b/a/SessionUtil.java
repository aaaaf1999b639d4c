package com.b.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/*
 * Stand-in for the social network SDK's session helper: the signed-in user's uid, the app's
 * picture address, and a picture loader (null when the address gives no image).
 */
public class SessionUtil
{
	public static String userUid;
	public static String appPictureUrl;

	public static Bitmap loadBitmap(String url)
	{
		try
		{
			InputStream in = new URL(url).openStream();
			try
			{
				return BitmapFactory.decodeStream(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
