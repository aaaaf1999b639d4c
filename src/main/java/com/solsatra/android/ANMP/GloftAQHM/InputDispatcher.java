/*
 * Builds a vertical panel of buttons whose listeners call into the application's
 * AdsBannerController. The cast in onCreate holds only if that class is the application class.
 * attach adds the banner views after the five buttons, and startAdRefresh clears enabled before
 * the waiter thread starts.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The ad test panel: a button for each of the controller's options, a free-cash button shown
 * only while the ad server offers free cash, and the banner below them.
 */
public class InputDispatcher extends Activity
{
	AdsBannerController controller;
	/** Shown while the ad server offers free cash (FreeCashWaiter, after each check). */
	Button freeCash;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Throws ClassCastException when the application is not an AdsBannerController.
		controller = (AdsBannerController) getApplication();
		LinearLayout panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		addButton(panel, "Show banner").setOnClickListener(new OptionOneClickListener(this));
		addButton(panel, "Hide banner").setOnClickListener(new OptionTwoClickListener(this));
		addButton(panel, "Show interstitial").setOnClickListener(new OptionThreeClickListener(this));
		addButton(panel, "Check free cash").setOnClickListener(new OptionFourClickListener(this));
		freeCash = addButton(panel, "Free cash");
		freeCash.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				controller.openOfferWall();
			}
		});
		freeCash.setVisibility(View.GONE);
		// Called after all five buttons are added, so the banner views come below them.
		controller.attach(this, panel);
		setContentView(panel);
		// Runs before the waiter thread starts, so enabled is already false when the waiter first
		// reads it.
		controller.startAdRefresh();
		new Thread(new FreeCashWaiter(this, freeCash)).start();
	}

	private Button addButton(LinearLayout panel, String label)
	{
		Button button = new Button(this);
		button.setText(label);
		panel.addView(button);
		return button;
	}
}
