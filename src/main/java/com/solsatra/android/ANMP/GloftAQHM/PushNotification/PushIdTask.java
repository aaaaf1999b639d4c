/*
 * Registers the push id taken from the bundle's jphid entry.
 */
package com.solsatra.android.ANMP.GloftAQHM.PushNotification;

import android.os.Bundle;

class PushIdTask extends BackgroundTask {
    final PushManager owner;

    PushIdTask(PushManager pushManager) {
        this.owner = pushManager;
    }

    @Override
    protected Integer doInBackground(Bundle bundle) {
        String string = bundle.getString("jphid");
        int result = PushManager.registerPushId(string);
        bundle.putString("pn_push_id", string);
        // The registration status goes back as a string next to the id, so 0 becomes "0". Slot 3
        // is dispatched with 0 whatever the status.
        bundle.putString("pn_result", "" + result);
        PushManager.dispatchResult(this.owner, 3, 0, bundle);
        return new Integer(0);
    }
}
