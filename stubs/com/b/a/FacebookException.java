package com.b.a;

/*
 * Stand-in for the social network SDK's error answer from the service.
 */
public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
