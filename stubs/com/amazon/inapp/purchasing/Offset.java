package com.amazon.inapp.purchasing;

/**
 * Stand-in for store A's purchasing library (com.amazon.inapp.purchasing), which can't be had:
 * the position in a user's purchase history from which purchase updates are answered.
 */
public final class Offset
{
	public static final Offset BEGINNING = new Offset(0);

	final int position;

	Offset(int position)
	{
		this.position = position;
	}

	public static Offset fromString(String value)
	{
		return new Offset(Integer.parseInt(value));
	}

	@Override
	public String toString()
	{
		return String.valueOf(position);
	}
}
