/*
 * Holds launcher-wide flags and strings as public static fields, with no synchronization. The
 * booleans stay false and the strings null until some code assigns them, so readers must run after
 * that code.
 */
package framework.core.config;

/**
 * The launcher's settings, set once by Start and by the login and ad screens.
 */
public class GameSettings
{
	public static boolean debugEnabled;
	public static boolean cheatsEnabled;
	public static boolean soundEnabled;
	public static boolean vibrationEnabled;
	public static boolean trackingEnabled;
	public static boolean multitouchEnabled;
	public static boolean keyboardEnabled;
	public static boolean accelerometerEnabled;
	public static boolean demoMode;
	public static boolean onlineEnabled;
	public static boolean storeEnabled;
	public static String extraConfig;
	public static boolean wakeLockEnabled;
	public static boolean fullscreen;
	public static boolean splashEnabled;
	public static boolean landscapeOnly;
	public static boolean portraitOnly;
	public static boolean gameInfoEnabled;
	public static String gamePlatform;
	public static String gameCode;
	public static String VERSION;
	public static boolean startCreated;
	// True when Start was launched for a result.
	public static boolean returnsResult;
	public static boolean loginClosed;
	/**
	 * Set when the login screen's own back button is pressed, as GlliveLoginTest.pagesAndBack
	 * checks.
	 */
	public static boolean exitRequested;
	/**
	 * Set by a tap on the offer-wall display ad's click area, as AdsTest checks.
	 */
	public static boolean adClicked;
	public static boolean quickLoginPending;
}
