/*
 * Opens the game's shop after launch and inspects it by reflection on GameWorld's statics. It
 * checks the dialog box as OK (key 5) is pressed three times, the item and product lists, and an
 * offer points credit. It also checks a purchase with billing on and the error reported when
 * replies are cut short. Main-looper time is advanced with idle so the game's UI work runs.
 * Background answers are awaited with real sleeps, polling dataReady or shopResult. The qualifier
 * gives an 854 by 480 dp mdpi screen for the saved image.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.solsatra.android.ANMP.GloftAQHM.S854x480.GameWorld;
import com.solsatra.android.common.AppContext;
import com.solsatra.android2d.iap.IapConfig;

import framework.core.engine.EngineCore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, on into the game's shop: the shop keeper's dialog box shows and pages on OK
 * (saved as target/screens/dialog.png), the shop's lists come from the game's server, the offer
 * wall's points are credited, a purchase nobody pays is refused, and a reply broken off on the
 * way is reported.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w854dp-h480dp-mdpi")
public class LaunchDialog
{
	@Test
	public void shop() throws Exception
	{
		Activity host = Launch.launchApp();
		idle(500);
		System.out.println("shop opened (GameWorld.openShop, as the shop screen calls it): the keeper's dialog shows, the lists load");
		GameWorld.openShop();
		idle(1000);
		System.out.println("dialog: " + dialog() + ", game held (dialogOpen) " + field(GameWorld.class, null, "dialogOpen"));
		save("target/screens/dialog.png");
		// Each OK is a full press: down, a short idle, up, then a longer idle so the box can move
		// on before its state is read.
		for (int i = 1; i <= 3; i++)
		{
			host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
			idle(100);
			host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
			idle(500);
			System.out.println("OK pressed (" + i + "): " + dialog() + ", game held " + field(GameWorld.class, null, "dialogOpen"));
		}
		waitForData();
		printShop();

		// ANDROID_ID is set before getDeviceId is read below for the freeCash key.
		Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		synchronized (adserver.AdServer.freeCash)
		{
			adserver.AdServer.freeCash.put(AppContext.getDeviceId(), 50);
		}
		System.out.println("the ad server awards this device 50 points for offers; free cash points before: " + GameWorld.tapjoyPoints);
		GameWorld.requestPoints();
		// There is no polling here: the points field is read after a fixed half second.
		Thread.sleep(500);
		System.out.println("points requested from the ad controller: credited " + GameWorld.tapjoyPoints);

		IapConfig.billingEnabled = true;
		System.out.println("buy rifle via store A: " + (GameWorld.buyShopItem("amazon", "rifle") ? "started" : "not started"));
		// Polls up to 100 times at 100 ms, about 10 s, while shopResult is still 0.
		for (int i = 0; i < 100 && field(GameWorld.class, null, "shopResult").equals(0); i++)
			Thread.sleep(100);
		System.out.println("shop result " + field(GameWorld.class, null, "shopResult") + " (2 bought, 10 not bought): billing answered " + IapConfig.getResult() + " (7 paid, 3 not)");
		IapConfig.billingEnabled = false;

		// While the property is set, replies break off after 40 bytes, as printed. It is cleared
		// once the reload has been waited for.
		System.setProperty("gameserver.cut", "40");
		System.out.println("the connection now breaks off each reply after 40 bytes; the shop opens again");
		GameWorld.openShop();
		waitForData();
		System.clearProperty("gameserver.cut");
		System.out.println("reported: " + GameWorld.serverError);
		printShop();
	}

	private static void waitForData() throws Exception
	{
		// A fixed 200 ms pause comes first, then up to 100 checks at 100 ms, about 10 s more,
		// ending as soon as dataReady is true. A timeout is silent, and the lists print as they
		// stand.
		Thread.sleep(200);
		for (int i = 0; i < 100 && !GameWorld.dataReady; i++)
			Thread.sleep(100);
	}

	private static void printShop() throws Exception
	{
		// shopItems holds an ItemList whose items Vector is read by field name, as is every item
		// field below. Renaming any of them fails here at run time with NoSuchFieldException.
		java.util.Vector items = (java.util.Vector) field(Class.forName("com.solsatra.android.ANMP.GloftAQHM.S854x480.ItemList"), field(GameWorld.class, null, "shopItems"), "items");
		System.out.println("shop items (the player's count of each), from the server's JSON:");
		for (Object item : items)
			System.out.println("  " + field(item.getClass(), item, "id") + " " + field(item.getClass(), item, "name") + " (" + field(item.getClass(), item, "type") + ") x" + field(item.getClass(), item, "count"));
		System.out.println("shop products, from the server's XML:");
		for (Object record : (java.util.Vector) field(GameWorld.class, null, "products"))
			System.out.println("  " + field(record.getClass(), record, "productId") + " \"" + field(record.getClass(), record, "title") + "\" " + field(record.getClass(), record, "price") + " " + field(record.getClass(), record, "currency"));
	}

	/** Which text and line the dialog box shows, read from the box itself. */
	private static String dialog() throws Exception
	{
		Object box = field(GameWorld.class, null, "dialogText");
		// A box whose ready flag is false counts as closed; otherwise its current text index and
		// first shown line are reported.
		if (!(Boolean) field(box.getClass(), box, "ready"))
			return "closed";
		return "text " + field(box.getClass(), box, "currentIndex") + " from line " + field(box.getClass(), box, "lineOffset");
	}

	/**
	 * Reads a field declared on exactly that class, not an inherited one; owner is null for static
	 * fields, and setAccessible lets non-public fields be read.
	 */
	private static Object field(Class<?> type, Object owner, String name) throws Exception
	{
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static void save(String name) throws Exception
	{
		// The bitmap takes the view's laid-out size, so the view must already have a non-zero
		// width and height or createBitmap throws.
		View view = EngineCore.instance.getView();
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		File png = new File(name);
		// Parent folders are created as needed; PNG is lossless, so the quality 100 has no effect.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png))
		{
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png + " (" + shot.getWidth() + "x" + shot.getHeight() + ")");
	}

	private static void idle(int ms)
	{
		// Advances the main looper's clock by ms and runs what falls due; work on other threads is
		// not waited for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
