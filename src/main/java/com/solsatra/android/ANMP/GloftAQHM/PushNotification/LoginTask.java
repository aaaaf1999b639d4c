/*
 * Background login: it fetches an access token for the given credentials and registers the user
 * with it. It then reports slot 1 success, or a -2 or -1 failure, through the owner.
 */
package com.solsatra.android.ANMP.GloftAQHM.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

class LoginTask extends BackgroundTask {
    final PushManager owner;

    LoginTask(PushManager pushManager) {
        this.owner = pushManager;
    }

    @Override
    protected Integer doInBackground(Bundle bundle) {
        String userId = bundle.getString("juid");
        String password = bundle.getString("jusrpss");
        SharedPreferences preferences = PushSettings.getPreferences((Context) PushManager.contextRef.get());
        boolean success = false;
        String token = PushManager.getAccessToken(userId, password, "gllive", 1);
        // Slot 5 holds the token request's status. The codes 0 and 2001 let registration proceed,
        // and any other code is copied into slot 1.
        if (PushManager.getResult(5) == 0 || PushManager.getResult(5) == 2001) {
            if (!PushManager.isNullOrEmpty(token)) {
                if (PushManager.registerUser(userId, token) == 0) {
                    success = true;
                }
                preferences.getString("UserID", null);
            }
        } else {
            PushManager.setResult(1, PushManager.getResult(5));
        }
        if (success) {
            PushManager.setResult(1, 0);
            this.owner.onRequestComplete(1, 0);
        } else if (PushManager.results[1] == 3001 || PushManager.results[1] == 1000 || PushManager.results[1] == 2002) {
            PushManager.dispatchResult(this.owner, 1, -2, bundle);
        } else {
            PushManager.dispatchResult(this.owner, 1, -1, bundle);
        }
        return new Integer(0);
    }
}
