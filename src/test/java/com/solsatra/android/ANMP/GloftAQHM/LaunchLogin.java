package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftAQHM.S854x480.GameWorld;
import com.solsatra.android.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.LoginLauncher;

import static org.robolectric.Shadows.shadowOf;

/**
 * The online account as a new user tries it (issue 8), from the game's offer of it
 * (GameWorld.openAccount, which calls LoginLauncher.launchLogin("gllive")).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchLogin
{
	@Test
	public void onlineAccount() throws Exception
	{
		if (Launch.launchApp() != AppContext.getActivity())
		{
			System.out.println("(the game's host activity is not in this build: a plain activity stands in for it)");
			AppContext.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		}
		GameServer.start();

		step("The game offers the online account");
		Activity login = offer();
		step("Log in with both fields empty");
		login.findViewById(R.id.connect).performClick();
		show(login);

		step("A new user types a name and password and logs in");
		fill(login, "newplayer", "newpass123");
		login.findViewById(R.id.connect).performClick();
		Activity create = next();
		step("Create the account with good fields");
		fillCreate(create, "newplayer", "newpass123", "newplayer@mail.com");
		create.findViewById(R.id.replyButton).performClick();
		game();

		step("Another new user tries to create an account with the same name");
		login = offer();
		fill(login, "otherplayer", "otherpass1");
		login.findViewById(R.id.connect).performClick();
		create = next();
		fillCreate(create, "newplayer", "otherpass1", "other@mail.com");
		create.findViewById(R.id.replyButton).performClick();
		next();

		step("Log in with the right password, \"Remember me\" ticked");
		login = offer();
		fill(login, "newplayer", "newpass123");
		((CheckBox) login.findViewById(R.id.remember_me)).setChecked(true);
		login.findViewById(R.id.connect).performClick();
		game();
		System.out.println("login screen " + (login.isFinishing() ? "closed" : "still open"));

		step("Next start: the form is filled");
		login = offer();
		step("Log in with a wrong password");
		fill(login, "newplayer", "wrongpass1");
		login.findViewById(R.id.connect).performClick();
		next();

		step("Log out");
		login = offer();
		fill(login, "newplayer", "newpass123");
		login.findViewById(R.id.connect).performClick();
		game();
		System.out.println("hasCredentials(\"gllive\") before logout: " + LoginLauncher.hasCredentials("gllive"));
		LoginLauncher.logout("gllive");
		Thread.sleep(500);
		System.out.println("hasCredentials(\"gllive\") after logout: " + LoginLauncher.hasCredentials("gllive"));
		game();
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

	static void game() throws InterruptedException
	{
		Thread.sleep(500);
		System.out.println("game: signed in as " + GameWorld.onlineUser);
	}

	/** The game offers the online account, a while after the last answer. */
	static Activity offer() throws InterruptedException
	{
		Thread.sleep(2100);
		GameWorld.openAccount("gllive");
		return next();
	}

	/** Waits for the next screen the game opens, then lets its poller apply the game's answer. */
	static Activity next() throws InterruptedException
	{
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
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof CheckBox)
			System.out.println(indent + "[" + (((CheckBox) view).isChecked() ? "x" : " ") + "] " + ((CheckBox) view).getText());
		else if (view instanceof EditText)
			System.out.println(indent + "field " + (((EditText) view).getText().length() > 0 ? "\"" + ((EditText) view).getText() + "\"" : "(" + ((EditText) view).getHint() + ")"));
		else if (view instanceof android.widget.Button)
			System.out.println(indent + "button " + ((TextView) view).getText());
		else if (view instanceof TextView)
			System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
		else if (view instanceof android.webkit.WebView)
			System.out.println(indent + "web page " + shadowOf((android.webkit.WebView) view).getLastLoadedUrl());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
