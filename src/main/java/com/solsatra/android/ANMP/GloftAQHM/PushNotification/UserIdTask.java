/*
 * Background anonymous registration: it reuses the stored RandomUserID or generates a new one. It
 * gets a token using that id as both user and password, registers with it, and reports slot 0
 * success or a -2 or -1 failure through the owner.
 */
package com.solsatra.android.ANMP.GloftAQHM.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

class UserIdTask extends BackgroundTask {
    final PushManager owner;

    UserIdTask(PushManager pushManager) {
        this.owner = pushManager;
    }

    @Override
    protected Integer doInBackground(Bundle bundle) {
        SharedPreferences preferences = PushSettings.getPreferences((Context) PushManager.contextRef.get());
        String userId = preferences.getString("RandomUserID", null);
        if (PushManager.isNullOrEmpty(userId)) {
            userId = PushManager.generateRandomUserId();
        }
        int succeeded = 0;
        String token = PushManager.getAccessToken(userId, userId, "android", 0);
        if (!PushManager.isNullOrEmpty(token)) {
            int result = PushManager.registerRandomUser(userId, token);
            preferences.getString("RandomUserID", null);
            // Success requires a non-empty token and a registerRandomUser status of 0.
            succeeded = result == 0 ? 1 : 0;
        }
        if (succeeded != 0) {
            PushManager.setResult(0, 0);
            this.owner.onRequestComplete(0, 0);
        } else if (PushManager.getResult(0) == 1003 || PushManager.getResult(0) == 1000 || PushManager.getResult(5) == 2002) {
            PushManager.dispatchResult(this.owner, 0, -2, bundle);
        } else {
            PushManager.dispatchResult(this.owner, 0, -1, bundle);
        }
        return new Integer(0);
    }
}
