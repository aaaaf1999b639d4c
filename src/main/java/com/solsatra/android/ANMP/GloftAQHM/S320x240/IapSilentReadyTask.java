package com.solsatra.android.ANMP.GloftAQHM.S320x240;

final class IapSilentReadyTask implements Runnable
{
    private final Engine320x240 owner;
    
    IapSilentReadyTask(final Engine320x240 owner) {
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
        this.owner.silentReadyTime = System.currentTimeMillis();
        Engine320x240.setResult(12);
    }
}
