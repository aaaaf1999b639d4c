/*
 * Runs on a worker thread to finish a purchase on the owning GameWorld, save it, pause, and then
 * publish the result through GameWorld.setResult.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

final class DelayedResultTask implements Runnable
{
    private final GameWorld owner;
    
    DelayedResultTask(final GameWorld owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        this.owner.finishPurchase();
        GameWorld.savePurchase();
        try {
            // The two-second pause sits between saving and publishing the result; an interrupt
            // ends it early and is ignored.
            Thread.sleep(2000L);
        }
        catch (Exception ex) {}
        // purchaseOk is read only after the pause, so it reflects whatever the finish and save
        // steps left in it.
        if (GameWorld.purchaseOk) {
            GameWorld.setResult(2);
            return;
        }
        GameWorld.setResult(10);
    }
}
