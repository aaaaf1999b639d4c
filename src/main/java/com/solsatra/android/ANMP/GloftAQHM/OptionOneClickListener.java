/*
 * Button handler that asks the controller to start its worker on each click; it holds only the
 * dispatcher.
 */
package com.solsatra.android.ANMP.GloftAQHM;

import android.view.View;

class OptionOneClickListener implements View.OnClickListener {
	final InputDispatcher host;
	
	OptionOneClickListener(InputDispatcher dispatcher) {
		host = dispatcher;
	}
		
	@Override
	public void onClick(View v) 
	{				
		host.controller.startWorker();
	}
}
