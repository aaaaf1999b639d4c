/*
 * Holds the redirect handling shared with DialogWebViewClient: redirectValues turns the redirect
 * address's query into a Bundle, and answer routes that Bundle to onFacebookError or onComplete.
 * The client itself serves a FacebookActivity's login view and hides it once an answer or a load
 * error arrives.
 */
package com.b.a;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The login view's client: shows the sign-in page once loaded, and when the page sends the browser
 * to the redirect address, hides the view and hands its session (or its error) to the listener.
 */
public class LoginWebViewClient extends WebViewClient
{
	final FacebookActivity activity;

	public LoginWebViewClient(FacebookActivity activity)
	{
		this.activity = activity;
	}

	/** The redirect address's parameters, or null for any other address. */
	static Bundle redirectValues(String url)
	{
		// This is a prefix test, so any address that begins with the redirect address counts,
		// whatever follows it.
		if (!url.startsWith(Facebook.REDIRECT_URI))
			return null;
		Bundle values = new Bundle();
		Uri uri = Uri.parse(url);
		// Only query parameters are read. A repeated name keeps its first value, because
		// Uri.getQueryParameter returns the first one.
		for (String name : uri.getQueryParameterNames())
			values.putString(name, uri.getQueryParameter(name));
		return values;
	}

	static void answer(FacebookListener listener, Bundle values)
	{
		// The key's presence decides, even with an empty value. For example, ?error=denied gives a
		// FacebookException("denied"), while ?code=x reaches onComplete with {code=x}.
		if (values.containsKey("error"))
			listener.onFacebookError(new FacebookException(values.getString("error")));
		else
			listener.onComplete(values);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		Bundle values = redirectValues(url);
		if (values == null)
			return false;
		// The view is hidden before the listener runs, and returning true stops the redirect page
		// from loading.
		view.setVisibility(View.GONE);
		answer(activity.listener, values);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		view.setVisibility(View.GONE);
		activity.listener.onError(new FacebookError(description));
	}
}
