/*
 * Listener for login: on success it saves the token and expiry, shows the comment controls, hides
 * the login web view and fetches the profile. Errors are written to the status text, and a cancel
 * does nothing.
 */
package com.b.a;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

class LoginCallback implements FacebookListener
{
  final FacebookActivity activity;
  
  LoginCallback(FacebookActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onComplete(Bundle params)
  {
    Logger.log("Facebook-authorized", "onComplete: token received");

    SharedPreferences.Editor editor = activity.prefs.edit();
    editor.putString("access_token", FacebookActivity.facebook.getAccessToken());
    editor.putLong("access_expires", FacebookActivity.facebook.getAccessExpires());
    // Uses the same keys that onCreate and restoreSession read back.
    editor.commit();
      
    activity.commentField.setVisibility(View.VISIBLE);
    activity.postButton.setVisibility(View.VISIBLE);    
    
    try
    {
      // The web view field exists only after startLogin has run; if it is null the exception is
      // caught and logged, and the profile is still fetched.
      activity.webView.setVisibility(View.GONE);
    }
    catch(Exception e)
    {
      Logger.log("Facebook-authorized","------- ERROR FACEBOOK --------");
      e.printStackTrace();
    }

    activity.fetchUserProfile();
  }

  @Override
  public void onFacebookError(FacebookException e)
  {
    activity.statusText.setText("onFacebookError: " + e + "!");
  }

  @Override
  public void onError(FacebookError e)
  {
    activity.statusText.setText("onError: " + e + "!");
  }

  @Override
  public void onCancel(){}
}
