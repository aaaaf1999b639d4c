/*
 * Button handler that forwards each click to the controller's handleOptionThree; it keeps no state
 * of its own.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.view.View;

class OptionThreeClickListener implements View.OnClickListener {
	final InputDispatcher host;
	
	OptionThreeClickListener(InputDispatcher dispatcher) {
		host = dispatcher;
	}
		
	@Override
	public void onClick(View v) 
	{
		host.controller.handleOptionThree();
	}
}
