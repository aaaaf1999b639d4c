/*
 * Handles the login form's submit view. It stores the remember-me choice and checks that the
 * username and password are non-empty. On success it saves both values through Gllive_Login's
 * static helpers and closes the activity. The engine login is sent only while the activity's
 * rememberFlag is false, and the flag is set to true after closing.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

class LoginSubmitListener
    implements android.view.View.OnClickListener
{

    final Gllive_Login activity;

    LoginSubmitListener(Gllive_Login activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        CheckBox remember = (CheckBox)activity.findViewById(R.id.remember_me);
        // The remember-me choice is saved on every click, even when the validation below then
        // fails.
        activity.saveCredentials(remember.isChecked());
        EditText username = (EditText)activity.findViewById(R.id.username);
        TextView usernameEmpty = (TextView)activity.findViewById(R.id.username_empty);
        EditText password = (EditText)activity.findViewById(R.id.password);
        TextView passwordEmpty = (TextView)activity.findViewById(R.id.password_empty);
        // Only emptiness is checked here; the length and format rules exist only on the account
        // form.
        boolean hasError = false;
        if(username.getText().length() == 0)
        {
            usernameEmpty.setVisibility(0);
            hasError = true;
        } else
        {
            usernameEmpty.setVisibility(8);
        }
        if(password.getText().length() == 0)
        {
            passwordEmpty.setVisibility(0);
            hasError = true;
        } else
        {
            passwordEmpty.setVisibility(8);
        }
        if(!hasError)
        {
            // If rememberFlag is already true, the stored username and password are still updated,
            // but no login request goes to the engine.
            if(!activity.rememberFlag)
                EngineRouter.login(username.getText().toString(), password.getText().toString(), "gllive");

            Gllive_Login.saveUsername(username.getText().toString());
            Gllive_Login.savePassword(password.getText().toString());
            activity.finish();
            activity.onDestroy();
            activity.rememberFlag = true;
        }
    }
}
