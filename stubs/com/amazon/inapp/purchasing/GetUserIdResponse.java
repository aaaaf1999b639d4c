package com.amazon.inapp.purchasing;

/**
 * Stand-in for store A's purchasing library (com.amazon.inapp.purchasing), which can't be had:
 * the answer to a request for the signed-in user's id.
 */
public final class GetUserIdResponse
{
	public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

	private final String requestId;
	private final GetUserIdRequestStatus status;
	private final String userId;

	GetUserIdResponse(String requestId, GetUserIdRequestStatus status, String userId)
	{
		this.requestId = requestId;
		this.status = status;
		this.userId = userId;
	}

	public String getRequestId()
	{
		return requestId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus()
	{
		return status;
	}

	public String getUserId()
	{
		return userId;
	}
}
