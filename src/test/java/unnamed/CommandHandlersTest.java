/*
 * Calls ApplicationTimeoutHandler, RefreshTask and StopRefreshHandler directly on a new AdView. It
 * checks that the timeout, given in seconds, is stored in milliseconds, that bad input is ignored,
 * and that refreshes reach the ad.
 */
package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.*;

/**
 * The banner-ad library's pieces in the tree, called as the library calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandHandlersTest
{
	@Test
	public void applicationTimeoutIsSetInMillisecondsAndABadValueLeavesItUnchanged()
	{
		AdView ad = new AdView();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("applicationTimeout", "1.5");
		new ApplicationTimeoutHandler().handle(ad, params, null);
		// 1.5 seconds times 1000 gives 1500. The non-numeric "soon" is then ignored, and the
		// earlier value stays.
		assertEquals(1500, ad.applicationTimeout);
		params.put("applicationTimeout", "soon");
		new ApplicationTimeoutHandler().handle(ad, params, null);
		assertEquals(1500, ad.applicationTimeout);
	}

	@Test
	public void refreshReachesTheAdWhileItLives()
	{
		AdView ad = new AdView();
		new RefreshTask(ad).run();
		new StopRefreshHandler().handle(ad, new HashMap(), null);
		assertEquals(2, ad.refreshes);
	}
}
