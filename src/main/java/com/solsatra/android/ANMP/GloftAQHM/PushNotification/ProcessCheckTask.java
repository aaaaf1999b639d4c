/*
 * Background process check: a zero status from checkProcess records 0 in slot 4 and notifies the
 * owner directly. Any other status dispatches -1 with the bundle.
 */
package com.solsatra.android.ANMP.GloftAQHM.PushNotification;

import android.os.Bundle;

class ProcessCheckTask extends BackgroundTask {
    final PushManager owner;

    ProcessCheckTask(PushManager pushManager) {
        this.owner = pushManager;
    }

    @Override
    protected Integer doInBackground(Bundle bundle) {
        if (PushManager.checkProcess() == 0) {
            PushManager.setResult(4, 0);
            this.owner.onRequestComplete(4, 0);
        } else {
            PushManager.dispatchResult(this.owner, 4, -1, bundle);
        }
        return new Integer(0);
    }
}
