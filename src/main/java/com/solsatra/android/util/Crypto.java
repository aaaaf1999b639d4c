package com.solsatra.android.util;

import com.solsatra.android2d.iap.util.XteaCipher;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts the remembered login with the project's XteaCipher into upper-case hex: a name of n
 * bytes takes 8 * (n / 4 + 2) characters at most, so names up to 120 bytes fit a one-byte length.
 */
public class Crypto
{
	/** The project's own key for the remembered login (16 bytes are used). */
	public static String key = "AQHM-remember-me";

	public static String encrypt(String text)
	{
		return XteaCipher.bytesToHex(XteaCipher.encrypt(text.getBytes(StandardCharsets.UTF_8), key));
	}

	public static String decrypt(String hex)
	{
		byte[] plain = XteaCipher.decrypt(XteaCipher.hexToBytes(hex), key);
		return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
	}
}
