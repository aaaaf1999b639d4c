package unnamed;

/**
 * Stand-in for the banner-ad library's ad (its internal type), which cannot be had: it keeps the
 * application timeout and counts its refreshes.
 */
public class AdView
{
	long applicationTimeout;
	int refreshes;

	public void setApplicationTimeout(long milliseconds)
	{
		applicationTimeout = milliseconds;
	}

	public void refresh()
	{
		refreshes++;
	}
}
