/*
 * Robolectric tests for the Gllive_Login screens against a local GameServer: field checks, account
 * creation, sign-in, remember-me and page navigation. setUp starts the server and sets a screen
 * size, a host activity and the key-value store; tearDown clears the long table's slot 1 and the
 * static current activity. A reply comes back asynchronously, either as GameWorld.onlineUser or as
 * a new time in slot 1 of the long table, so submit polls for either one, and reopen gives a fresh
 * screen time to apply what the poller has read.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftAQHM.S854x480.GameWorld;
import com.solsatra.android.common.AppContext;

import framework.core.config.GameSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GlliveLoginTest
{
	@Before
	public void setUp() throws Exception
	{
		GameServer.start();
		// Set before any screen is built; it is also the size EngineCore falls back to when none
		// is set.
		AppContext.screenSize = "854x480";
		AppContext.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		KeyValueStore.initialize(AppContext.getContext());
		// As the game's host does: an accepted login goes on to the push manager.
		new unnamed.PushNotificationBase();
	}

	@After
	public void staleTable()
	{
		// Slot 1 holds the time of the last server answer, which submit's wait compares against,
		// so it is zeroed for the next test.
		GameWorld.getLongTable()[1] = 0;
		// Static, so it would otherwise still point at this test's screen.
		Gllive_Login.currentActivity = null;
	}

	static Gllive_Login open()
	{
		return Robolectric.buildActivity(Gllive_Login.class).setup().get();
	}

	static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	static boolean shows(Activity a, int id)
	{
		// A view missing from the current layout counts as not shown.
		return a.findViewById(id) != null && a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Clicks, then waits for the game's server to answer: a signed-in user or the long table. */
	static void submit(Activity a, int button) throws InterruptedException
	{
		long sent = System.currentTimeMillis();
		// Cleared so that only a sign-in from this click ends the wait.
		GameWorld.onlineUser = "";
		a.findViewById(button).performClick();
		// Polls up to 50 times at 100 ms, about 5 seconds. A timeout ends the wait without
		// failing, which leaves the asserts to catch it.
		for (int i = 0; i < 50 && GameWorld.getLongTable()[1] < sent && "".equals(GameWorld.onlineUser); i++)
			Thread.sleep(100);
	}

	/** A new screen after the poller has applied the long table. */
	static Gllive_Login reopen() throws InterruptedException
	{
		Gllive_Login login = open();
		// 700 ms gives the poller time to read the long table before the main looper's queued
		// updates are run.
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}

	static void login(String user, String password) throws InterruptedException
	{
		Gllive_Login login = open();
		type(login, R.id.username, user);
		type(login, R.id.password, password);
		submit(login, R.id.connect);
	}

	@Test
	public void emptyFieldsShowTheirErrorsAndSendNothing()
	{
		Gllive_Login login = open();
		login.findViewById(R.id.connect).performClick();
		assertTrue(shows(login, R.id.username_empty));
		assertTrue(shows(login, R.id.password_empty));
		assertFalse(login.isFinishing());
	}

	@Test
	public void aNewUserGetsTheCreateFormAndATakenNameComesBackWith409() throws Exception
	{
		// An unknown name gets the create form, so the reopened screen has a replyButton.
		login("newcomer1", "password1");
		Gllive_Login create = reopen();
		assertNotNull(create.findViewById(R.id.replyButton));
		type(create, R.id.username, "newcomer1");
		type(create, R.id.password, "password1");
		type(create, R.id.confirm_password, "password1");
		type(create, R.id.email, "newcomer1@mail.com");
		((CheckBox) create.findViewById(R.id.accept_terms_conditions)).setChecked(true);
		submit(create, R.id.replyButton);
		assertTrue(create.isFinishing());
		assertEquals("newcomer1", GameWorld.onlineUser);

		// Creating the same name again gets a 409, which the poller applies, so the reopened
		// screen shows the name-taken error.
		GameWorld.createAccount("newcomer1", "password2", "other@mail.com");
		Thread.sleep(500);
		Gllive_Login again = reopen();
		assertTrue(shows(again, R.id.username_exist));
		assertFalse(shows(again, R.id.username_empty));
	}

	@Test
	public void createFormFieldRules()
	{
		Gllive_Login create = open();
		// State 2 is the create form, which the replyButton lookup below relies on; refreshView
		// rebuilds the layout for it.
		create.state = 2;
		create.refreshView();
		create.findViewById(R.id.replyButton).performClick();
		int[] empty = { R.id.accept_terms_conditions_unchecked, R.id.username_empty, R.id.password_empty, R.id.password_donotmatch, R.id.email_empty };
		for (int id : empty)
			assertTrue(shows(create, id));

		// Each row gives username, password, confirmation and email, and pairs by index with the
		// label it must show. The rows hold names of 2 and 18 characters, a 7-character password,
		// a mismatched confirmation, an address without @ and one without a dot in its domain.
		String[][] bad = { { "ab", "12345678", "12345678", "a@b.com" }, { "abcdefghijklmnopqr", "12345678", "12345678", "a@b.com" },
			{ "abc", "1234567", "1234567", "a@b.com" }, { "abc", "12345678", "12345679", "a@b.com" },
			{ "abc", "12345678", "12345678", "ab.com" }, { "abc", "12345678", "12345678", "a@b" } };
		int[] label = { R.id.username_invalid, R.id.username_invalid, R.id.password_tooshort, R.id.password_donotmatch, R.id.email_invalid, R.id.email_invalid };
		((CheckBox) create.findViewById(R.id.accept_terms_conditions)).setChecked(true);
		for (int i = 0; i < bad.length; i++)
		{
			type(create, R.id.username, bad[i][0]);
			type(create, R.id.password, bad[i][1]);
			type(create, R.id.confirm_password, bad[i][2]);
			type(create, R.id.email, bad[i][3]);
			create.findViewById(R.id.replyButton).performClick();
			assertTrue("case " + i, shows(create, label[i]));
			assertFalse(create.isFinishing());
		}
		// Any valid address is taken, also one with a dot, capitals or another domain.
		type(create, R.id.email, "New.Comer@mail.org");
		create.findViewById(R.id.replyButton).performClick();
		// With every field valid the form finishes at once; no server reply is awaited.
		assertTrue(create.isFinishing());
	}

	@Test
	public void rightPasswordReachesTheGameAndAWrongOneComesBackWith401() throws Exception
	{
		GameWorld.createAccount("player2", "password2", "p@mail.com");
		// Gives the server time to store the account before the sign-in.
		Thread.sleep(500);
		login("player2", "password2");
		assertEquals("player2", GameWorld.onlineUser);
		assertEquals("player2", Gllive_Login.getUsername());
		assertEquals("password2", Gllive_Login.getPassword());

		// Cleared so that the started activity checked below is the one from the failed sign-in.
		shadowOf(AppContext.getActivity()).clearNextStartedActivities();
		login("player2", "wrongpass");
		Gllive_Login again = reopen();
		// Slot 3 of the long table holds the server's status for the last sign-in.
		assertEquals(401, GameWorld.getLongTable()[3]);
		assertEquals(Gllive_Login.class.getName(), shadowOf(AppContext.getActivity()).getNextStartedActivity().getComponent().getClassName());
		// A rejected sign-in returns to an emptied form, with both empty-field errors shown.
		assertTrue(shows(again, R.id.username_empty));
		assertTrue(shows(again, R.id.password_empty));
	}

	@Test
	public void rememberMeFillsTheNextFormAndUntickedForgetsIt() throws Exception
	{
		GameWorld.createAccount("keeper", "keeperpass", "k@mail.com");
		Thread.sleep(500);
		Gllive_Login login = open();
		type(login, R.id.username, "keeper");
		type(login, R.id.password, "keeperpass");
		((CheckBox) login.findViewById(R.id.remember_me)).setChecked(true);
		// With remember_me ticked, the next screen is prefilled with both fields.
		submit(login, R.id.connect);
		Gllive_Login next = open();
		assertEquals("keeper", ((EditText) next.findViewById(R.id.username)).getText().toString());
		assertEquals("keeperpass", ((EditText) next.findViewById(R.id.password)).getText().toString());

		// Submitting the prefilled form with the box unticked forgets the stored name, so a fresh
		// screen shows it empty.
		next.findViewById(R.id.connect).performClick();
		assertEquals("", ((EditText) open().findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void pagesAndBack()
	{
		Gllive_Login login = open();
		login.findViewById(R.id.forgotpassword_button).performClick();
		// The forgot-password page is loaded with a language parameter in its query.
		assertTrue(shadowOf((android.webkit.WebView) login.findViewById(R.id.Forgotpassword_webView)).getLastLoadedUrl().contains("?lg="));
		login.findViewById(R.id.backbutton).performClick();
		login.state = 2;
		login.refreshView();
		login.findViewById(R.id.terms_conditions).performClick();
		// The terms page replaces the create form, so its button is gone until back returns to the
		// form.
		assertNull(login.findViewById(R.id.replyButton));
		assertEquals(login.getString(R.string.login_terms_text), ((TextView) login.findViewById(R.id.terms_text)).getText().toString());
		login.findViewById(R.id.backbutton).performClick();
		assertNotNull(login.findViewById(R.id.replyButton));
		login.findViewById(R.id.backbutton).performClick();
		// Back on the login page itself sets exitRequested and finishes the screen.
		login.findViewById(R.id.back).performClick();
		assertTrue(GameSettings.exitRequested);
		assertTrue(login.isFinishing());
	}
}
