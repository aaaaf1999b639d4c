package com.solsatra.android.ANMP.GloftAQHM.S320x240;

final class DelayedResultTask implements Runnable
{
    private final Engine320x240 owner;
    
    DelayedResultTask(final Engine320x240 owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        // The purchase is finished and saved before the pause. An interrupted sleep is ignored.
        // The result is then 2 on success, otherwise 10.
        this.owner.finishPurchase();
        Engine320x240.savePurchase();
        try {
            Thread.sleep(2000L);
        }
        catch (Exception ex) {}
        if (Engine320x240.purchaseOk) {
            Engine320x240.setResult(2);
            return;
        }
        Engine320x240.setResult(10);
    }
}
