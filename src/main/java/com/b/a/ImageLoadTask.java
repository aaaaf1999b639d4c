/*
 * Downloads an image and sets it on an ImageView. doInBackground takes a URL string and the view,
 * and it decodes the network stream off the UI thread. onPostExecute then applies the bitmap on
 * the UI thread. The view is kept in a field between the two steps, so each task instance serves
 * one load.
 */
package com.b.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

class ImageLoadTask extends AsyncTask
{
	final ProfileCallback owner;

	ImageLoadTask(ProfileCallback  owner)
	{
		this.owner = owner;
	}

	private ImageView imageView = null;

  public Bitmap decodeBitmap(Object... args)
	{
    Bitmap b = null;
    try
    {
      // Arguments must be the URL string followed by the view; a malformed URL or an I/O failure
      // is only printed and yields null, which leaves the view with no image.
      String url = (String)args[0];
      imageView = (ImageView)args[1];
            b = BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());
    }
    catch (MalformedURLException e1)
    {
            e1.printStackTrace();
    }
    catch (IOException e1)
    {
            e1.printStackTrace();
    }
   
    return b;
    
  }

  protected void setBitmap(Bitmap b)
  {
    imageView.setImageBitmap(b);
  }

	@Override
    public Object doInBackground(Object... args)
    {
        return decodeBitmap(args);
    }
    
    @Override
    protected void onPostExecute(Object b)
    {
        setBitmap((Bitmap)b);
    }
}
