package com.solsatra.android.ANMP.GloftAQHM;

import android.view.View;

class OptionFourClickListener implements View.OnClickListener {
	final InputDispatcher host;
	
	OptionFourClickListener(InputDispatcher dispatcher) {
		host = dispatcher;
	}
		
	@Override
	public void onClick(View v) 
	{
		// Passes the click to the controller's startAdRefresh and keeps no state itself.
		host.controller.startAdRefresh();
	}
}
