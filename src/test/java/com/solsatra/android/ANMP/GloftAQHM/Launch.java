/*
 * Starts the app as the launcher would, then follows the chain of activities it opens. For each
 * activity it prints the class, whether it is finishing, and every text view in its window.
 * launchApp first brings up the local servers, then builds Start with the package's launch intent.
 * It then keeps taking the next intent recorded by Robolectric's shadow and builds that activity
 * in turn. The other runners reuse launchApp, show and print; output goes to standard out and
 * nothing is asserted.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the app from its launcher intent, as Android does, and
 * follows each activity it starts, printing what shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
	@Test
	public void start() throws Exception
	{
		launchApp();
	}

	/** The stand-in servers (README), for the runners that start the program. */
	static void startServers() throws Exception
	{
		// The stand-in servers (README) run on this machine for the whole run. A runner in another
		// Robolectric sandbox may have started them already; they then serve from there.
		try
		{
			GameServer.start();
			adserver.AdServer.start();
			com.solsatra.android2d.iap.billings.http.BillingServer.start();
			// The push and social servers read their addresses from string resources, so the
			// Robolectric application must already exist when this runs.
			com.solsatra.android.ANMP.GloftAQHM.PushNotification.PushServer.start(RuntimeEnvironment.getApplication().getString(R.string.push_server));
			com.b.a.Facebook.start(RuntimeEnvironment.getApplication().getString(R.string.social_graph_url));
		}
		catch (java.net.BindException e)
		{
		}
	}

	/**
	 * Starts the launcher activity and each activity it hands on to; returns the last one.
	 * The other Launch* runners begin here and then act as a user would.
	 */
	public static Activity launchApp() throws Exception
	{
		startServers();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.solsatra.android.ANMP.GloftAQHM");
		Activity current = Robolectric.buildActivity(Start.class, intent).setup().get();
		show(current);
		// At most ten hand-offs are followed, so activities that keep starting one another still
		// let the walk end.
		for (int i = 0; i < 10; i++)
		{
			// getNextStartedActivity consumes the recorded intent, so each start is seen once;
			// null means the current activity started nothing.
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next == null)
				break;
			System.out.println("starts " + next.getComponent().getClassName() + " " + next.getExtras());
			Class<?> type;
			try
			{
				// The target is looked up by name, so an intent naming an activity absent from the
				// classpath stops the walk instead of failing the run.
				type = Class.forName(next.getComponent().getClassName());
			}
			catch (ClassNotFoundException e)
			{
				System.out.println("  (not in this build)");
				break;
			}
			current = Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup().get();
			show(current);
		}
		return current;
	}

	static void show(Activity activity)
	{
		System.out.println("activity " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : "")
			+ ", screen size " + com.solsatra.android.common.AppContext.screenSize);
		print(activity.getWindow().getDecorView(), "  ");
	}

	static void print(View view, String indent)
	{
		// Only text views print; containers just recurse with the same indent at every depth, so
		// the output is a flat list in tree order.
		if (view instanceof TextView)
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
