/*
 * Helpers that turn push on or off through PushSettings, plus a test for a time-of-day quiet
 * window.
 */
package com.solsatra.android.ANMP.GloftAQHM.PushNotification;

import android.content.Context;

import java.util.Calendar;

public class QuietHours {
    static final boolean QUIET_HOURS_ENABLED = true;
    /**
     * Window bounds in minutes since midnight: 480 is 08:00 and 1380 is 23:00.
     */
    static final int QUIET_END_MINUTE = 1380;
    static final int QUIET_START_MINUTE = 480;

    static void setPushEnabled(Context context, boolean enabled) {
        PushSettings.setEnabled(context, enabled);
    }

    static boolean isPushEnabled(Context context) {
        return PushSettings.isEnabled(context);
    }

    // True only when push is enabled and the time of day is before 08:00 or after 23:00.
    static boolean isInQuietHours(Context context) {
        if (PushSettings.isEnabled(context)) {
            Calendar instance = Calendar.getInstance();
            // Minutes since midnight in the default time zone. 07:30 gives 450, which is below
            // 480, so it is quiet. 23:00 gives exactly 1380, which is not above it, so quiet
            // starts at 23:01.
            int minute = instance.get(Calendar.HOUR_OF_DAY) * 60 + instance.get(Calendar.MINUTE);
            if (minute < QUIET_START_MINUTE || minute > QUIET_END_MINUTE) {
                return true;
            }
        }
        return false;
    }

    static void resetQuietState(Context context, int startMinute, int endMinute) {
    }
}
