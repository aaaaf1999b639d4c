package com.amazon.inapp.purchasing;

import java.util.Date;

/**
 * Stand-in for store A's purchasing library (com.amazon.inapp.purchasing), which can't be had:
 * when a subscription started and, once it has ended, when it ended (null while active).
 */
public final class SubscriptionPeriod
{
	private final Date startDate;
	private final Date endDate;

	SubscriptionPeriod(Date startDate, Date endDate)
	{
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public Date getEndDate()
	{
		return endDate;
	}
}
