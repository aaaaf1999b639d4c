/*
 * Handles its command by calling refresh on the ad view, ignoring the parameters and web view.
 */
package unnamed;

import android.webkit.WebView;

import java.util.HashMap;

public final class StopRefreshHandler implements CommandHandler {
    @Override
    public final void handle(AdView ad, HashMap params, WebView view) {
        ad.refresh();
    }
}
