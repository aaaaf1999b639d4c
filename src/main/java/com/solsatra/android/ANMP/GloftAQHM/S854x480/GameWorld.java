package com.solsatra.android.ANMP.GloftAQHM.S854x480;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import a.a.b.y;

import framework.core.engine.EngineCore;

import platform.base.ui.ScreenManager;

/**
 * The game: its loop, screens, actors and level, and its requests to the game's server.
 */
public class GameWorld extends EngineCore
{
	// ---- game loop and lifecycle ----

	/** The loaded data packs by number (0 to 12); releasePack frees one. */
	static final Object[] packs = new Object[13];
	static SoundEngine soundEngine;

	private final ScreenManager screens;
	private final Handler loop = new Handler(Looper.getMainLooper());
	private boolean running;
	private long lastTick;
	private long nextTick;

	/** One tick: Config.tickRate of them a second on the main thread, each painted before it ends. */
	private final Runnable tick = new Runnable()
	{
		public void run()
		{
			long now = SystemClock.uptimeMillis();
			GLLib.frameTime = (int) (now - lastTick);
			lastTick = now;
			requestRepaint();
			flushRepaint();
			GLLib.endFrame();
			// Ticks keep to their times; after a late one the count starts again from now.
			nextTick = Math.max(nextTick + 1000 / Config.tickRate, now);
			loop.postAtTime(this, nextTick);
		}
	};

	public GameWorld(GloftAQHM entry, ScreenManager screens)
	{
		this.screens = screens;
	}

	/** Builds the game and shows it in place of the blank screen. */
	public void init()
	{
		soundEngine = new SoundEngine();
		setFullScreen(true);
		screens.setCurrent(this);
	}

	/** Starts the loop unless it runs. */
	public void resumeGame()
	{
		if (running)
			return;
		running = true;
		lastTick = nextTick = SystemClock.uptimeMillis();
		loop.post(tick);
	}

	/** Stops the loop; keys and pointers down when it stops are let go. */
	public void pauseGame()
	{
		running = false;
		loop.removeCallbacks(tick);
		GLLib.keysHeld = 0;
		GLLib.resetPointers();
	}

	/** Stops the game's loop and all its sounds. */
	public static void stopAll()
	{
		GloftAQHM.engine.pauseGame();
		soundEngine.stopAll();
	}

	public static void releasePack(int pack)
	{
		packs[pack] = null;
	}

	@Override
	protected void paint(y g)
	{
		g.setColor(0x203060);
		g.fillRect(0, 0, 854, 480);
		g.setColor(0xFFFFFF);
		g.drawString("frame " + GLLib.frameCounter + "  keys 0x" + Integer.toHexString(GLLib.keysHeld), 20, 20);
	}

	@Override
	public void keyPressed(int keyCode)
	{
		GLLib.setKey(keyCode, true);
	}

	@Override
	public void keyReleased(int keyCode)
	{
		GLLib.setKey(keyCode, false);
	}

	@Override
	protected void pointerPressed(int x, int y, int id)
	{
		GLLib.setPointer(id, x, y, 0);
	}

	@Override
	protected void pointerDragged(int x, int y, int id)
	{
		GLLib.setPointer(id, x, y, 1);
	}

	@Override
	protected void pointerReleased(int x, int y, int id)
	{
		GLLib.setPointer(id, x, y, 2);
	}

	// ---- level and actors ----

	// ---- screens and touch ----

	// ---- dialog box, server requests and shop ----

	// ---- online account ----

	/** The login screen's table: [0] state, [1] time stamp ms, [2] validity window ms, [3] error code. */
	static long[] longTable = new long[4];
	/** The account the game's server last accepted; null before a login and after a logout. */
	public static String onlineUser;

	/** The game's offer of an online account: opens the login screen of "gllive" or "facebook". */
	public static void openAccount(String provider)
	{
		unnamed.LoginLauncher.launchLogin(provider);
	}

	public static long[] getLongTable()
	{
		return longTable;
	}

	public static void login(String user, String password, String provider)
	{
		sendString("account/login?user=" + encode(user) + "&pass=" + encode(password) + "&provider=" + encode(provider));
	}

	public static void createAccount(String user, String password, String email)
	{
		sendString("account/create?user=" + encode(user) + "&pass=" + encode(password) + "&email=" + encode(email));
	}

	/** Stores a value for the signed-in account on the game's server. */
	public static void sendPair(String key, String value)
	{
		sendString("account/set?user=" + encode(onlineUser) + "&key=" + encode(key) + "&value=" + encode(value));
	}

	/**
	 * Sends a request to the game's server (setting game_server_url) on a worker thread. It answers
	 * "<state> <error> [user]": state 0 signs the user in (or out, without a user); another state
	 * is the login screen's page to show, with its error code, through the long table for 2 s: the
	 * screen opens again.
	 */
	public static void sendString(final String request)
	{
		final String server = com.solsatra.android.common.AppContext.getContext().getString(com.solsatra.android.ANMP.GloftAQHM.R.string.game_server_url);
		new Thread()
		{
			public void run()
			{
				try
				{
					java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server + request).openConnection();
					String[] answer = new String(connection.getInputStream().readAllBytes(), "UTF-8").trim().split(" ");
					connection.disconnect();
					if (answer[0].equals("0"))
						onlineUser = answer.length > 2 ? answer[2] : null;
					else
					{
						longTable = new long[] { Long.parseLong(answer[0]), System.currentTimeMillis(), 2000, Long.parseLong(answer[1]) };
						openAccount("gllive");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	static String encode(String value)
	{
		try
		{
			return java.net.URLEncoder.encode(value == null ? "" : value, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			return "";
		}
	}

	// ---- push results ----

	/** What the game last received from the push manager: a request's code and data, and a result table. */
	public static volatile int pushRequest = -1;
	public static volatile int pushCode;
	public static volatile java.util.Hashtable pushData;
	public static volatile java.util.Hashtable pushTable;

	public static void dispatchRequest(int requestID, int ownerID, java.util.Hashtable requestData)
	{
		pushCode = ownerID;
		pushData = requestData;
		pushRequest = requestID;
	}

	public static void dispatchHashtable(java.util.Hashtable table)
	{
		pushTable = table;
	}

	// ---- billing ----

	/**
	 * The shop's buy action: with billing on, buys the item through the billing method of that
	 * name (BillingFactory's names); the answer comes in IapConfig (result 7 paid, 3 not).
	 * Returns false when billing is off or the method is unknown.
	 */
	public static boolean buyItem(String method, String item)
	{
		if (!com.solsatra.android2d.iap.IapConfig.billingEnabled)
			return false;
		com.solsatra.android2d.iap.billings.BillingProfile billing = com.solsatra.android2d.iap.billings.BillingFactory.createBilling(method);
		if (billing == null)
			return false;
		com.solsatra.android2d.iap.IapConfig.reset();
		billing.configure(item);
		return true;
	}
}
