/*
 * Parses the profile response, saves the user id and builds picture URLs from the graph base URL
 * in resources. In normal mode it updates the screen; in quick-login mode it finishes the activity
 * after the engine login. Screen changes are posted with runOnUiThread. Parse and Facebook errors
 * go through showError, which also cancels the progress dialog.
 */
package com.b.a;

import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.Toast;

import com.solsatra.android.ANMP.GloftAQHM.EngineRouter;
import com.solsatra.android.ANMP.GloftAQHM.R;

import org.json.JSONException;
import org.json.JSONObject;

import framework.core.config.GameSettings;

/**
 * Handles the "me" response: stores the uid, shows the name and pictures, closes the progress
 * dialog and logs into the engine.
 */
public class ProfileCallback extends RequestListener
{
  final FacebookActivity activity;
   
  /**
   * Logs the message, then cancels the progress dialog and shows a long toast on the UI thread.
   */
  private void showError(final String error)
  {
    Logger.log("FacebookWrapper-authorize", error);
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        activity.progressDialog.cancel();
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
      }
    });
  }

  public ProfileCallback(FacebookActivity activity)
  {
    super();
    this.activity = activity;
  }
  
  /**
   * Starts a new ImageLoadTask for each call, with the URL and view in the argument order the task
   * expects.
   */
  synchronized void loadPicture(String url, ImageView view) 
  {
		new ImageLoadTask(this).execute(url, view);
  }
  
  @Override
  public void onSuccess(String value, Object obj)
  {
   try
   {
      String response = "Response: " + value.toString();
      // A missing name, picture or id throws JSONException and skips every step below; the catch
      // closes the dialog.
      JSONObject json = Logger.parseJson(value);
      final String userName = json.getString("name");
      final String picture = json.getString("picture");
      
      SessionUtil.userUid = json.getString("id");
  
      SharedPreferences.Editor editor = activity.prefs.edit();
      editor.putString("user_uid", SessionUtil.userUid);
      // Saved under the key that onCreate and restoreSession read back.
      editor.commit(); 

      // For example, a uid of 42 gives the base URL followed by "42/picture?type=large".
      String userPictureUrl = activity.getString(R.string.social_graph_url) + SessionUtil.userUid + "/picture?type=large";
      // Also stored in SessionUtil.appPictureUrl for other code.
      String appPictureUrl = SessionUtil.appPictureUrl = activity.getString(R.string.social_graph_url) + FacebookActivity.APP_ID + "/picture";

			if (!FacebookActivity.quickLogin)
			{
				// The user picture uses the "picture" value from the response, not the URL built
				// above.
				activity.runOnUiThread(new PictureRunnable(this, picture, appPictureUrl));
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						activity.statusText.setText(userName);
					}
				});
			}

      // Cancelled in both modes before the engine login.
      activity.progressDialog.cancel();
      EngineRouter.login(SessionUtil.userUid, FacebookActivity.facebook.getAccessToken(), "facebook");
      Logger.log("FacebookWrapper-authorize", "shouldQuickLogin: "+FacebookActivity.quickLogin+" UID="+ SessionUtil.userUid);

			// Quick login clears the pending flag and then closes the screen.
			if (FacebookActivity.quickLogin)
			{
			 GameSettings.quickLoginPending = false;
       activity.finish();
      }

    } 
    catch (JSONException e)
    {
        showError("Profile Error: " + e.getMessage());
    } 
    catch (FacebookException e) 
    {
        String error = "Facebook Error: " + e.getMessage();
        showError(error);
        
    }
  } 
}
