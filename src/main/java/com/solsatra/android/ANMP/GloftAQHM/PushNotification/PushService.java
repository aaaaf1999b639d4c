/*
 * Stores each local push as a JSON string of its string extras under its lID in the push_local
 * preferences. It sets one RTC_WAKEUP alarm per push, and that alarm's PendingIntent carries the
 * same extras back as a Bundle. Because the request code is the lID's hash, adding the same lID
 * again replaces its alarm. init must run first to set context.
 */
package com.solsatra.android.ANMP.GloftAQHM.PushNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the scheduled local pushes in preferences and sets an alarm on LocalPushReceiver for each.
 */
public class PushService {
    static Context context;

    public static void init(Context ctx) {
        // The application context is kept, so no activity is held by this static field.
        context = ctx.getApplicationContext();
    }

    static SharedPreferences localPushes() {
        return context.getSharedPreferences("push_local", Context.MODE_PRIVATE);
    }

    /**
     * Shows content ("body", "subject", "type", "url", optional "customIcon") at the given time;
     * its "lID" names it.
     */
    public static void addLocalPush(Bundle content, long when) throws JSONException {
        JSONObject stored = new JSONObject();
        for (String key : content.keySet()) {
            stored.put(key, content.getString(key));
        }
        // when is stored as a string and read back with parseLong in setAlarm.
        stored.put("when", String.valueOf(when));
        // The lID is the preference key, so a second push with the same lID overwrites the first.
        localPushes().edit().putString(content.getString("lID"), stored.toString()).commit();
        setAlarm(stored);
    }

    public static void clearLocalPush(String localId) {
        localPushes().edit().remove(localId).commit();
    }

    // Alarms do not outlive a reboot: the stored pushes are scheduled again.
    public static void rescheduleAlarms() throws JSONException {
        for (Map.Entry<String, ?> entry : localPushes().getAll().entrySet()) {
            // Each stored value is read as a JSON string and scheduled again at its original time.
            setAlarm(new JSONObject((String) entry.getValue()));
        }
    }

    static void setAlarm(JSONObject stored) throws JSONException {
        Bundle content = new Bundle();
        for (Iterator<String> it = stored.keys(); it.hasNext();) {
            String key = it.next();
            // The when and lID entries also go into the Bundle that the receiver gets.
            content.putString(key, stored.getString(key));
        }
        Intent intent = new Intent(context, LocalPushReceiver.class);
        // The extra's name is prefixed with the package name, for example <package>.alarm_content.
        intent.putExtra(context.getPackageName() + ".alarm_content", content);
        // With FLAG_UPDATE_CURRENT and the lID's hash as the request code, the same lID reuses one
        // PendingIntent, so the alarm set on it replaces the earlier one.
        PendingIntent operation = PendingIntent.getBroadcast(context, stored.getString("lID").hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, Long.parseLong(stored.getString("when")), operation);
    }
}
