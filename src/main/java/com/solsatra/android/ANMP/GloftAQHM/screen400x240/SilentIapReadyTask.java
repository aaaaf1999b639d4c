/*
 * Background step that logs readiness, waits two seconds, stores the current time in the engine's
 * lastResultTime, and then posts result 12.
 */
package com.solsatra.android.ANMP.GloftAQHM.screen400x240;

final class SilentIapReadyTask implements Runnable {
    private final Engine400x240 engine;

    SilentIapReadyTask(Engine400x240 engine400x240) {
        this.engine = engine400x240;
    }

    @Override // java.lang.Runnable
    public final void run() {
        GLLib.debugPrint("\n\n **************** IAP_SILENT_READY ****************\n\n");
        try {
            Thread.sleep(2000L);
        } catch (Exception e) {
        }
        // The timestamp is taken after the sleep, just before the result is posted.
        this.engine.lastResultTime = System.currentTimeMillis();
        Engine400x240.setResult(12);
    }
}
