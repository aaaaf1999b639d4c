/*
 * Asserts the push features directly against the push server and service, with no game screen.
 * setUp starts the server at the resource's address, initialises the service and gives AppContext
 * a plain activity and screen size. Each test then drives local pushes through the alarm shadow,
 * the quiet-hours check through a shifted clock, or the manager's requests through the game's
 * static push fields. clock changes the JVM's default zone, so the zone captured when the test
 * object is made is restored after every test, and await polls like the launch tests but fails on
 * timeout.
 */
package com.solsatra.android.ANMP.GloftAQHM.PushNotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.solsatra.android.ANMP.GloftAQHM.GameHostActivity;
import com.solsatra.android.ANMP.GloftAQHM.R;
import com.solsatra.android.ANMP.GloftAQHM.S854x480.GameWorld;
import com.solsatra.android.common.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	/**
	 * JUnit makes a new test object per test, so zone holds the default taken before that test's
	 * clock calls.
	 */
	Application app = RuntimeEnvironment.getApplication();
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception
	{
		PushServer.start(app.getString(R.string.push_server));
		PushService.init(app);
		AppContext.screenSize = "854x480";
		AppContext.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@After
	public void restoreZone()
	{
		TimeZone.setDefault(zone);
	}

	/** Sets the local time of day to hh:mm (and 30 s) by moving the default time zone. */
	static void clock(int hour, int minute)
	{
		long now = System.currentTimeMillis() % 86400000L;
		// The extra 30000 ms puts the clock mid-minute: at 09:00:00 UTC, clock(8, 0) sets an
		// offset of -3,570,000 ms and a local 08:00:30, leaving 30 s before the minute turns for
		// the checks that follow.
		TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute) * 60000L + 30000 - now), "test"));
	}

	static void await(BooleanSupplier done) throws InterruptedException
	{
		// About 5 s of 10 ms real sleeps, each followed by a main-looper idle; the final assert
		// fails if done is still false.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	int shown()
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	static Bundle push(String id)
	{
		Bundle content = new Bundle();
		content.putString("lID", id);
		content.putString("body", "Your energy is full");
		content.putString("subject", "Come back");
		return content;
	}

	void fire(String id) throws Exception
	{
		// The push is due now; idle lets the fired PendingIntent's receiver run before the test
		// counts notifications.
		PushService.addLocalPush(push(id), System.currentTimeMillis());
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void localPushShowsAtNoonAndNotAtHalfPastEleven() throws Exception
	{
		clock(12, 0);
		fire("noon");
		assertEquals(1, shown());
		assertEquals("Your energy is full", shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0)).getContentText());
		// A shown push leaves the stored list, while one held back at night stays, as the later
		// assertion on night shows.
		assertFalse(PushService.localPushes().contains("noon"));

		clock(23, 30);
		fire("night");
		// Still 1: the push at 23:30 adds no notification.
		assertEquals(1, shown());
		assertTrue(PushService.localPushes().contains("night"));
	}

	@Test
	public void bootReschedulesTheStoredPushes() throws Exception
	{
		PushService.addLocalPush(push("later"), System.currentTimeMillis() + 3600000);
		// Taking the alarm off the shadow's queue leaves none scheduled, as after a reboot; the
		// push is still stored, so the boot broadcast schedules it again with its Bundle under the
		// package name plus .alarm_content.
		alarms().getNextScheduledAlarm();
		assertNull(alarms().peekNextScheduledAlarm());

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals("later", fired.getBundleExtra(app.getPackageName() + ".alarm_content").getString("lID"));
	}

	@Test
	public void quietHoursAtTheirEdges()
	{
		// Allowed from 08:00 to 23:00 inclusive: 07:59 and 23:01 are refused, 08:00 and 23:00
		// pass.
		int[][] times = { { 7, 59 }, { 8, 0 }, { 23, 0 }, { 23, 1 } };
		boolean[] allowed = { false, true, true, false };
		for (int i = 0; i < times.length; i++)
		{
			clock(times[i][0], times[i][1]);
			assertEquals(times[i][0] + ":" + times[i][1], allowed[i], PushSettings.isNotificationAllowed(app));
		}
		clock(12, 0);
		// At noon, inside the window, the disabled push setting alone makes the check false.
		QuietHours.setPushEnabled(app, false);
		assertFalse(PushSettings.isNotificationAllowed(app));
	}

	@Test
	public void managerRegistersTheAnonymousUserTheLoggedInUserAndThePushIdAndTheGameGetsEachResult() throws Exception
	{
		GameWorld.pushTable = null;
		// Constructing PushNotificationBase starts the anonymous registration; its answer arrives
		// as pushTable with pn_request 0.
		new unnamed.PushNotificationBase();
		await(() -> GameWorld.pushTable != null);
		String anonymous = PushSettings.getPreferences(app).getString("RandomUserID", null);
		assertTrue(PushServer.registered.contains(anonymous));
		assertEquals("0", GameWorld.pushTable.get("pn_request"));
		assertEquals("0", GameWorld.pushTable.get("pn_result"));

		// The game's server accepts a new online account: push registers it as the logged-in user.
		com.solsatra.android.ANMP.GloftAQHM.GameServer.start();
		GameWorld.createAccount("ann", "secret12", "ann@mail.com");
		// Waiting on pn_request 1 shows that creating the account sends the logged-in
		// registration.
		await(() -> "1".equals(GameWorld.pushTable.get("pn_request")));
		assertEquals("0", GameWorld.pushTable.get("pn_result"));
		Bundle pushId = new Bundle();
		pushId.putString("jphid", "device-7");
		PushManager.request(3, pushId);
		PushManager.request(4, new Bundle());
		// The asserts below expect request 3's answer in pushRequest and pushData and request 4's
		// in pushTable.
		await(() -> "4".equals(GameWorld.pushTable.get("pn_request")));
		assertTrue(PushServer.registered.contains("ann"));
		assertEquals("ann", PushSettings.getPreferences(app).getString("UserID", null));
		assertEquals("device-7", PushServer.pushIds.get("ann"));
		assertEquals(3, GameWorld.pushRequest);
		assertEquals("device-7", GameWorld.pushData.get("pn_push_id"));
		assertEquals("0", GameWorld.pushData.get("pn_result"));
		assertEquals("0", GameWorld.pushTable.get("pn_result"));
	}

	@Test
	public void theHostRestoredWithoutStartHasTheBuiltSizeAndItsPushWorkerReachesTheGame() throws Exception
	{
		// Clearing the screen size and the static engine makes the host start as if restored
		// without Start having run first.
		AppContext.screenSize = null;
		GameWorld.pushTable = null;
		com.solsatra.android.ANMP.GloftAQHM.S854x480.GloftAQHM.engine = null;
		ActivityController<GameHostActivity> host = Robolectric.buildActivity(GameHostActivity.class).setup();
		assertEquals("854x480", AppContext.screenSize);
		await(() -> GameWorld.pushTable != null);
		host.pause().stop().destroy();
	}

	@Test
	public void aRefusedLoginIsHandedBackToTheGameAsFinal() throws Exception
	{
		// The account exists with another password, so request 1 is refused: pushCode -2, the
		// login's juid echoed in pushData, and no registration.
		PushServer.accounts.put("gllive:bob", "right");
		GameWorld.pushRequest = -1;
		new unnamed.PushNotificationBase();
		Bundle login = new Bundle();
		login.putString("juid", "bob");
		login.putString("jusrpss", "wrong");
		PushManager.request(1, login);
		await(() -> GameWorld.pushRequest == 1);
		assertEquals(-2, GameWorld.pushCode);
		assertEquals("bob", GameWorld.pushData.get("juid"));
		assertFalse(PushServer.registered.contains("bob"));
	}
}
