/*
 * Walks the online account flow by tapping the game's own view, then filling the screens it opens.
 * It covers an empty login, a new user, the terms page, a duplicate name, a remembered login,
 * logout and a wrong password. The game screen's words come from calling GameWorld's drawScreen
 * with a drawText override that records text. Each opened screen is built from the intent recorded
 * on AppContext's activity, and its visible views are printed. Waits mix real sleeps, for work off
 * the main thread, with main-looper idles for UI work. The order of sleep and idle in each helper
 * matters.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import a.a.b.y;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftAQHM.PushNotification.PushServer;
import com.solsatra.android.ANMP.GloftAQHM.S854x480.GameWorld;
import com.solsatra.android.common.AppContext;

import framework.core.engine.EngineCore;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.LoginLauncher;

import static org.robolectric.Shadows.shadowOf;

/**
 * The online account as a new user tries it, from the game's own screen: by touch
 * into MORE, whose ACCOUNT entry opens it (LoginLauncher.launchLogin("gllive")) and, while signed
 * in with it, reads LOG OUT (LoginLauncher.logout("gllive")); the push server then holds the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-mdpi")
public class LaunchLogin
{
	/** Where MORE's entries ACCOUNT and SOCIAL are. */
	static final int ACCOUNT_X = 300, SOCIAL_X = 554, ENTRY_Y = 400;

	@Test
	public void onlineAccount() throws Exception
	{
		// toMore launches the app itself, so no other setup is needed before the first tap.
		toMore();

		step("The player taps ACCOUNT");
		Activity login = offer();
		step("Log in with both fields empty");
		login.findViewById(R.id.connect).performClick();
		show(login);

		step("A new user types a name and password and logs in");
		fill(login, "newplayer", "newpass123");
		login.findViewById(R.id.connect).performClick();
		Activity create = next();
		step("The terms and conditions");
		create.findViewById(R.id.terms_conditions).performClick();
		show(create);
		create.findViewById(R.id.backbutton).performClick();
		step("Create the account with good fields");
		fillCreate(create, "newplayer", "newpass123", "newplayer@mail.com");
		create.findViewById(R.id.replyButton).performClick();
		game();
		push("newplayer");
		step("The player taps LOG OUT");
		tap(ACCOUNT_X, ENTRY_Y, "LOG OUT");
		game();

		step("Another new user tries to create an account with the same name");
		login = offer();
		fill(login, "otherplayer", "otherpass1");
		login.findViewById(R.id.connect).performClick();
		create = next();
		// Same name as the first account but a different password and email, so only the name
		// clashes.
		fillCreate(create, "newplayer", "otherpass1", "other@mail.com");
		create.findViewById(R.id.replyButton).performClick();
		// The answer to the clash arrives as another opened screen, which is only printed.
		next();

		step("Log in with the right password, \"Remember me\" ticked");
		login = offer();
		fill(login, "newplayer", "newpass123");
		((CheckBox) login.findViewById(R.id.remember_me)).setChecked(true);
		login.findViewById(R.id.connect).performClick();
		game();
		System.out.println("login screen " + (login.isFinishing() ? "closed" : "still open"));
		step("The player taps LOG OUT");
		System.out.println("hasCredentials(\"gllive\") before logout: " + LoginLauncher.hasCredentials("gllive"));
		tap(ACCOUNT_X, ENTRY_Y, "LOG OUT");
		game();
		System.out.println("hasCredentials(\"gllive\") after logout: " + LoginLauncher.hasCredentials("gllive"));

		step("ACCOUNT again: the form is filled");
		login = offer();
		step("Log in with a wrong password");
		fill(login, "newplayer", "wrongpass1");
		login.findViewById(R.id.connect).performClick();
		next();
	}

	/** Starts the program and goes by touch from its first screen into MORE. */
	static void toMore() throws Exception
	{
		Launch.launchApp();
		step("By touch into MORE");
		tap(427, 240, "anywhere");
		tap(327, 300, "SOUND ON");
		tap(427, 240, "anywhere");
		tap(427, 335, "MORE");
	}

	/** A finger taps the game's view; then the game's screen is printed. */
	static void tap(int x, int y, String what) throws Exception
	{
		View view = EngineCore.instance.getView();
		// Each of down and up gets its own timestamp and a 100 ms idle, then 150 ms more before
		// the screen is read. Coordinates go to the view as given: unlike LaunchDisplays.tap, no
		// fit or offset is applied.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
		{
			long now = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		System.out.println("tap " + what + " (" + x + "," + y + ")");
		screen();
	}

	/** Prints the words the game's screen shows. */
	static void screen() throws Exception
	{
		final StringBuilder words = new StringBuilder();
		// drawScreen is looked up as a declared method taking one y and invoked with a null
		// target, so it must be static.
		Method draw = GameWorld.class.getDeclaredMethod("drawScreen", y.class);
		draw.setAccessible(true);
		// The canvas is a throwaway 854x480 bitmap. The anonymous subclass's drawText appends each
		// string in brackets instead of drawing it, so words lists the texts in drawing order,
		// such as " [A] [B]".
		draw.invoke(null, new y(new Canvas(Bitmap.createBitmap(854, 480, Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint paint)
			{
				words.append(" [").append(text).append("]");
			}
		}));
		System.out.println("  game screen:" + words);
	}

	/** Waits for the push server (stand-in) to hold the user, and prints what the game got back. */
	static void push(String user) throws InterruptedException
	{
		// Polls up to 50 times at 100 ms, about 5 s, for the user to appear in registered. The
		// extra 200 ms gives pushTable time to fill before it is printed.
		for (int i = 0; i < 50 && !PushServer.registered.contains(user); i++)
			Thread.sleep(100);
		Thread.sleep(200);
		System.out.println("push server holds the logged-in users " + PushServer.registered + "; the game got back " + GameWorld.pushTable);
	}

	static void step(String what)
	{
		System.out.println("\n== " + what);
	}

	static void fill(Activity a, String user, String password)
	{
		((EditText) a.findViewById(R.id.username)).setText(user);
		((EditText) a.findViewById(R.id.password)).setText(password);
	}

	static void fillCreate(Activity a, String user, String password, String email)
	{
		fill(a, user, password);
		((EditText) a.findViewById(R.id.confirm_password)).setText(password);
		((EditText) a.findViewById(R.id.email)).setText(email);
		((CheckBox) a.findViewById(R.id.accept_terms_conditions)).setChecked(true);
	}

	static void game() throws Exception
	{
		// Real time passes first so the sign-in answer can reach onlineUser; the short idle then
		// runs pending UI work before the screen is read.
		Thread.sleep(500);
		System.out.println("game: signed in as " + GameWorld.onlineUser);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		screen();
	}

	/** The player taps ACCOUNT, a while after the last answer. */
	static Activity offer() throws Exception
	{
		// The 2.1 s is real time; it does not advance the main looper.
		Thread.sleep(2100);
		tap(ACCOUNT_X, ENTRY_Y, "ACCOUNT");
		return next();
	}

	/** Waits for the next screen the game opens, then lets its poller apply the game's answer. */
	static Activity next() throws InterruptedException
	{
		// Started intents are recorded on AppContext's activity. Its shadow is polled up to 50
		// times at 100 ms, idling the main looper each time so queued starts can run.
		Activity game = AppContext.getActivity();
		Intent intent = null;
		for (int i = 0; i < 50 && (intent = shadowOf(game).getNextStartedActivity()) == null; i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (intent == null)
		{
			System.out.println("no screen opens");
			return null;
		}
		System.out.println("opens " + intent.getComponent().getShortClassName());
		// Every opened screen is built as Gllive_Login, whatever class the intent names. The 700
		// ms sleep and idle let it apply its answer before its views print.
		Activity screen = Robolectric.buildActivity(Gllive_Login.class, intent).setup().get();
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		show(screen);
		return screen;
	}

	/** Prints the views a user sees: visible text, fields and buttons. */
	static void show(Activity a)
	{
		print(a.getWindow().getDecorView(), "  ");
	}

	static void print(View view, String indent)
	{
		// A hidden view and its whole subtree are skipped, so only what a user could see prints.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// CheckBox, EditText and Button all extend TextView, so these checks must run from most to
		// least specific; testing TextView first would catch them all.
		if (view instanceof CheckBox)
			System.out.println(indent + "[" + (((CheckBox) view).isChecked() ? "x" : " ") + "] " + ((CheckBox) view).getText());
		else if (view instanceof EditText)
			System.out.println(indent + "field " + (((EditText) view).getText().length() > 0 ? "\"" + ((EditText) view).getText() + "\"" : "(" + ((EditText) view).getHint() + ")"));
		else if (view instanceof android.widget.Button)
			System.out.println(indent + "button " + ((TextView) view).getText());
		else if (view instanceof TextView)
			System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
		else if (view instanceof ImageView)
		{
			Bitmap picture = ((ImageView) view).getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() : null;
			// Image views are named by their resource entry name, so each visible one must carry
			// an id from resources.
			System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + ": " + (picture != null ? "picture " + picture.getWidth() + "x" + picture.getHeight() : "no picture"));
		}
		else if (view instanceof android.webkit.WebView)
			System.out.println(indent + "web page " + shadowOf((android.webkit.WebView) view).getLastLoadedUrl());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
