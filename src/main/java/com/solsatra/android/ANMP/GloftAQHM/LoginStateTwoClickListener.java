/*
 * Click handler that moves the login activity to state 2 and redraws it. The state is assigned
 * before refreshView runs.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.view.View;

class LoginStateTwoClickListener
    implements android.view.View.OnClickListener
{

    final Gllive_Login activity;

    LoginStateTwoClickListener(Gllive_Login activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.state = 2;
        activity.refreshView();
    }
}
