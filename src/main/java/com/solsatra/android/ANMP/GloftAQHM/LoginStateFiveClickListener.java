/*
 * Click handler that switches the login activity to state 5 and redraws it. The state is set first
 * so the redraw runs with the new value.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.view.View;

class LoginStateFiveClickListener
    implements android.view.View.OnClickListener
{

    final Gllive_Login activity;

    LoginStateFiveClickListener(Gllive_Login activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.state = 5;
        activity.refreshView();
    }
}
