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
		// Asks the controller again and, as the panel does when it opens, waits for the answer to
		// show it; keeps no state itself.
		host.controller.startAdRefresh();
		new Thread(new FreeCashWaiter(host, host.freeCash)).start();
	}
}
