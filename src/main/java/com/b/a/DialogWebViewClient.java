/*
 * Drives a FacebookDialog's web view: each page start shows its loading dialog, and each page
 * finish hides that dialog and reveals the view and the close button. A move to the redirect
 * address is caught and parsed with LoginWebViewClient's static helpers. Both the redirect and a
 * load error dismiss the dialog and call its listener once.
 */
package com.b.a;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web dialog's client: shows the page and the close icon once loaded, and when the page sends
 * the browser to the redirect address, closes the dialog and hands the answer to its listener.
 */
public class DialogWebViewClient extends WebViewClient
{
	final FacebookDialog dialog;

	public DialogWebViewClient(FacebookDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Any address other than the redirect one gives null, and returning false lets the web
		// view load that address itself.
		Bundle values = LoginWebViewClient.redirectValues(url);
		if (values == null)
			return false;
		// The dialog is dismissed before the listener is called, and returning true keeps the web
		// view from loading the redirect address.
		dialog.dismiss();
		LoginWebViewClient.answer(dialog.listener, values);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon)
	{
		dialog.loadingDialog.show();
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		dialog.loadingDialog.dismiss();
		view.setVisibility(View.VISIBLE);
		dialog.closeButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		dialog.dismiss();
		dialog.listener.onError(new FacebookError(description));
	}
}
