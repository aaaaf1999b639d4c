/*
 * Keeps the values its package-private constructor receives and returns each one as given through
 * its getters; toString gives the request id and the number of receipts.
 */
package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Stand-in for store A's purchasing library (com.amazon.inapp.purchasing), which can't be had:
 * one page of a user's purchase history.
 */
public final class PurchaseUpdatesResponse
{
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

	private final String requestId;
	private final String userId;
	private final PurchaseUpdatesRequestStatus status;
	private final Set<Receipt> receipts;
	private final Set<String> revokedSkus;
	private final Offset offset;
	private final boolean more;

	PurchaseUpdatesResponse(String requestId, String userId, PurchaseUpdatesRequestStatus status, Set<Receipt> receipts, Set<String> revokedSkus, Offset offset, boolean more)
	{
		this.requestId = requestId;
		this.userId = userId;
		this.status = status;
		this.receipts = receipts;
		this.revokedSkus = revokedSkus;
		this.offset = offset;
		this.more = more;
	}

	public String getRequestId()
	{
		return requestId;
	}

	public String getUserId()
	{
		return userId;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus()
	{
		return status;
	}

	public Set<Receipt> getReceipts()
	{
		return receipts;
	}

	public Set<String> getRevokedSkus()
	{
		return revokedSkus;
	}

	public Offset getOffset()
	{
		return offset;
	}

	public boolean isMore()
	{
		return more;
	}

	@Override
	public String toString()
	{
		return "PurchaseUpdatesResponse " + requestId + " " + receipts.size() + " receipts";
	}
}
