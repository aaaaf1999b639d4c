/*
 * Click handler that sets the login activity's state to 1 and then redraws it; this has the same
 * effect as LoginStateOneClickListener.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.view.View;

class LoginStateOneAltClickListener
    implements android.view.View.OnClickListener
{

    final Gllive_Login activity;

    LoginStateOneAltClickListener(Gllive_Login activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.state = 1;
        activity.refreshView();
    }
}
