package com.b.a;

/*
 * Stand-in for the social network SDK's error of the sign-in page itself (it failed to load).
 */
public class FacebookError extends RuntimeException
{
	public FacebookError(String message)
	{
		super(message);
	}
}
