/*
 * Click handler that sets the login activity's state to 1 and then calls refreshView, so the
 * redraw runs after the new state is stored.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.view.View;

class LoginStateOneClickListener
    implements android.view.View.OnClickListener
{

    final Gllive_Login activity;

    LoginStateOneClickListener(Gllive_Login activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.state = 1;
        activity.refreshView();
    }
}
