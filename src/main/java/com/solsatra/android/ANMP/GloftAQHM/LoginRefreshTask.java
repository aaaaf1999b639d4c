/*
 * Wraps the login activity's refreshView in a Runnable, so a redraw can be passed to any code that
 * takes one.
 */
package com.solsatra.android.ANMP.GloftAQHM;

class LoginRefreshTask implements Runnable
{
    final Gllive_Login activity;

    LoginRefreshTask(Gllive_Login activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.refreshView();
    }
}
