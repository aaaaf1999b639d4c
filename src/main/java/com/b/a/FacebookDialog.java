/*
 * Dialog that loads a URL in a padded web view with a close icon layered over it, both stacked in
 * one FrameLayout. onCreate builds the close button first because the width of its icon sets the
 * padding of the web view, then adds the web view and then the button. The button therefore draws
 * on top. The web view and the button both start hidden. DialogWebViewClient gets this dialog for
 * its page events, and CloseClickListener uses the listener field to report a cancel.
 */
package com.b.a;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solsatra.android.ANMP.GloftAQHM.R;

public class FacebookDialog extends Dialog 
{
	static final String touchMode = "touch";
	static final int backgroundColor = 0xFF6D84B4;
  static final int verticalMargin = 4;
  static final int horizontalMargin = 2;
  static final String closeIconName = "icon.png";
    static final float[] portraitMargins = {20,60};
    static final float[] landscapeMargins = {40,60};
	static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
ViewGroup.LayoutParams.FILL_PARENT  );
  /**
   * Kept from the constructor until setupWebView loads it in onCreate.
   */
  private String url;
  WebView webView;
  ImageView closeButton;
  FacebookListener listener;
  ProgressDialog loadingDialog;
  FrameLayout container;
  
  public FacebookDialog(Context context, String url, FacebookListener listener)
  {
  	// A translucent theme with no title bar, so the page under the dialog stays visible around the
  	// padded content.
  	super(context, android.R.style.Theme_Translucent_NoTitleBar);
    this.url = url;
    this.listener = listener;
  }
    private void createCloseButton()
    {
     
        closeButton = new ImageView(getContext());
        closeButton.setOnClickListener(new CloseClickListener(this));
        Drawable closeIcon = getContext().getResources().getDrawable(R.drawable.facebook_close);
        closeButton.setImageDrawable(closeIcon);
        // Starts hidden and is shown by other code.
        closeButton.setVisibility(View.INVISIBLE);
        
    }

    /**
     * Wraps the web view in a LinearLayout padded equally on all four sides; the container field
     * must already exist, so this is called only after onCreate has created it.
     */
    private void setupWebView(int margin)
    {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        
        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new DialogWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setLayoutParams(fullScreenParams);
        // Starts hidden, like the close button.
        webView.setVisibility(View.INVISIBLE);
        
        
        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(webView);
        container.addView(webViewContainer);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Given its own untitled window; the dialog does not show it here.
        loadingDialog = new ProgressDialog(this.getContext());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setMessage("Loading...");
        // Requested before addContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        container = new FrameLayout(this.getContext());
        createCloseButton();
      
        // pad the web view by half the close icon so the icon overlaps its corner
        int closeButtonWidth = closeButton.getDrawable().getIntrinsicWidth();
        // Integer half of the icon width, for example a 31-pixel icon gives 15 pixels of padding,
        // so the icon overlaps the top-left corner of the page.
        setupWebView(closeButtonWidth / 2);
        
        // Added after the web view container so the FrameLayout draws the button above the page,
        // at its default top-left position.
        container.addView(closeButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(container, new ViewGroup.LayoutParams
            (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
    }
}
