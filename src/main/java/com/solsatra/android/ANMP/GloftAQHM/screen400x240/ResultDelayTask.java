/*
 * Background step that finishes a transaction, refreshes purchases, waits two seconds, then
 * reports result 2 or 10 depending on Engine400x240.transactionSucceeded.
 */
package com.solsatra.android.ANMP.GloftAQHM.screen400x240;

final class ResultDelayTask implements Runnable {
    private final Engine400x240 engine;

    ResultDelayTask(Engine400x240 engine400x240) {
        this.engine = engine400x240;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.engine.completeTransaction();
        Engine400x240.refreshPurchases();
        try {
            // The two-second sleep delays the result; an interrupt only shortens the wait.
            Thread.sleep(2000L);
        } catch (Exception e) {
        }
        // The flag is read after the sleep, so any change made during those two seconds is
        // reflected.
        if (Engine400x240.transactionSucceeded) {
            Engine400x240.setResult(2);
        } else {
            Engine400x240.setResult(10);
        }
    }
}
