package com.solsatra.android.ANMP.GloftAQHM.crypto;

import com.solsatra.android2d.iap.util.XteaCipher;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts strings with the project's XteaCipher into upper-case hex, which travels unchanged in a
 * URL query. decrypt returns null for text that is not the output of encrypt under the same key.
 */
public class StringCipher
{
	/** The project's own key for stored account values and request data (16 bytes are used). */
	public static String key = "AQHM-account-key";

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
