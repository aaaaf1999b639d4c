/*
 * Encodes text as UTF-8, encrypts it with XteaCipher under the static key and writes it as hex;
 * decrypt reverses the three steps. key is public and can be changed, so both sides must use the
 * same value at the time of each call. Failures come back as null rather than exceptions.
 */
package com.solsatra.android.ANMP.GloftAQHM.crypto;

import com.solsatra.android2d.iap.util.XteaCipher;

import java.io.UnsupportedEncodingException;

/**
 * Encrypts text with the project's XteaCipher under the key below and writes it as hex, so that it
 * can travel in a URL query; decrypt undoes it.
 */
public class StringCipher
{
	/** The project's key for stored account values and for the requests its servers read (a setting). */
	public static String key = "AQHM-ads-key-100";

	public static String encrypt(String text)
	{
		try
		{
			// Every Java runtime must support UTF-8, so the null branch is not reached in
			// practice.
			return XteaCipher.bytesToHex(XteaCipher.encrypt(text.getBytes("UTF-8"), key));
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
	}

	/**
	 * Returns null for text that is not hex or was not encrypted under the key.
	 */
	public static String decrypt(String hex)
	{
		try
		{
			byte[] bytes = XteaCipher.decrypt(XteaCipher.hexToBytes(hex), key);
			return bytes == null ? null : new String(bytes, "UTF-8");
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
