/*
 * Validates the account-creation form when its submit view is clicked. Every rule is checked in
 * turn: a failed rule shows its own error label and a passed rule hides it, so all problems appear
 * at once. Only when no rule fails are the username, password and email passed to
 * EngineRouter.createAccount, and then the activity is finished. The views are looked up by id on
 * each click, so the activity's current layout must contain all thirteen ids.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

class CreateAccountSubmitListener
    implements android.view.View.OnClickListener
{

    final Gllive_Login activity;

    CreateAccountSubmitListener(Gllive_Login activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        CheckBox tc = (CheckBox)activity.findViewById(R.id.accept_terms_conditions);
        TextView unchecked = (TextView)activity.findViewById(R.id.accept_terms_conditions_unchecked);
        EditText username = (EditText)activity.findViewById(R.id.username);
        TextView usernameEmpty = (TextView)activity.findViewById(R.id.username_empty);
        TextView usernameInvalid = (TextView)activity.findViewById(R.id.username_invalid);
        EditText password = (EditText)activity.findViewById(R.id.password);
        TextView passwordEmpty = (TextView)activity.findViewById(R.id.password_empty);
        TextView pInvalid = (TextView)activity.findViewById(R.id.password_tooshort);
        EditText pConfirm = (EditText)activity.findViewById(R.id.confirm_password);
        TextView pConfirmInvalid = (TextView)activity.findViewById(R.id.password_donotmatch);
        EditText email = (EditText)activity.findViewById(R.id.email);
        TextView emailEmpty = (TextView)activity.findViewById(R.id.email_empty);
        TextView emailInvalid = (TextView)activity.findViewById(R.id.email_invalid);
        // Set by any failed check and never cleared, so one failure blocks submission while the
        // later checks still run and update their labels.
        boolean hasError = false;
        if(!tc.isChecked())
        {
            // 0 and 8 are View.VISIBLE and View.GONE; GONE also removes the label from the layout
            // instead of only hiding it.
            unchecked.setVisibility(0);
            hasError = true;
        } else
        {
            unchecked.setVisibility(8);
        }
        if(username.getText().length() == 0)
        {
            usernameEmpty.setVisibility(0);
            hasError = true;
        } else
        {
            usernameEmpty.setVisibility(8);
            // Length must be 3 to 17 characters inclusive: "ab" (2) shows the invalid label, "abc"
            // (3) passes, and an 18-character name fails.
            if(username.getText().length() < 3 || username.getText().length() > 17)
            {
                usernameInvalid.setVisibility(0);
                hasError = true;
            } else
            {
                usernameInvalid.setVisibility(8);
            }
        }
        if(password.getText().length() == 0)
        {
            passwordEmpty.setVisibility(0);
            hasError = true;
        } else
        {
            passwordEmpty.setVisibility(8);
            // Password needs 8 to 17 characters. A 7-character entry shows the too-short label,
            // and so does an 18-character one, because the same label covers both bounds.
            if(password.getText().length() < 8 || password.getText().length() > 17)
            {
                pInvalid.setVisibility(0);
                hasError = true;
            } else
            {
                pInvalid.setVisibility(8);
            }
        }
        // An empty confirmation always fails, even when the password is also empty. Otherwise the
        // two texts must be exactly equal, case included, since compareTo returns 0 only for
        // identical strings.
        if(pConfirm.getText().length() == 0 || pConfirm.getText().toString().compareTo(password.getText().toString()) != 0)
        {
            pConfirmInvalid.setVisibility(0);
            hasError = true;
        } else
        {
            pConfirmInvalid.setVisibility(8);
        }
        if(email.getText().length() == 0)
        {
            emailEmpty.setVisibility(0);
            hasError = true;
        } else
        {
            emailEmpty.setVisibility(8);
            // Format is checked with the platform's built-in email pattern, and only after the
            // field is known to be non-empty.
            if(!android.util.Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches())
            {
                emailInvalid.setVisibility(0);
                hasError = true;
            } else
            {
                emailInvalid.setVisibility(8);
            }
        }
        if(!hasError)
        {
            // The field texts are read again after validation, so the values sent are the ones
            // that were checked.
            EngineRouter.createAccount(username.getText().toString(), password.getText().toString(), email.getText().toString());
            activity.finish();
            activity.onDestroy();
        }
    }
}
