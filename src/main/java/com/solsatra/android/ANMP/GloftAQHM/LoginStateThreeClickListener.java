/*
 * Click handler that moves the login activity to state 3 and redraws it. The state is assigned
 * before refreshView runs.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.view.View;

class LoginStateThreeClickListener
    implements android.view.View.OnClickListener
{

    final Gllive_Login activity;

    LoginStateThreeClickListener(Gllive_Login activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.state = 3;
        activity.refreshView();
    }
}
