/*
 * Screen for posting a comment to the user's feed. onCreate picks a language index, restores a
 * saved token from preferences and then takes one of two paths: with no valid session it hides the
 * comment controls and starts authorization with LoginCallback, and with a valid session it goes
 * straight to fetchUserProfile. The post button calls postMessage, which sends the feed request
 * through the same AsyncRunner, and PostCallback reports the result. The static client, instance,
 * quickLogin and languageIndex fields are shared with the callbacks and outlive any single
 * activity instance.
 */
package com.b.a;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatra.android.ANMP.GloftAQHM.R;
import com.solsatra.android.common.AppContext;

import java.util.Locale;

public class FacebookActivity extends Activity
{  
  /**
   * Used only if the static client is null when onCreate runs, and by ProfileCallback to build the
   * app picture URL.
   */
  public static String APP_ID = "Set FACEBOOK_APP_ID in config.bat";
  /**
   * Permissions requested when onCreate starts authorization.
   */
  private static final String[] permissions = { "publish_stream", "read_stream" };
	TextView statusText;
	ImageView userPic;
	public WebView webView;
	ImageView appPic;
	EditText commentField;
	Button postButton;
	ProgressDialog progressDialog;
	ProgressDialog loadingDialog;
  SharedPreferences prefs;
  /**
   * Set by startLogin after the login page has begun loading.
   */
  FacebookListener listener;
  /**
   * Created on the thread that constructs the activity, so PostCallback can post runnables through
   * it to update the UI.
   */
  Handler handler = new Handler();
  
  /**
   * Static, so every activity instance, restoreSession and the callbacks share one client and its
   * token.
   */
  public static Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

  /**
   * Assigned at the start of onCreate; loadLoginPage writes the new web view through it.
   */
  public static FacebookActivity instance;
  /**
   * Read from the "quicklogin" intent extra in onCreate; ProfileCallback uses it to skip the
   * screen updates and finish after login.
   */
  public static boolean quickLogin = false;

  // language
	private static String languageCodes[] =
	{
		"EN",
		"FR",
		"DE",
		"IT",
		"SP",
		"JP",
		"KR",
		"CN",
		"BR",
		"RU",
    "ZT"
	};
  
  
  // language-specific text.
  private static int processingMessages[] =
  {
    R.string.FACEBOOK_EMBED_PROCESSING_EN,
    R.string.FACEBOOK_EMBED_PROCESSING_FR,
    R.string.FACEBOOK_EMBED_PROCESSING_DE,
    R.string.FACEBOOK_EMBED_PROCESSING_IT,
    R.string.FACEBOOK_EMBED_PROCESSING_SP,
    R.string.FACEBOOK_EMBED_PROCESSING_JP,
    R.string.FACEBOOK_EMBED_PROCESSING_KR,
    R.string.FACEBOOK_EMBED_PROCESSING_CN,
    R.string.FACEBOOK_EMBED_PROCESSING_BR,
    R.string.FACEBOOK_EMBED_PROCESSING_RU,
    R.string.FACEBOOK_EMBED_PROCESSING_ZT
  };

  /**
   * Both message tables follow the order of languageCodes, so index i gives the same language in
   * each; they must keep that order and all 11 entries, or a valid index would pick the wrong text
   * or run past the end.
   */
  private static int loadingMessages[] =
  {
    R.string.FACEBOOK_EMBED_LOADING_EN,
    R.string.FACEBOOK_EMBED_LOADING_FR,
    R.string.FACEBOOK_EMBED_LOADING_DE,
    R.string.FACEBOOK_EMBED_LOADING_IT,
    R.string.FACEBOOK_EMBED_LOADING_SP,
    R.string.FACEBOOK_EMBED_LOADING_JP,
    R.string.FACEBOOK_EMBED_LOADING_KR,
    R.string.FACEBOOK_EMBED_LOADING_CN,
    R.string.FACEBOOK_EMBED_LOADING_BR,
    R.string.FACEBOOK_EMBED_LOADING_RU,
    R.string.FACEBOOK_EMBED_LOADING_ZT
  };
  

	/**
	 * Static and kept between instances, in the range 0 to 10; 0 selects the first entry (EN).
	 */
	public static int languageIndex = 0;

	static final String touchMode = "touch";
	/**
	 * Shared by every login web view so it fills its parent.
	 */
	static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
		ViewGroup.LayoutParams.FILL_PARENT,
		ViewGroup.LayoutParams.FILL_PARENT
	);

  /**
   * Bound to the static client in onCreate; used for both the profile request and the feed post.
   */
  private AsyncRunner requestRunner;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, because Android rejects window features requested after
    // content is added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Get a reference to this activity.
    instance = this;
    
    // get language
		String tempLanguage = Locale.getDefault().getLanguage().toUpperCase();
		// An exact match on the upper-cased language, for example "fr" becomes "FR" and gives
		// index 1.
		boolean found = false;
		for (int i = 0; i < languageCodes.length; i++)
		{
			if (tempLanguage.equals(languageCodes[i]))
			{
				languageIndex = i;
				found = true;
				break;
			}
		}

      // map ISO language codes that differ from the game's own codes
      if (found == false)
      {
        // Codes that differ from the table are mapped by hand: "es" to 4, "ja" to 5, "ko" to 6,
        // "pt" to 8, and "zh" or "ch" to 7; any other language keeps the previous value of the
        // static index.
        if (tempLanguage.equals("PT"))
        languageIndex = 8;
        
        if (tempLanguage.equals("ES"))
         languageIndex  = 4;
        else
         if (tempLanguage.equals("JA"))
         languageIndex  = 5;
       else
        if (tempLanguage.equals("KO"))
          languageIndex  = 6;

        if (tempLanguage.equals("CH") || tempLanguage.equals("ZH"))
        languageIndex  = 7;
      }

    // Must come before the findViewById calls below, which return null without the layout.
    setContentView(R.layout.facebook_layout_main);

		if (facebook == null)
			facebook = new Facebook(APP_ID);

    // Built after the null check so the runner always wraps the current static client.
    requestRunner = new AsyncRunner(facebook);

    statusText = (TextView)findViewById(R.id.txt);
    statusText.setText("");
    
    userPic = (ImageView)findViewById(R.id.user_pic);
    appPic = (ImageView)findViewById(R.id.app_pic);
    commentField = (EditText)findViewById(R.id.editComment);
    postButton = (Button)findViewById(R.id.postButton);
    progressDialog = new ProgressDialog(this);
    commentField.setOnKeyListener(new CommentKeyListener(this));
    postButton.setOnClickListener(new PostClickListener(this));
    
    // check if saved info
    prefs = AppContext.getActivity().getPreferences(Context.MODE_PRIVATE);
    // A token and an expiry are applied only when saved; an expiry of 0 means none was stored and
    // leaves the client's own value as it is.
    String access_token = prefs.getString("access_token", null);
    long expires = prefs.getLong("access_expires", 0);
    if(access_token != null) facebook.setAccessToken(access_token);
    if(expires != 0) facebook.setAccessExpires(expires);
    String uid = prefs.getString("user_uid", null);
    if(uid != null) SessionUtil.userUid=uid;

    // Defaults to false when the extra is absent.
    quickLogin = getIntent().getBooleanExtra("quicklogin", false);

    // Without a valid session the comment controls stay hidden until LoginCallback shows them
    // again and fetches the profile.
    if (!facebook.isSessionValid())
    {
		commentField.setVisibility(View.INVISIBLE);
      postButton.setVisibility(View.INVISIBLE);	  
      facebook.authorize(this,permissions,-1,new LoginCallback(this));
    }
		else
		{
				commentField.setVisibility(View.VISIBLE);
			postButton.setVisibility(View.VISIBLE);	
    
    fetchUserProfile();
		}

    // Its text is taken from the table with the language index chosen above.
    loadingDialog = new ProgressDialog(this);
    loadingDialog.setMessage(getString(loadingMessages[languageIndex]));
    
  }

  /**
   * Any exception thrown by finish is swallowed, so closing never propagates an error.
   */
  public void closeActivity()
  {
  	try
  	{
  		this.finish();
  	}
  	catch(Exception e)
  	{
  		
  	}
  	
  }
  
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
  	 // A back key release closes the screen and is reported as handled; every other key returns
  	 // false.
  	 boolean enabled = false;
      switch(keyCode)
      {
          case KeyEvent.KEYCODE_BACK:
          	closeActivity();
          	enabled = true;
              break;
      }
      
      if(enabled)
      	return true;
      else
      	return false;
  	}
    
    /**
     * The page starts loading before the listener is stored.
     */
    public void startLogin(String url, FacebookListener listener) 
    {
        loadLoginPage(url);
        this.listener = listener;
     	}
    
    /**
     * Builds a full-screen web view with JavaScript on and LoginWebViewClient handling its pages,
     * and adds it hidden (GONE) to the root view supplied by AppContext.
     */
    private void loadLoginPage(String url) 
    {
    	ViewGroup parent = AppContext.getRootView(this);
      webView = new WebView(this);
      webView.setVerticalScrollBarEnabled(false);
      webView.setHorizontalScrollBarEnabled(false);
      webView.setWebViewClient(new LoginWebViewClient(this));
      webView.getSettings().setJavaScriptEnabled(true);
      webView.setFocusable(true);
      webView.loadUrl(url);
      webView.setLayoutParams(fullScreenParams);
      webView.setVisibility(View.GONE);
      
      parent.addView(webView);
      
      FacebookActivity.instance.webView = webView;
    }
    
     
  /**
   * Asks the graph "me" endpoint for name and picture while the localized progress dialog shows;
   * ProfileCallback cancels the dialog.
   */
  public void fetchUserProfile() 
  {
  	statusText.setText("Fetching user name, profile pic...");
  	Bundle params = new Bundle();
  	params.putString("fields", "name, picture");
  		
  	progressDialog.setMessage(getString(processingMessages[languageIndex]));
  	progressDialog.show();
    requestRunner.request("me", params,new ProfileCallback(this));
  }

  /**
   * Sends the message together with the app name, caption, link, description and picture from
   * resources as a POST to the user's feed; PostToastRunnable later cancels the progress dialog
   * shown here.
   */
  final void postMessage(String message)
  {
  	progressDialog.setMessage("Posting ...");
  	progressDialog.show();
  	
  	String appName = getString(R.string.MIDlet_Name);
  	Bundle params = new Bundle();
  	params.putString("message", message);
   	params.putString("name", appName);
  	params.putString("caption", "publisher.example");
   	
  	params.putString("link", "http://itunes.apple.com/us/app/ice-age-village/id467577200?mt=8");

  	params.putString("description", getString(R.string.MIDlet_Description));
  	params.putString("picture", "http://a5.mzstatic.com/us/r1000/090/Purple/v4/6d/1d/f7/6d1df7f1-df4d-b132-6abe-15e5257b1b52/mza_945516446029101257.175x175-75.jpg");

    requestRunner.request("me/feed", params,"POST",new PostCallback(this), null);
	}

  /**
   * Static version of the restore in onCreate that reads the same keys, so the shared client can
   * get its saved token without creating this screen.
   */
  public static void restoreSession()
  {
      SharedPreferences saved = AppContext.getActivity().getPreferences(Context.MODE_PRIVATE);
      String access_token = saved.getString("access_token", null);
      long expires = saved.getLong("access_expires", 0);
      if(access_token != null) facebook.setAccessToken(access_token);
      if(expires != 0) facebook.setAccessExpires(expires);

      // retrieve user info.
      String uid = saved.getString("user_uid", null);
      if(uid!=null) SessionUtil.userUid = uid;
  }
  
  /**
   * Makes a blocking request on the calling thread; a null, empty or "false" response counts as
   * failure, and any other response counts as success.
   */
  public void postToWall(String message) 
  {
      try 
      {
          Bundle parameters = new Bundle();
          parameters.putString("message", message);
          String response = facebook.request("me/feed",
              parameters, "POST");
          if (response == null || response.equals("") ||
                  response.equals("false")) 
          {
              Toast.makeText(getApplicationContext(), "Your Wall Post Fail!",
                      Toast.LENGTH_SHORT).show();

          } 
          else Toast.makeText(getApplicationContext(), "Your Wall Post Success!",
                  Toast.LENGTH_SHORT).show();
      } 
      catch (Exception e) 
      {
          // Exceptions are only printed, so no toast is shown in that case.
          e.printStackTrace();
      }

  }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to the client so that an authorization started from this activity can
        // complete.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();

        // With no valid session both pictures are cleared; with a valid session the token is
        // extended, with no listener.
        if(facebook!=null)
        {
          if(!facebook.isSessionValid())
          {
            userPic.setImageBitmap(null);
            appPic.setImageBitmap(null);
          } 
          else 
          {
            facebook.extendAccessToken(this, null);
          }
        }
        
    }
}
