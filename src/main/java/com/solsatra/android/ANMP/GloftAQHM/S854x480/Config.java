/*
 * Holds process-wide tuning values in static fields and provides a resource opener. The static
 * initializer sets every value once, when the class is first used. Other code reads the fields
 * directly, so a value changed at run time is seen by any reader that reads it afterwards.
 */
package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import java.io.InputStream;

public class Config {
	public static boolean DEBUG;
	public static int connectTimeoutMs;
	public static int timeoutMs;
	public static int maxAttempts;
	public static int retryDelayMs;
	public static int connectRetries;
	public static int readRetries;
	public static int pollIntervalMs;
	public static int sleepMs;
	public static int shortDelayMs;
	/** Game frames a second; a partner's AI acts once in twice aiInterval frames. */
	public static int tickRate;
	public static int aiInterval;

	static {
		Config.DEBUG = true;
		// SimpleHttpTask copies this value into its own final field when that class loads, so
		// changing it later does not change that class's wait limit.
		Config.connectTimeoutMs = 5000;
		Config.timeoutMs = 60000;
		Config.maxAttempts = 99;
		Config.retryDelayMs = 1000;
		Config.connectRetries = 2;
		Config.readRetries = 3;
		Config.pollIntervalMs = 50;
		Config.sleepMs = 50;
		Config.shortDelayMs = 3000;
		Config.tickRate = 20;
		Config.aiInterval = 10;
	}

	/**
	 * The Class argument is ignored: the stream is looked up by path alone through AppContext.
	 */
	public static final InputStream openResource(Class c, String path) {
		return com.solsatra.android.common.AppContext.getResourceAsStream(path);
	}
}
