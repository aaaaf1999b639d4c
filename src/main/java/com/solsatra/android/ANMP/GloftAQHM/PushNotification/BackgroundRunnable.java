package com.solsatra.android.ANMP.GloftAQHM.PushNotification;

import android.os.Bundle;

/**
 * Worker-thread body for BackgroundTask.execute: it computes the result, then passes it to
 * postResult, which forwards it to the UI thread.
 */
class BackgroundRunnable implements Runnable {
    final BackgroundTask task;
    final Bundle bundle;

    BackgroundRunnable(BackgroundTask backgroundTask, Bundle bundle) {
        this.task = backgroundTask;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        int result = this.task.doInBackground(this.bundle);
        this.task.postResult(result);
    }
}
