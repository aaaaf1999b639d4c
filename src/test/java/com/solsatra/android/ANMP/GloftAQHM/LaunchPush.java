/*
 * Walks the push feature end to end and prints what each stage produces rather than asserting.
 * PushManager.request sends numbered requests with Bundle data, and waitForGame polls GameWorld's
 * static push fields until the game reports a table or a request result. localPush shifts the
 * default time zone so the local clock reads a chosen time, schedules a push due now, fires its
 * alarm through Robolectric's alarm shadow and counts notifications. Last, every alarm is drained
 * and a BOOT_COMPLETED broadcast shows which alarms are set up again.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.solsatra.android.ANMP.GloftAQHM.PushNotification.PushManager;
import com.solsatra.android.ANMP.GloftAQHM.PushNotification.PushServer;
import com.solsatra.android.ANMP.GloftAQHM.PushNotification.PushService;
import com.solsatra.android.ANMP.GloftAQHM.S854x480.GameWorld;
import com.solsatra.android.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * Push notifications from the app's start: the manager registers the player with the push server
 * (stand-in), the game receives the results, local pushes show by day and not at night, and a
 * reboot schedules them again.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchPush
{
	@Test
	public void push() throws Exception
	{
		Activity game = Launch.launchApp();
		System.out.println("push server stand-in at " + game.getString(R.string.push_server));
		waitForGame(0, "registers the anonymous push user");
		Bundle login = new Bundle();
		login.putString("juid", "player1");
		login.putString("jusrpss", "pa55word");
		PushManager.request(1, login);
		waitForGame(1, "registers the logged-in user player1");
		Bundle pushId = new Bundle();
		pushId.putString("jphid", "device-push-id-42");
		PushManager.request(3, pushId);
		waitForGame(3, "registers the device's push id");
		PushManager.request(4, new Bundle());
		waitForGame(4, "checks the push process");
		// Only the password changes; the same Bundle, with juid still set, is sent again as
		// request 1.
		login.putString("jusrpss", "wrong");
		PushManager.request(1, login);
		waitForGame(1, "logs in player1 with a wrong password");
		System.out.println("push server now holds: users " + PushServer.registered + ", push ids " + PushServer.pushIds);

		// The default zone is saved first because localPush replaces it, and the rest of the run
		// would otherwise keep the shifted clock.
		TimeZone zone = TimeZone.getDefault();
		localPush(game, 12, 0, "noon");
		localPush(game, 23, 30, "night");
		TimeZone.setDefault(zone);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		while (alarms.getNextScheduledAlarm() != null);
		System.out.println("reboot: alarms cleared, " + alarms.getScheduledAlarms().size() + " scheduled");
		game.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// idle delivers the broadcast on the main looper so its receiver can set alarms before
		// they are listed.
		shadowOf(Looper.getMainLooper()).idle();
		// Each alarm prints its trigger time and the Bundle stored in its PendingIntent under the
		// package name plus .alarm_content.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			System.out.println("after boot: alarm at " + new java.util.Date(alarm.triggerAtTime) + " for "
				+ shadowOf(alarm.operation).getSavedIntent().getBundleExtra(game.getPackageName() + ".alarm_content"));
	}

	static void waitForGame(int request, String what) throws InterruptedException
	{
		// Both fields go back to their empty marks, null and -1, so the loop stops on whatever the
		// game receives next.
		GameWorld.pushTable = null;
		GameWorld.pushRequest = -1;
		// Up to 500 rounds of a 10 ms real sleep and a main-looper idle, about 5 s; the sleep
		// gives work off the main thread time and the idle runs what it posts. A timeout prints
		// nothing received and does not fail.
		for (int i = 0; i < 500 && GameWorld.pushTable == null && GameWorld.pushRequest == -1; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println(what + ": the game receives "
			+ (GameWorld.pushTable != null ? "result table " + GameWorld.pushTable
			: GameWorld.pushRequest != -1 ? "request " + GameWorld.pushRequest + " code " + GameWorld.pushCode + " data " + GameWorld.pushData
			: "nothing"));
	}

	static void localPush(Activity game, int hour, int minute, String id) throws Exception
	{
		// Milliseconds since midnight UTC.
		long now = System.currentTimeMillis() % 86400000L;
		// The raw offset is the chosen time of day minus now, so local time reads hour:minute; at
		// 09:00 UTC a noon target gives +10,800,000 ms (+3 h), and at 20:00 UTC it gives -8 h.
		TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute) * 60000L - now), "local"));
		Bundle content = new Bundle();
		content.putString("lID", id);
		content.putString("subject", "Your island awaits");
		content.putString("body", "Your energy is full again.");
		PushService.init(game);
		PushService.addLocalPush(content, System.currentTimeMillis());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		int before = shadowOf(notifications).size();
		System.out.printf("local push \"%s\" scheduled; its alarm fires at %02d:%02d%n", id, hour, minute);
		// The earliest alarm's PendingIntent is sent, then getNextScheduledAlarm takes the head of
		// the shadow's queue off so a later localPush peeks its own alarm.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		alarms.getNextScheduledAlarm();
		shadowOf(Looper.getMainLooper()).idle();
		// An unchanged count means the receiver showed nothing at that time; the sublist below
		// prints only notifications added by this push.
		if (shadowOf(notifications).size() == before)
			System.out.println("  no notification shown (quiet hours)");
		for (Notification shown : shadowOf(notifications).getAllNotifications().subList(before, shadowOf(notifications).size()))
			System.out.println("  notification shown: \"" + shadowOf(shown).getContentTitle() + "\" / \"" + shadowOf(shown).getContentText() + "\"");
	}
}
