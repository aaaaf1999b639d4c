/*
 * Background request that asks the ad listener for the current point balance and stores it in
 * Engine400x240.tapjoyPoints.
 */
package com.solsatra.android.ANMP.GloftAQHM.screen400x240;

final class TapjoyPointsRequest implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        GLLib.debugPrint("---------- REQUEST TAPJOY POINT ------------");
        GLLib.sendMessage("REQUEST_GET_TAP_POINT");
        GLLib.debugPrint("---------- GET TAPJOY POINT ------------");
        // A null reply, an empty string or "0" leaves the stored value unchanged, so a zero
        // balance is never written.
        String points = AdUtils.adListener.query("GET_TAP_POINT");
        if (points != null && !points.equals("") && !points.equals("0")) {
            // A non-numeric reply makes parseInt throw NumberFormatException, which nothing in
            // run() catches.
            Engine400x240.tapjoyPoints = Integer.parseInt(points);
        }
    }
}
