/*
 * Runnable bound at construction to one GameWorld, whose silentReadyTime it sets, while the result
 * code is posted through the static GameWorld.setResult.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

final class IapSilentReadyTask implements Runnable
{
    private final GameWorld owner;
    
    IapSilentReadyTask(final GameWorld owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        GLLib.log("\n\n **************** IAP_SILENT_READY ****************\n\n");
        // Waits 2 seconds, ignoring interruption, then records the ready time before posting
        // result 12.
        try {
            Thread.sleep(2000L);
        }
        catch (Exception ex) {}
        // The timestamp is taken after the pause, so it marks when the result is posted, not when
        // run began.
        this.owner.silentReadyTime = System.currentTimeMillis();
        GameWorld.setResult(12);
    }
}
