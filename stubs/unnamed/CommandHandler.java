package unnamed;

import android.webkit.WebView;

import java.util.HashMap;

/**
 * Stand-in for the banner-ad library's handler of a command sent by its ad page.
 */
public interface CommandHandler
{
	void handle(AdView ad, HashMap params, WebView view);
}
