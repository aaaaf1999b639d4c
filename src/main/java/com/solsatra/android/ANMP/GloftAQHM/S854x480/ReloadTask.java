/*
 * Clears GameWorld.dataReady, calls reloadData, and then sets the flag again. Code polling the
 * flag sees false while the reload runs, and it stays false if reloadData throws.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

final class ReloadTask implements Runnable
{
    @Override
    public final void run() {
        GameWorld.dataReady = false;
        GameWorld.reloadData();
        GameWorld.dataReady = true;
    }
}
