/*
 * Handles a command by ignoring its ad, parameters and web view.
 */
package unnamed;

import android.webkit.WebView;

import java.util.HashMap;

public final class NoOpHandler implements CommandHandler {
    @Override
    public final void handle(AdView ad, HashMap params, WebView view) {
    }
}
