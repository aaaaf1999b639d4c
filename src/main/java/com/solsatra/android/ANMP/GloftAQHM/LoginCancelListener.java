/*
 * Cancel handler for the login screen. It sets the shared GameSettings.exitRequested flag before
 * finishing the activity, so the flag is already set when the activity closes.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.view.View;

import framework.core.config.GameSettings;

class LoginCancelListener
    implements android.view.View.OnClickListener
{

    final Gllive_Login activity;

    LoginCancelListener(Gllive_Login activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        GameSettings.exitRequested = true;
        activity.finish();
        activity.onDestroy();
    }
}
