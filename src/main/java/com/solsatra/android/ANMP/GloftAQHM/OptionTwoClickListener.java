/*
 * Button handler that asks the controller to stop its worker on each click; it stores only the
 * dispatcher.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.view.View;

class OptionTwoClickListener implements View.OnClickListener {
	final InputDispatcher host;
	
	OptionTwoClickListener(InputDispatcher dispatcher) {
		host = dispatcher;
	}
		
	@Override
	public void onClick(View v) 
	{
		host.controller.stopWorker();	
	}
}
