/*
 * Reads the applicationTimeout parameter as seconds and passes it to the ad view in milliseconds;
 * a missing value is ignored and a non-numeric one is only logged.
 */
package unnamed;

import android.webkit.WebView;

import com.google.ads.util.AdLog;

import java.util.HashMap;

public final class ApplicationTimeoutHandler implements CommandHandler {
    @Override
    public final void handle(AdView ad, HashMap params, WebView view) {
        float timeoutInSeconds;
        String timeoutStr = (String) params.get("applicationTimeout");
        if (timeoutStr != null) {
            try {
                timeoutInSeconds = Float.parseFloat(timeoutStr);
                // Seconds are scaled to milliseconds before truncating to long, so "2.5" gives
                // 2500 and "0.0004" gives 0.
                ad.setApplicationTimeout((long) (1000.0f * timeoutInSeconds));
            } catch (NumberFormatException e) {
                AdLog.warn("Trying to set applicationTimeout to invalid value: " + timeoutStr, e);
            }
        }
    }
}
