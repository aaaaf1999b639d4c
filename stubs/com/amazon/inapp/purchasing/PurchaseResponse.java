package com.amazon.inapp.purchasing;

/**
 * Stand-in for store A's purchasing library (com.amazon.inapp.purchasing), which can't be had:
 * the answer to a purchase; the receipt is there only for a SUCCESSFUL purchase.
 */
public final class PurchaseResponse
{
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

	private final String requestId;
	private final String userId;
	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	PurchaseResponse(String requestId, String userId, PurchaseRequestStatus status, Receipt receipt)
	{
		this.requestId = requestId;
		this.userId = userId;
		this.status = status;
		this.receipt = receipt;
	}

	public String getUserId()
	{
		return userId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus()
	{
		return status;
	}

	public Receipt getReceipt()
	{
		return receipt;
	}

	@Override
	public String toString()
	{
		return "PurchaseResponse " + requestId + " " + status;
	}
}
