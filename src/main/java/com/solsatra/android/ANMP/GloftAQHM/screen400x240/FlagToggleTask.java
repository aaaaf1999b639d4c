/*
 * Runnable that brackets Engine400x240.reloadData() by clearing isReady before it and setting it
 * again afterwards.
 */
package com.solsatra.android.ANMP.GloftAQHM.screen400x240;

final class FlagToggleTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        Engine400x240.isReady = false;
        Engine400x240.reloadData();
        Engine400x240.isReady = true;
    }
}
