/*
 * Broadcast receiver for local notification alarms, which calls PushService.init first. A boot
 * broadcast only reschedules alarms. Any other broadcast, if notifications are allowed, reads the
 * payload bundle stored under the package name plus ".alarm_content" and collects its text fields.
 * It shows a notification when the body is non-empty and the type is not disabled, then clears the
 * matching local push id. Every exception is swallowed, so a bad payload shows nothing.
 */
package com.solsatra.android.ANMP.GloftAQHM.PushNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Iterator;

public class LocalPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            PushService.init(context);
            String action = intent.getAction();
            if (!"android.intent.action.BOOT_COMPLETED".equals(action)) {
                if (PushSettings.isNotificationAllowed(context)) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        Bundle bundle = extras.getBundle(context.getPackageName() + ".alarm_content");
                        if (bundle != null) {
                            Iterator<String> it = bundle.keySet().iterator();
                            // Missing keys keep their empty-string defaults. Each present value is
                            // cast to String, so a non-string value throws and the outer catch
                            // drops the message.
                            String url = "";
                            String type = "";
                            String body = "";
                            String subject = "";
                            String localId = "";
                            while (it.hasNext()) {
                                String key = it.next();
                                if (key.equals("body")) {
                                    body = (String) bundle.get("body");
                                } else {
                                    if (key.equals("subject")) {
                                        subject = (String) bundle.get("subject");
                                    } else if (key.equals("type")) {
                                        type = (String) bundle.get("type");
                                    } else if (key.equals("url")) {
                                        url = (String) bundle.get("url");
                                    } else if (key.equals("lID")) {
                                        localId = (String) bundle.get("lID");
                                    }
                                }
                            }
                            // An empty body or a disabled type produces no notification and leaves
                            // the local push id uncleared.
                            if (!"".equals(body) && !PushManager.isTypeDisabled(type)) {
                                // The icon choice is shared static state, and the else branch
                                // resets it so a previous message's custom icon does not carry
                                // over.
                                if (bundle.containsKey("customIcon")) {
                                    PushManager.useCustomIcon = true;
                                    PushManager.customIcon = (String) bundle.get("customIcon");
                                } else {
                                    PushManager.useCustomIcon = false;
                                    PushManager.customIcon = null;
                                }
                                PushManager.showNotification(context, body, subject, PushManager.buildIntent(context, body, type, url, bundle));
                                // Cleared only when an lID key was present with a non-empty value.
                                if (localId.length() > 0) {
                                    PushService.clearLocalPush(localId);
                                }
                            }
                        }
                    }
                    // These returns cover both the shown and the skipped cases, so only boot
                    // broadcasts reach rescheduleAlarms.
                    return;
                }
                return;
            }
            PushService.rescheduleAlarms();
        } catch (Exception e) {
        }
    }
}
