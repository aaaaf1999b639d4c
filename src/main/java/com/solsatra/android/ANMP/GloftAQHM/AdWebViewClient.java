/*
 * Watches the banner web view: its error and page-finished callbacks decide whether a loading ad
 * counts as ready, and it routes taps on links away from the banner. onReceivedError sets hasError
 * before onPageFinished reads and resets it. onPageFinished wakes the sleeping loader worker only
 * while status is "SOLSATRA_LOADING". A tapped link either opens an installed store app, reloads a
 * tracking redirect inside the view with extra parameters, or goes to an external viewer.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class AdWebViewClient extends WebViewClient {
	final AdsBannerController host;
	
	boolean hasError = false;
	
	AdWebViewClient(AdsBannerController controller) {
		host = controller;
	}
		
	@Override
	public void onPageFinished (WebView view, String url) 
	{
		String finishedMessage = "********************|| adWebViewClient onPageFinished ||******************** ; hasError: " + hasError;
		
		// Acts only during a load started by the loader task; ready then reflects whether an error
		// arrived for this page.
		if(host.status == "SOLSATRA_LOADING")
		{
			if(hasError)
			{
				host.ready = false;
			}
			else
			{
				host.ready = true;
			}
			
			//notify existing threads
			try
			{
				// Ends the worker's ten-second sleep early; the catch ignores a missing worker.
				host.worker.interrupt();
				
			} catch (Exception e) {}
		}
		
		// read the variable set by onReceivedError and set it to false because it's called before onPageFinished
		hasError = false;				
		
	}
	
	 @Override
	 public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) 
	 {
		 // Read and reset by the next onPageFinished call.
		 hasError = true;
		 
		 //if the ad was already loaded and any error occurs
		 //hide the ad
		 if(host.status == "SOLSATRA")
		 {
			 // Hides an ad that is already shown when a later error arrives.
			 view.setVisibility(View.GONE);
		 }
		 
		 String errorMessage = "**********************|| adWebViewClient onReceivedError: ||**********************" + description;
				 
	 }
	     
    @Override
    public boolean shouldOverrideUrlLoading(WebView v, String url) 
    {    	
    	try
    	{
    		if(url.startsWith("skt:"))
    		{
    			String redirectMessage = "++++++++++++++++ SKT URL DETECTED, TRYING TO REDIRECT: " + url;
    			
    			Intent LaunchIntent = host.activity.getPackageManager().getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
    			
    			// The scheme prefix is stripped and the rest is sent as the product id, e.g.
    			// "skt:123" gives the request "PRODUCT_VIEW/123/0".
    			String URL = url.replace("skt:", "");
    			
    			if (LaunchIntent != null) 
				{
					LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					LaunchIntent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
					LaunchIntent.setAction("COLLAB_ACTION");
									
					String request = "PRODUCT_VIEW/" + URL + "/0";
					LaunchIntent.putExtra("com.skt.skaf.COL.URI", request.getBytes());
					LaunchIntent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
					
					host.activity.startActivity(LaunchIntent);
				} 
				else
				{
		        	// Shown when the store app package is not installed.
		        	Toast.makeText(host.activity, "T store not found...", Toast.LENGTH_SHORT).show();
				}
    		}
    		else if(url.contains("ingameads.acmegames.example/redir/"))
    		{
    			v.loadUrl(url + "&type=GOOGLEMP&ver=" + host.sdkVersion);
    		}		
    		else
    		{
    			host.activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
    		}
    	}
    	catch(Exception e)
    	{
    		hasError = true;
    	}
    	// True on every path, so the web view never navigates away by itself; the redirect branch
    	// loads explicitly, and failures in any branch only set hasError.
    	return true;

    }	
}
