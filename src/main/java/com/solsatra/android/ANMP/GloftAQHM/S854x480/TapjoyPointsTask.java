/*
 * Asks the platform layer for the current points, then reads them back from the
 * AdsBannerController value store under the key "GET_TAP_POINT" and stores them in
 * GameWorld.tapjoyPoints.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

final class TapjoyPointsTask implements Runnable
{
    @Override
    public final void run() {
        String logger;
        GLLib.log("---------- REQUEST TAPJOY POINT ------------");
        GLLib.sendCommand("REQUEST_GET_TAP_POINT");
        GLLib.log("---------- GET TAPJOY POINT ------------");
        // A null, empty or "0" value leaves the earlier total unchanged; a value that is not a
        // number makes parseInt throw out of run.
        if ((logger = com.solsatra.android.ANMP.GloftAQHM.AdsBannerController.logger.getValue("GET_TAP_POINT")) != null && !logger.equals("") && !logger.equals("0")) {
            GameWorld.tapjoyPoints = Integer.parseInt(logger);
        }
        return;
    }
}
