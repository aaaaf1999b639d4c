/*
 * Click handler that hands a VIEW intent for the account-creation web page to the owning login
 * activity, adding the device's language code to the address.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Locale;

class CreateAccountClickListener
    implements android.view.View.OnClickListener
{

    final Gllive_Login activity;

    CreateAccountClickListener(Gllive_Login activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        // getLanguage gives the lower-case language code, for example "fr" on a French device,
        // which becomes the value of the lg query parameter.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder()).append("http://webapp.example/account/creation?lg=").append(Locale.getDefault().getLanguage()).toString()));
        try
        {
		
            activity.startActivity(intent);
        }
        catch(Exception e)
        {
        	// If no installed app can handle the intent, the exception is printed and the click
        	// has no other effect.
        	e.printStackTrace();
        }

    }
}
