/*
 * Queues requests to the push server and runs them one at a time. request appends to pending and,
 * when nothing is busy, flushPending starts a task for the head of the queue. busy stays true
 * until flushPending next finds the queue empty; dispatchResult calls flushPending after handing
 * each result to SessionRouter, which starts the next request. The static helpers send one-line
 * HTTP requests and record each result code in results.
 */
package com.solsatra.android.ANMP.GloftAQHM.PushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.solsatra.android.ANMP.GloftAQHM.R;
import com.solsatra.android.ANMP.GloftAQHM.SessionRouter;
import com.solsatra.android.common.AppContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

/**
 * Registers the player with the push server and shows notifications. Requests run one at a time,
 * in order: 0 anonymous user, 1 logged-in user ("juid", "jusrpss"), 3 push id ("jphid"),
 * 4 process check. Each result is handed to the game through SessionRouter; then the next runs.
 */
public class PushManager {
    /**
     * The context is held through a WeakReference; a helper that runs after it has been collected
     * reaches null and ends in call's catch, which gives -1.
     */
    static WeakReference contextRef;
    static PushManager manager;
    /** Result codes by request; slot 5 holds the access token's. */
    static int[] results = new int[6];
    static boolean useCustomIcon;
    static String customIcon;
    static String token;
    static Vector pending = new Vector();
    static boolean busy;

    // The program creates the manager once its activity is set; the anonymous user registers first.
    public PushManager() {
        contextRef = new WeakReference(AppContext.getContext());
        manager = this;
        // The anonymous user is the first request queued, so it always runs before any request the
        // game adds later.
        request(0, new Bundle());
    }

    public static synchronized void request(int request, Bundle bundle) {
        pending.addElement(new Object[] { new Integer(request), bundle });
        // While a task is running, the new request only waits; dispatchResult's flushPending
        // starts it later.
        if (!busy) {
            flushPending();
        }
    }

    // Runs the next pending request, once the game has the last result.
    public static synchronized void flushPending() {
        // busy is recomputed here, so an empty queue clears it and the next request() starts at
        // once.
        busy = !pending.isEmpty();
        if (busy) {
            Object[] next = (Object[]) pending.remove(0);
            int request = ((Integer) next[0]).intValue();
            // Any code other than 0, 1 or 3 gets a ProcessCheckTask; that covers 4, and also 2 or
            // 5.
            BackgroundTask task = request == 0 ? new UserIdTask(manager) : request == 1 ? new LoginTask(manager) : request == 3 ? (BackgroundTask) new PushIdTask(manager) : new ProcessCheckTask(manager);
            task.execute((Bundle) next[1]);
        }
    }

    public void onRequestComplete(int request, int code) {
        Hashtable table = new Hashtable();
        // Only the two codes are sent, as strings; for example request 3 with code 0 gives
        // {pn_request="3", pn_result="0"}.
        table.put("pn_request", "" + request);
        table.put("pn_result", "" + code);
        SessionRouter.dispatchHashtable(table);
    }

    static void dispatchResult(PushManager owner, int request, int code, Bundle bundle) {
        Hashtable table = new Hashtable();
        for (String key : bundle.keySet()) {
            // Null values are skipped because a Hashtable rejects null values.
            if (bundle.get(key) != null) {
                table.put(key, bundle.get(key));
            }
        }
        SessionRouter.dispatchRequest(request, code, table);
        // The next request starts only after the game has received this result, which keeps the
        // order.
        flushPending();
    }

    static int getResult(int slot) {
        return results[slot];
    }

    static void setResult(int slot, int code) {
        results[slot] = code;
    }

    static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    static String generateRandomUserId() {
        return UUID.randomUUID().toString();
    }

    // The token comes with 0 for a known user and 2001 for a new one; 2002 refuses the password.
    static String getAccessToken(String user, String password, String provider, int request) {
        // An answer of "0 abc" sets results[5] to 0 and returns abc. An answer of "2002" alone
        // returns a null token.
        String[] answer = call("token", "user=" + encode(user) + "&pass=" + encode(password) + "&provider=" + provider);
        setResult(5, Integer.parseInt(answer[0]));
        return answer.length > 1 ? answer[1] : null;
    }

    static int registerRandomUser(String userId, String accessToken) {
        return register(0, "RandomUserID", userId, accessToken);
    }

    static int registerUser(String userId, String accessToken) {
        return register(1, "UserID", userId, accessToken);
    }

    static int register(int slot, String key, String userId, String accessToken) {
        // A code of 0 saves userId under key in the push preferences and keeps accessToken for the
        // later pushid and check calls.
        setResult(slot, Integer.parseInt(call("register", "user=" + encode(userId) + "&token=" + encode(accessToken))[0]));
        if (results[slot] == 0) {
            PushSettings.getPreferences((Context) contextRef.get()).edit().putString(key, userId).commit();
            token = accessToken;
        }
        return results[slot];
    }

    static int registerPushId(String pushId) {
        // Sends the token from the last successful registration; a null token goes out as an empty
        // string through encode.
        setResult(3, Integer.parseInt(call("pushid", "token=" + encode(token) + "&id=" + encode(pushId))[0]));
        return results[3];
    }

    // 0 when the server holds a push id for the registered user.
    static int checkProcess() {
        return Integer.parseInt(call("check", "token=" + encode(token))[0]);
    }

    static String encode(String s) {
        try {
            // Null becomes an empty string, so a missing value still yields a well-formed query.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // The server answers one line: a code, then the token if any. -1 when it cannot be reached.
    static String[] call(String path, String query) {
        try {
            Context context = (Context) contextRef.get();
            // The address is the push_server string, then "/", the path, "?" and the query; for
            // example <server>/check?token=... .
            HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.push_server) + "/" + path + "?" + query).openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line = in.readLine();
            in.close();
            // The answer is split on single spaces, so "0 tok" gives ["0", "tok"]. An empty reply
            // makes readLine return null, and the exception that follows ends as {"-1"}.
            return line.split(" ");
        } catch (Exception e) {
            return new String[] { "-1" };
        }
    }

    static boolean isTypeDisabled(String type) {
        // This reads PushService.context, so PushService.init must have run first.
        return PushSettings.getPreferences(PushService.context).getBoolean("disabled_" + type, false);
    }

    // A push with a url opens it; any other opens the game.
    static Intent buildIntent(Context context, String body, String type, String url, Bundle bundle) {
        // An empty url opens the game's launch intent. url itself must not be null.
        Intent intent = url.length() > 0 ? new Intent(Intent.ACTION_VIEW, Uri.parse(url)) : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return intent.putExtras(bundle);
    }

    static void showNotification(Context context, String body, String subject, Intent intent) {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel again with the same id is allowed, so every call can do it.
            notifications.createNotificationChannel(new NotificationChannel("push", context.getString(R.string.MIDlet_Name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "push");
        } else {
            builder = new Notification.Builder(context);
        }
        // getIdentifier returns 0 for an unknown name, and that 0 falls back to the system chat
        // icon.
        int icon = useCustomIcon ? context.getResources().getIdentifier(customIcon, "drawable", context.getPackageName()) : 0;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat).setContentTitle(subject).setContentText(body).setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The id is the current time in milliseconds cast to int, so notifications do not replace
        // each other unless two share that value.
        notifications.notify((int) System.currentTimeMillis(), builder.build());
    }
}
