/*
 * Reads and writes the push preference file, which also holds the disabled_<type> flags that
 * PushManager checks; the notification gate defers to QuietHours.
 */
package com.solsatra.android.ANMP.GloftAQHM.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push settings, kept in the app's preferences.
 */
public class PushSettings {
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("push", Context.MODE_PRIVATE);
    }

    public static void setEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean("enabled", enabled).commit();
    }

    // Push is on until the player turns it off.
    public static boolean isEnabled(Context context) {
        return getPreferences(context).getBoolean("enabled", true);
    }

    public static boolean isNotificationAllowed(Context context) {
        // Both conditions must hold: push is on in QuietHours' view, and the current time is
        // outside quiet hours.
        return QuietHours.isPushEnabled(context) && !QuietHours.isInQuietHours(context);
    }
}
