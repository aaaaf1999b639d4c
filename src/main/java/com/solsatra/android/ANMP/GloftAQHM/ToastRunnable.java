/*
 * Shows a short toast with the given message for the activity; 0 is Toast.LENGTH_SHORT.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final GameActivity activity;
    final String message;

    ToastRunnable(GameActivity gameActivity, String message) {
        this.activity = gameActivity;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(this.activity, this.message, 0).show();
    }
}
